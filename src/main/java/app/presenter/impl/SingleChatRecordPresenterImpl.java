/*
 * Loads and pages the history of a one-to-one chat, reconciling locally stored messages with the
 * server by sequence number and keeping the shown item list in step with message change events. A
 * full load queries the database on an io thread, rebuilds the list on the main thread, and
 * updates red packet, lost-sequence and delivery status. It pulls from the server only when the
 * local query needs it, positions the list, and after a pause jumps to a pending target message.
 * Paging calls first cancel any running page loader and report rows through Rx observers that edit
 * chatItems on the main thread. Topic mode skips server pulls, paging and event handling.
 */
package app.presenter.impl;

import ak.application.AKApplication;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.IMMessage;
import ak.im.module.User;
import app.im.modules.redpacket.RedPacketMessageManager;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;

import app.attach.ChatContract;
import app.event.MessageDeleteEvent;
import app.event.ChatMessageChangeEvent;

import android.text.TextUtils;

import rx.RxObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

//完成单聊的加载加载列表功能
public class SingleChatRecordPresenterImpl extends ChatRecordPresenterImpl {

    /**
     * One-shot switch for the full load: the first non-null server pull is not shown directly; the
     * pipeline gets an empty list and a second full load runs, so the pulled rows arrive through
     * the database. Later pulls on this instance pass their rows straight on.
     */
    private boolean needInitialLoad = true;
    private String tag = "ISingleChatRecordPresenterImpl";

    /**
     * The parent constructor runs first, so initSession reads the chatId field as the parent left
     * it.
     */
    public SingleChatRecordPresenterImpl(ChatContract chatview, IBaseActivity context, String chatid, String chatType) {
        super(chatview, context, chatid, chatType);
        initSession(this.chatId);
    }

    /**
     * Red packets can never be destroyed; any other message can be destroyed only if its direction
     * is not "recv_message". For example, type "text" with dir "recv_message" gives false.
     */
    @Override
    public boolean checkMessageCanBeDestroyed(ChatMessage chatMessage) {
        if ("redpocket".equals(chatMessage.getType())) {
            return false;
        } else {
            return !"recv_message".equals(chatMessage.getDir());
        }
    }

    /**
     * Ignores input and returns the prepared query, so inside flatMap the database query is
     * subscribed only after the session sync step before it has run.
     */
    private static Observable passThroughObservable(Observable source, Object input) {
        return source;
    }

    /**
     * Runs on an io thread after the list is built. It clears the loading flag, then takes the
     * pending jump target and nulls the field so a later load cannot reuse it. The sleep blocks
     * that io thread for 1200 ms before the target is handed to the main thread; an interrupt is
     * only printed. The messages argument is not used.
     */
    private ObservableSource delayThenEmitJumpTarget(List messages) {
        Log.i(tag, "check thread-wait-for-jump-to-msg:" + Thread.currentThread().getName());
        setIsLoading(false);
        String thisTarget = currentUid;
        currentUid = null;
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null target yields an Observable that completes with no item.
        return Observable.create(e -> emitJumpTarget(thisTarget, e));
    }

    /**
     * Main-thread stage: reuses or creates chatItems so the adapter is always inflated from a list
     * holding only this load's messages. The input list is returned unchanged for the next stage.
     */
    private List rebuildMessageItems(boolean isRefresh, List messages) {
        Log.i(tag, "check thread-msg-from-db-map:" + Thread.currentThread().getName());
        if (this.chatItems == null) {
            this.chatItems = new ArrayList<>();
        } else {
            this.chatItems.clear();
        }
        addMessages(messages, isRefresh);
        this.chatView.inflateAdapter(this.chatItems);
        return messages;
    }

    /**
     * Delegates to the red packet manager, and its returned list replaces the one flowing through
     * the pipeline.
     */
    private static List handleRedPacketStatus(List messages) {
        return RedPacketMessageManager.newInstance().handleRedPacketMessageStatus(messages);
    }

    private List handleMessageStatusAfterLoad(List messages) {
        Log.i(tag, "check thread-pull-msg-status-map:" + Thread.currentThread().getName());
        // Topic lists get no status handling and no ref-message map.
        if (topic != null) {
            return messages;
        }

        handleMessageStatusAfterLoadDB(messages);
        initRefMsgMap();
        return messages;
    }

    /**
     * Blocking server step of the full load, run inside Observable.create on an io thread. It
     * always emits one list: empty in topic mode, while a preload is in progress, when nothing was
     * pulled, or on the first pull (see needInitialLoad). Otherwise it emits the pulled messages.
     * The input is the database result, used only for its size.
     */
    private void pullMessagesFromServer(List input, boolean isRefresh, ObservableEmitter e) {
        Log.i(tag, "check thread-msg-pull-msg-from-server:" + Thread.currentThread().getName());
        if (topic != null) {
            e.onNext(new ArrayList());
            e.onComplete();
            return;
        }
        // Loading is marked before any network call; the subscriber's callbacks and the jump stage
        // clear it again.
        setIsLoading(true);
        int count = 0;
        if (input != null) {
            count = input.size();
        }
        List<ChatMessage> result = null;
        // pull message
        AKSessionBean session = sessionInfo;
        if (session != null) {
            long lastSeqNO = session.getFetchedLastSeqNo();
            // A fetched last seq below 1 is treated as unknown and replaced by the largest seq
            // held in the message pool, if any.
            if (lastSeqNO < 1) {
                Log.w(tag, "last fetch is illegal:" + lastSeqNO);
                ChatMessage lastMessage = messagePool.getBiggestSeqNOMessage();
                if (lastMessage != null) {
                    lastSeqNO = lastMessage.getmSeqNO();
                }
            }
            long lastSeqNOServer = sessionInfo.getLastMessageSeqNo();
            Log.w(tag, "local last seqNO:" + lastSeqNO + ", server last seqNO:" + lastSeqNOServer);
            // Equal sequence numbers can still hide a gap, so the largest visible stored seq is
            // compared and a mismatch is only logged.
            if (lastSeqNO == lastSeqNOServer) {
                //maybe have gap msg when last seqno =server last seq no
                ChatMessage maxSeqMessage = MessageManager.getMaxmiumSeqVisibleMessage(this.chatId);
                long maxSeq = 0;
                if (maxSeqMessage != null) {
                    maxSeq = maxSeqMessage.getmSeqNO();
                }
                if (maxSeq != lastSeqNO) {
                    Log.w(tag, this.chatId + " local max seqNo " + maxSeq + ",but session local last seqNo " + lastSeqNO);
                }
            }
            int unreadCount = sessionInfo.getUnread();
            long readSeq = sessionInfo.getReadServerSeq();
            // Old mode pulls whenever the local last seq is behind the server's, even if the
            // database returned rows.
            if (AkeyChatUtils.useOldLoadMsg(this.chatType)) {
                if (lastSeqNO < lastSeqNOServer) {
                    //if current session is preload task ,do not fetch again!
                    if (getSessionInfo() != null) {
                        String sid = getSessionInfo().getSessionId();
                        final boolean isPreload = MessageManager.isPreloadSessionMessage(sid);
                        // A preload for this session is already fetching, so this load gives up
                        // with an empty list rather than fetching twice.
                        if (isPreload) {
                            e.onNext(new ArrayList());
                            e.onComplete();
                            return;
                        } else {
                            MessageManager.removePreloadTask(sid);
                        }
                    }
                    // The window is anchored past the server's last seq. For example, a server
                    // last seq of 100 requests from 120 with a count of -40.
                    result = MessageManager.pullSingleChatMessage(this.sessionInfo.getSessionId(), lastSeqNOServer + 20, -40, this.chatType);
                }
            } else {
                // New mode goes to the server only when the database query returned nothing and
                // the server reports at least one message.
                if (count == 0) {//if gt 0 do nothing or query
                    Log.i(tag, "load msg from db empty,try to server,lastServerSeqNO:" + lastSeqNOServer + ",unRead:" + unreadCount + ",readServerSeq:" + readSeq);
                    String sessionId = sessionInfo.getSessionId();
                    if (lastSeqNOServer > 0) {//we have last data
                        //if current session is preload task ,do not fetch again!
                        final boolean isPreload = MessageManager.isPreloadSessionMessage(sessionId);
                        if (isPreload) {
                            Log.i(tag, "isFetching ,drop try,just wait");
                            e.onNext(new ArrayList());
                            e.onComplete();
                            return;
                        }
                        MessageManager.removePreloadTask(sessionId);
                        result = pullMessagesFromServer(lastSeqNOServer, unreadCount, readSeq, false);
                    }
                }
            }
        } else {
            Log.w(tag, "null session info");
        }

        if (result != null) {
            Log.i(tag, "pull message count:" + result.size());
            // The first pull re-runs the full database load, with session checking only in new
            // mode on refresh. This emission and completion end the current chain with an empty
            // list.
            if (this.needInitialLoad) {
                this.needInitialLoad = false;
                e.onNext(new ArrayList());
                e.onComplete();
                loadMessageFromDatabase(true, !AkeyChatUtils.useOldLoadMsg(chatType) && isRefresh);
            } else {
                e.onNext(result);
            }
        } else {
            e.onNext(new ArrayList());
        }
        e.onComplete();
    }

    /**
     * Wraps the blocking pull so it runs on whichever scheduler subscribes, here the io thread set
     * just before flatMap.
     */
    private ObservableSource createPullFromServerSource(boolean isRefresh, List input) {
        return Observable.create(emitter -> pullMessagesFromServer(input, isRefresh, emitter));
    }

    /**
     * Main-thread stage after the pull. It first handles the newest pooled message when the last
     * row is not fully visible, then appends any pulled messages behind a history hint and scrolls
     * to the end. It returns an empty list when nothing was pulled.
     */
    private List onMessagesPulled(boolean isRefresh, List result) {
        Log.i(tag, "check thread-msg-pull-over:" + Thread.currentThread().getName());
        //跳转到最后一条消息
        if (!this.chatView.checkIsLastItemCompleteVisible()) {
            final IMMessage lastMessage = messagePool.getNewestMessage();
            if (lastMessage != null) {
                // This branch runs only for a bot "create" message on refresh, so the stop button
                // is always shown here.
                if ("bot".equals(lastMessage.getChatType())
                        && "create".equals(lastMessage.getBot_type())
                        && isRefresh) {
                    this.chatView.showOrHideStopBtn("create".equals(lastMessage.getBot_type()));
                }
                if (AkeyChatUtils.useOldLoadMsg(this.chatType)) {
                    this.jumpToMessage(lastMessage.getUniqueId());
                }
            } else {
                Log.w(tag, "msg is null");
            }
        }
        //将服务器上拉到的消息加载
        if (result == null || result.size() == 0) {
            // An empty pull still ends with an empty list so the later stages run.
            Log.w(tag, "messages is null");
            return new ArrayList();
        } else {
            // The size is taken before appending so the hint lands exactly at the boundary. For
            // example, 30 existing items and 5 added put the hint at index 30, ahead of the pulled
            // rows.
            final int listSizeBeforeAdd = this.chatItems.size();
            final int countAdded = addNewestMessages(result);
            //在新加载的消息前插入历史消息提示
            if (listSizeBeforeAdd > 0 && countAdded > 0) {
                // No hint is added when the list was empty or nothing new was appended.
                this.chatItems.add(listSizeBeforeAdd, createHistoryMessageHint());
                this.chatView.notifyDataChanged();
            }
            // Both branches scroll to the last item; the else branch also logs the first visible
            // position afterwards.
            if (listSizeBeforeAdd <= 0) {
                this.chatView.positioningMessageListView(this.chatItems.size() - 1, false, 0);
            } else {
                Log.i(tag, "pulled some message and position list view to p:" + listSizeBeforeAdd);
                this.chatView.positioningMessageListView(this.chatItems.size() - 1, false, 0);
                Log.i(tag, "pulled some message ,after list view first p:"
                        + this.chatView.getFirstVisibleItemPosition() + ",total count:" + this.chatItems.size());
            }

            if (result.size() != 0) {
                // Requests delivery status for the seq range from the first to the last pulled
                // message.
                pullMessageStatusRange(((ChatMessage) result.get(0)).getmSeqNO(), ((ChatMessage) result.get(result.size() - 1)).getmSeqNO());
            }
            return result;
        }
    }

    /**
     * Topic loads skip this step.
     */
    private List transmitMessagesIfNeeded(List input) {
        // transmit message
        if (this.topic != null) {
            return input;
        }
        Log.i(tag, "check thread-transmit-msg:" + Thread.currentThread().getName());
        // allowLoad is cleared once used, so maybeTransformMessage runs at most once until the
        // flag is set again. context must be a BaseChatActivity here, or the cast throws.
        if (this.allowLoad) {
            ((BaseChatActivity) this.context).maybeTransformMessage();
            this.allowLoad = false;
        }
        return input;
    }

    /**
     * A null target completes with no item, so the subscriber's onComplete, not onNext, clears
     * loading.
     */
    private static void emitJumpTarget(String target, ObservableEmitter e) {
        if (target != null) {
            e.onNext(target);
        }
        e.onComplete();
    }

    /**
     * Io-thread source for one newer page. Database rows after the anchor's timestamp are emitted
     * if any exist; otherwise the next page is pulled from the server after the last fetched seq.
     * It always completes.
     */
    private void loadNewerPageFromDb(ChatMessage chatMessage, ObservableEmitter e) {
        setIsLoading(true);
        //先从数据库中加载消息，构建大小为20的消息队列，以做后续操作，包括从服务器加载数据
        List<ChatMessage> chatMessages = null;
        // With a null anchor the database is not read and the server path is taken.
        if (chatMessage != null) {
            chatMessages = readNewerPageMessageFromDB(this.chatId, chatMessage.getTimestamp());
        }
        int time = 0;
        //当底部最消息为空时，再从服务端请求消息，请求的时候，要减去已经读到的消息条数
        if (chatMessages != null) {
            time = chatMessages.size();
        }
        if (time > 0) {
            e.onNext(chatMessages);
        }
        // time is 0 whenever this branch runs, so up to 20 rows are requested. When the database
        // returned rows, the else branch only logs and completes.
        if (this.sessionInfo != null && time <= 0) {
            long seqNO = this.sessionInfo.getFetchedLastSeqNo();
            if (seqNO < 1) {
                ChatMessage lastMessage = messagePool.getBiggestSeqNOMessage();
                if (lastMessage != null) {
                    seqNO = lastMessage.getmSeqNO();
                }
            }
            // With no usable seq from either the session or the pool, no request is made.
            if (seqNO < 1) {
                Log.w(tag, "seq no is illegal so do not load message");
                e.onComplete();
                return;
            }
            long lastSeqNO = this.sessionInfo.getLastMessageSeqNo();
            Log.i(tag, "load from db:" + time + ",last seq NO:" + lastSeqNO + ",seqNO:" + seqNO);
            // Starts just past the known end. For example, a fetched last seq of 150 requests 151
            // onward.
            List<ChatMessage> pulledMsg = MessageManager.pullSingleChatMessage(this.sessionInfo.getSessionId(), (seqNO + 1), 20 - time, this.chatType);
            // In new mode an empty pull means nothing lies beyond seqNO, so the local last seq is
            // corrected to it.
            if (!AkeyChatUtils.useOldLoadMsg(chatType)
                    && pulledMsg != null && pulledMsg.isEmpty()
                    && this.sessionInfo != null) {
                fixLocalLastSeq(seqNO);
            }
            //将新读到的消息加载到前台
            if (pulledMsg != null && pulledMsg.size() > 0) {
                // The server may return more than 20 rows; only the first 20 are shown.
                List<ChatMessage> finaltchats = pulledMsg.size() > 20 ? pulledMsg.subList(0, 20) : pulledMsg;
                e.onNext(finaltchats);
            } else {
                Log.w(tag, "load from sever nothing-newer page");
            }
            e.onComplete();
        } else {
            Log.w(tag, "session info is null do not pull more message or for load count :" + time);
            e.onComplete();
        }
    }

    /**
     * Io-thread source that pulls up to 20 messages after seqNO. The caller has already set the
     * loading state. A null session completes without emitting.
     */
    private void pullNewerPageFromServer(long seqNO, ObservableEmitter e) {
        Log.w(tag, "we set is loading is true");
        if (this.sessionInfo == null) {
            Log.w(tag, "session info is null do not pull more message");
            e.onComplete();
            return;
        }
        long lastSeqNO = this.sessionInfo.getLastMessageSeqNo();
        Log.i(tag, "last seq NO:" + lastSeqNO + ",seqNO:" + seqNO);
        // A seqNO of 1 or less makes no request, so only completion is signalled.
        if (seqNO > 1) {
            List<ChatMessage> pulledMsg = MessageManager.pullSingleChatMessage(this.sessionInfo.getSessionId(), (seqNO + 1), 20, this.chatType);
            //将新读到的消息加载到前台
            if (pulledMsg != null && pulledMsg.size() > 0) {
                List<ChatMessage> finaltchats = pulledMsg.size() > 20 ? pulledMsg.subList(0, 20) : pulledMsg;
                e.onNext(finaltchats);
            } else {
                Log.w(tag, "load from sever nothing-newer page");
            }
        }
        e.onComplete();
    }

    /**
     * Io-thread source for one older page, emitting pairs of rows and a flag that is true only for
     * server rows so status is pulled just for those. The database is read first, walking back
     * past rows without a normal seq; the server is used only when that read gave nothing usable
     * and needFromServer is set.
     */
    private void loadOlderPageFromDb(ChatMessage chatMessage, boolean needFromServer, ObservableEmitter e) {
        setIsLoading(true);
        List<ChatMessage> chats = null;
        int count = 0;
        // A null anchor skips the database read, making count 0.
        if (chatMessage != null) {//先读一次db，再去server
            chats = readOlderPageMessageFromDB(this.chatId, chatMessage.getTimestamp());
        }
        if (chats != null) {
            count = chats.size();
        }
        boolean isAllSeqInvalid = isAllSeqInvalid(chats);
        if (count > 0 && !isAllSeqInvalid) {
            // Before emitting, lost sequence numbers in the batch are filled in relative to the
            // anchor message.
            updateLostSeqWithMessage(chats, chatMessage);
            Object[] ret = {chats, false};
            e.onNext(ret);
        }
        // Database rows are emitted only when some sequence is valid, flagged false so no status
        // pull follows. When count > 0 and all sequences are invalid, those rows are not emitted and
        // the page comes from the server instead.
        if (this.sessionInfo != null && (count <= 0 || isAllSeqInvalid)) {
            // With needFromServer false, an empty or all-invalid database page ends the load with
            // nothing emitted.
            if (!needFromServer) {
                Log.w(tag, "do not need get from server");
                e.onComplete();
                return;
            }
            long firstSeqNO = this.sessionInfo.getFirstMessageSeqNo();
            long fetchedFirstSeqNo = this.sessionInfo.getFetchedFirstSeqNo();
            // A fetched first seq below 1 is unknown, so the smallest seq in the pool stands in
            // for it.
            if (fetchedFirstSeqNo < 1) {//find op in messagepool
                ChatMessage firstMessage = messagePool.getSmallestSeqNOMessage();
                if (firstMessage != null) {
                    fetchedFirstSeqNo = firstMessage.getmSeqNO();
                }
                Log.w(tag, "illegal fetched first seq we modify it with pool's data");
            }
            if (fetchedFirstSeqNo < 1) {
                Log.w(tag, "seq is illegal do not continue");
                e.onComplete();
                return;
            }
            Log.i(tag, "load from db count:" + count + ",first-server-seq NO:" + firstSeqNO + ",seqNO:" + fetchedFirstSeqNo);
            // When the session says the oldest message was already reached, the stored minimum
            // visible seq is checked. If it differs, the session's fetched first seq is rewritten,
            // in memory and via the session manager, before the pull.
            if (firstSeqNO == fetchedFirstSeqNo || fetchedFirstSeqNo == 1) {
                //读取local session最小seq数据是否一致
                ChatMessage minSeqMessage = MessageManager.getMinSeqVisibleMessage(this.chatId);
                long minSeq = 0;
                if (minSeqMessage != null) {
                    minSeq = minSeqMessage.getmSeqNO();
                } else {
                    // If no visible message is stored, the session's last seq is used as the
                    // minimum.
                    minSeq = sessionInfo.getLastMessageSeqNo();
                }
                if (minSeq != fetchedFirstSeqNo) {
                    Log.w(tag, this.chatId + "local min seqNo " + minSeq + ",but session local first seqNo " + fetchedFirstSeqNo);
                    sessionInfo.setFetchedFirstSeqNo(minSeq);
                    SessionManager.getInstance().updateSessionFetchedInfoSync(minSeq, sessionInfo.getFetchedLastSeqNo(), this.chatId);
                    fetchedFirstSeqNo = minSeq;
                }
            }
            // Requests backward from just before the oldest fetched message. For example, a
            // fetched first seq of 41 starts at 40 with a count of -20.
            List<ChatMessage> pulledMsg = MessageManager.pullSingleChatMessage(this.sessionInfo.getSessionId(), (fetchedFirstSeqNo - 1), -20,
                    this.chatType);
            //将新读到的消息加载到前台
            if (pulledMsg != null) {
                Log.i(tag, "pull older page message count:" + pulledMsg.size());
                if (pulledMsg.size() == 0) {
                    Log.i(tag, "server pulledMsg size is 0,session first seq is " + sessionInfo.getFirstMessageSeqNo() + ",session FetchedFirstSeqNo is " + fetchedFirstSeqNo + ",so change session first seq to " + sessionInfo.getFetchedFirstSeqNo());
                    // An empty server page fixes the session's first seq at the oldest fetched one
                    // and saves it.
                    sessionInfo.setFirstMessageSeqNo(fetchedFirstSeqNo);
                    SessionManager.getInstance().updateSessionFirstSeqInfoSync(fetchedFirstSeqNo, this.chatId);
                }
                // The empty list is emitted too; the older-page observer treats it as no more
                // messages.
                Object[] ret = {pulledMsg, true};
                e.onNext(ret);
            } else {
                Log.w(tag, "load from server nothing-older page");
            }
            e.onComplete();
        } else {
            Log.w(tag, "session info is null do not pull more older message or for load count:" + count);
            e.onComplete();
        }
    }

    /**
     * Io-thread source for an older server page starting at seqNO itself, not one before it as in
     * the database path. A seq below 1 falls back to the pool's smallest, and the load stops if it
     * is still invalid.
     */
    private void pullOlderPageFromServer(long seqNO, ObservableEmitter e) {
        if (this.sessionInfo == null) {
            Log.w(tag, "session info is null do not pull more older message ");
            e.onComplete();
            return;
        }
        if (seqNO < 1) {//find op in messagepool
            ChatMessage firstMessage = messagePool.getSmallestSeqNOMessage();
            if (firstMessage != null) {
                seqNO = firstMessage.getmSeqNO();
            }
            Log.w(tag, "illegal fetched first seq we modify it with pool's data");
        }
        if (seqNO < 1) {
            Log.w(tag, "seq is illegal do not continue");
            e.onComplete();
            return;
        }
        List<ChatMessage> pulledMsg = MessageManager.pullSingleChatMessage(this.sessionInfo.getSessionId(), seqNO, -20,
                this.chatType);
        //将新读到的消息加载到前台
        if (pulledMsg != null) {
            Log.i(tag, "pull older page message count:" + pulledMsg.size());
            Object[] ret = {pulledMsg, true};
            e.onNext(ret);
        } else {
            Log.w(tag, "load from server nothing-older page");
        }
        e.onComplete();
    }

    /**
     * Returns the pool's message with the largest send seq.
     */
    public ChatMessage getBigSendMsg() {
        return messagePool.getBiggestSendSeqNOMessage();
    }

    /**
     * Collects older messages before time into child, walking back batch by batch until a batch
     * holds a message with a normal seq or the database runs out. For example, batch A of 20 rows
     * with no normal seq triggers a query before A's first timestamp. If that batch B has one
     * normal row, child ends as B followed by A, 40 rows. Each batch adds one recursion level.
     */
    public List<ChatMessage> getNormalSeqMsgsFromDB(String time, List<ChatMessage> child) {
        List<ChatMessage> parent = MessageManager.getInstance().querySingleMessageList(this.chatId, time, -20, this.chatType);
        if (parent != null && parent.size() != 0) {
            // Each batch is inserted at the front, so child stays oldest-first across recursive
            // calls.
            child.addAll(0, parent);
            try {
                boolean hasFound = false;
                for (ChatMessage msg : parent) {
                    if (msg.hasNormalSeqNO()) {
                        hasFound = true;
                        break;
                    }
                }
                if (!hasFound) {
                    // The first row's timestamp anchors the next, older query.
                    parent = getNormalSeqMsgsFromDB(parent.get(0).getTimestamp(), child);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(tag, "has no more message-in-read-old");
        }
        // child is returned when it holds any rows; otherwise the last query's null or empty
        // result is returned.
        if (child.size() > 0) {
            return child;
        }
        return parent;
    }

    /**
     * Full load without session sync or read-time filtering.
     */
    @Override
    public void loadMessageFromDatabase(boolean isRefresh) {
        loadMessageFromDatabase(isRefresh, false);
    }

    private void refreshTitleView() {
        this.chatView.refreshTitle();
    }

    /**
     * A failed sync is only logged, so the load goes on with whatever session data is there.
     */
    private String syncSessionSafely(String input) {
        try {
            syncSessionFetchedSeq();
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        return input;
    }

    /**
     * Delegates to the view's isPlaintChat.
     */
    public boolean isPublicChat() {
        return this.chatView.isPlaintChat();
    }

    /**
     * Full reload of the list. Outside security mode, non-public chats are cleared and nothing
     * loads. The Rx chain below moves between io and main threads: list building, server result
     * display and the final jump touch the view on the main thread, and database, status and
     * server work run on io.
     */
    @Override
    public void loadMessageFromDatabase(boolean isRefresh, boolean checkSession) {

        if (!AKeyManager.isSecurity() && !isPublicChat()) {
            Log.w(tag, "not sec mode forbidden load msg");
            clearItems();
            return;
        }
        // Notices are cleared and the pool is emptied before the new query fills it.
        AKApplication.clearAllNotices();
        messagePool.clear();
        Observable observable = null;

        if (this.topic == null) {
            // Zero means no start-time filter; only new mode with session checking and a known
            // session uses the session's read-local-message time.
            long time = 0;
            if (!AkeyChatUtils.useOldLoadMsg(chatType) && checkSession && this.sessionInfo != null) {
                //use read local msg time
                time = this.sessionInfo.getReadLocalMsgTime();
            }
            Log.i(tag, "time is :" + time);
            // Fetches up to 100 messages for the chat.
            observable = MessageManager.getInstance().querySingleMessageListWithRx(this.chatId, time, 100, this.chatType);
        } else {
            observable = MessageManager.getInstance().queryTopicListWithRx(this.chatId, topic.topic);
        }
        if (checkSession) {
            final Observable queryObservable = observable;
            // With checkSession, a one-item chain runs the fetched-seq sync on the io thread first
            // and then switches to the query, so the query sees the synced session.
            observable = Observable.just("").map(this::syncSessionSafely).flatMap(thisObservable -> passThroughObservable(queryObservable, thisObservable));
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(input -> rebuildMessageItems(isRefresh, (List) input))
                .observeOn(Schedulers.io())
                .map(input -> handleRedPacketStatus((List) input))
                .observeOn(Schedulers.io())
                .map(input -> updateLostMsgSeq((List) input))
                .map(inputMessage -> handleMessageStatusAfterLoad((List) inputMessage))
                .flatMap(inputMap -> createPullFromServerSource(isRefresh, (List) inputMap))
                .observeOn(AndroidSchedulers.mainThread())
                .map(inputMap -> onMessagesPulled(isRefresh, (List) inputMap))
                .map(inputMap -> transmitMessagesIfNeeded((List) inputMap))
                .observeOn(Schedulers.io())
                .flatMap(messagesTochats -> delayThenEmitJumpTarget((List) messagesTochats))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<String>() {

                    // Gets at most one target, from the delay stage, and jumps to it before
                    // clearing loading.
                    @Override
                    public void onNext(String thisTarget) {
                        Log.i(tag, "check thread-jump-to-msg:" + Thread.currentThread().getName() + ",r:" + thisTarget);
                        jumpToMessage(thisTarget);
                        setIsLoading(false);
                    }

                    // Any stage's failure ends the load, reported as unsuccessful.
                    @Override
                    public void onError(Throwable e) {
                        setIsLoading(false);
                        e.printStackTrace();
                        notifyLoadMsgComplete(false);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(tag, "load-msg-complete");
                        setIsLoading(false);
                        // Fewer than 20 pooled messages means the full history is shown, so the
                        // cleared-history tip is loaded.
                        if (messagePool.size() < 20) {
                            loadClearHistoryTip();
                        }
                        notifyLoadMsgComplete(true);
                    }
                });
    }

    /**
     * Loads the next newer page after chatMessage. The oldest items are trimmed so the list stays
     * bounded, and the scroll is kept anchored on the first visible item. Any needExchagchats is
     * jumped to afterwards.
     */
    @Override
    public void loadOneNewerPage(ChatMessage chatMessage, ChatMessage needExchagchats) {
        if (!AKeyManager.isSecurity() && !isPublicChat()) {
            Log.w(tag, "not sec mode forbidden load msg-load-new");
            return;
        }
        if (this.topic != null) {
            return;
        }

        // Only one page loader runs at a time; the previous one is cancelled first.
        cancelPageLoader();
        newPageLoader = new RxObserver<List<ChatMessage>>() {

            // Cancelling this loader also ends the loading state.
            @Override
            public void dispose() {
                super.dispose();
                finishLoading();
            }

            @Override
            public void onNext(List<ChatMessage> chats) {

                if (chats != null && chats.size() > 0) {
                    // The first visible item and its pixel offset are captured before the list
                    // changes, so the view can be put back where it was.
                    int topPosition = chatView.getFirstVisibleItemPosition();
                    int firstPTop = chatView.firstMessageItemFromTop();
                    // The item object, not its index, is kept, because trimming shifts indexes.
                    Object refChild = (topPosition >= 0 && topPosition < chatItems.size()) ? chatItems.get(topPosition) : null;
                    final int currentRemoveCount = trimOldestItems();
                    addNewestMessages(chats);
                    chatView.notifyDataChanged();
                    if (currentRemoveCount > 0) {
                        // The view is re-anchored only when items were trimmed; a pure append does
                        // not move visible rows.
                        if (refChild != null && topPosition < chatItems.size()) {
                            final int indexI = chatItems.indexOf(refChild);
                            chatView.positioningForAfterLoadOnePage(indexI, firstPTop);
                        } else {
                            Log.w(tag, "illegal index:" + topPosition);
                        }
                    }
                    pullMessageStatusRange(chats.get(0).getmSeqNO(), chats.get(chats.size() - 1).getmSeqNO());
                } else {
                    Log.w(tag, "no more message in db for loading newer");
                }

                // Runs after each page, whether or not rows arrived.
                if (needExchagchats != null) {
                    jumpToMessage(needExchagchats, false);

                }
            }

            @Override
            public void onError(Throwable e) {
                Log.w(tag, "load newer page message error");
                finishLoading();
                AkeyChatUtils.logException(e);
            }

            @Override
            public void onComplete() {

                Log.w(tag, "load newer page message complete");
                finishLoading();

            }
        };
        Observable.create(e -> loadNewerPageFromDb(chatMessage, e)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(newPageLoader);
    }

    /**
     * Pulls the newer server page after serNo; startSeq and endSeq go only to the observer
     * factory. Unlike the other page loads, public chats are not exempt from the security gate.
     */
    @Override
    public void loadOneNewerPageFromServer(long serNo, long startSeq, long endSeq) {
        if (!AKeyManager.isSecurity()) {
            Log.w(tag, "not sec mode forbidden load msg");
            return;
        }
        if (this.topic != null) {
            Log.w(tag, "topic mode do not load newer");
            return;
        }
        cancelPageLoader();
        newPageLoader = initSubscriberForNew(startSeq, endSeq);
        // Loading state, spinner and frozen layout are set on the calling thread before the io
        // work starts.
        setIsLoading(true);
        (this.chatView.getPullRefreshLayout()).setRefreshing(true);
        chatView.getRecyclerView().setLayoutFrozen(true);
        Observable.create(e -> pullNewerPageFromServer(serNo, e)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(newPageLoader);
    }

    /**
     * Loads one older page before chatMessage from the database, or the server when needed. Rows
     * are prepended while the view keeps its place, and needExchagchats is jumped to afterwards.
     */
    @Override
    public void loadOneOlderPage(ChatMessage chatMessage, ChatMessage needExchagchats, boolean needFromServer) {
        if (!AKeyManager.isSecurity() && !isPublicChat()) {
            Log.w(tag, "not sec mode forbidden load msg-load-old");
            return;
        }
        if (this.topic != null) {
            return;
        }
        cancelPageLoader();
        oldPageLoader = new RxObserver<Object[]>() {
            @Override
            public void dispose() {
                super.dispose();
                finishLoading();
            }

            @Override
            public void onNext(Object[] objs) {

                List pages = (List) objs[0];
                if (pages != null && pages.size() > 0) {
                    int topPosition = chatView.getFirstVisibleItemPosition();
                    int firstPTop = chatView.firstMessageItemFromTop();
                    // Prepending shifts the visible row down by the inserted count. For example,
                    // first visible 3 with 20 inserted gives position 23, capped at the list size.
                    final int insertedCount = prependMessages(pages);
                    if (insertedCount > 0) {
                        int positioning = Math.min(chatItems.size(), (topPosition + insertedCount));
                        //positioning for item select
                        chatView.positioningForAfterLoadOnePage(positioning, firstPTop);
                    }
                    // True only for server rows, which are the only ones needing a status pull.
                    boolean needAddStateObservers = (Boolean) objs[1];
                    if (needAddStateObservers) {
                        pullMessageStatusRange(((ChatMessage) pages.get(0)).getmSeqNO(), ((ChatMessage) pages.get(pages.size() - 1)).getmSeqNO());
                    }

                } else {
                    Log.w(tag, "no more message in db for loading older");
                }


                if (needExchagchats != null) {
                    jumpToMessage(needExchagchats, false);
                }
            }

            @Override
            public void onError(Throwable e) {
                finishLoading();
                Log.w(tag, "load older page message error");
                AkeyChatUtils.logException(e);
            }

            @Override
            public void onComplete() {

                Log.i(tag, "load older page message complete");
                finishLoading();

            }
        };
        Observable.create(e -> loadOlderPageFromDb(chatMessage, needFromServer, e)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(oldPageLoader);
    }

    /**
     * Pulls an older server page from startSeq. Spinner and frozen layout are set before the io
     * work, and an empty result shows the cleared-history tip.
     */
    @Override
    public void loadOneOlderPageFromServer(long startSeq) {
        if (!AKeyManager.isSecurity() && !isPublicChat()) {
            Log.w(tag, "not sec mode forbidden load msg-load-old");
            return;
        }
        if (this.topic != null) {
            return;
        }
        cancelPageLoader();
        oldPageLoader = new RxObserver<Object[]>() {

            @Override
            public void dispose() {
                super.dispose();
                finishLoading();
            }

            @Override
            public void onNext(Object[] objs) {
                List pages = (List) objs[0];
                if (pages != null && pages.size() > 0) {
                    final int firstPTop = chatView.firstMessageItemFromTop();
                    int topPosition = chatView.getFirstVisibleItemPosition();
                    ChatMessageItem refChild = null;
                    // A first visible position of 0 sets no reference item, so the returned insert
                    // position is used as is.
                    if (topPosition > 0 && chatItems != null && topPosition < chatItems.size()) {
                        refChild = (ChatMessageItem) chatItems.get(topPosition);
                    }
                    // insertOlderMessages returns the scroll target; if the reference item ended
                    // up further down, the target becomes one above it. For example, positioning
                    // 20 and indexI 22 give 21.
                    int positioning = insertOlderMessages(pages);
                    if (refChild != null) {
                        final int indexI = chatItems.indexOf(refChild);
                        Log.i(tag, "firstVisibleItemPosition is " + topPosition + ",scrollIndex is " + positioning + ", i is " + indexI);
                        if (positioning < indexI) {
                            positioning = (indexI - 1);
                        }
                    }
                    //position it
                    chatView.positioningForAfterLoadOnePage(positioning, firstPTop);
                    pullMessageStatusRange(((ChatMessage) pages.get(0)).getmSeqNO(), ((ChatMessage) pages.get(pages.size() - 1)).getmSeqNO());
                } else {
                    loadClearHistoryTip();
                    Log.w(tag, "no more message in db for loading older");
                }


            }

            @Override
            public void onError(Throwable e) {
                Log.w(tag, "load older page message error");
                finishLoading();
                AkeyChatUtils.logException(e);
            }

            @Override
            public void onComplete() {
                Log.i(tag, "load older page message complete");
                finishLoading();
            }
        };

        setIsLoading(true);
        (this.chatView.getPullRefreshLayout()).setRefreshing(true);
        chatView.getRecyclerView().setLayoutFrozen(true);
        Observable.create(e -> pullOlderPageFromServer(startSeq, e)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(oldPageLoader);
    }

    /**
     * Encryption is shown in security mode or for public chats.
     */
    @Override
    public boolean needShowEncryption() {
        return AKeyManager.isSecurity() || isPublicChat();
    }

    /**
     * Single chats take no action on remote session destruction.
     */
    @Override
    public void handleSessionRemoteDestroy(Object chatUpdateEvent) {
        //nothing do
    }

    /**
     * Up to 20 messages newer than timestamp; the result may be null or empty.
     */
    @Override
    public List<ChatMessage> readNewerPageMessageFromDB(String chatId, String timestamp) {
        List<ChatMessage> chats = MessageManager.getInstance().querySingleMessageList(chatId, timestamp, 20, this.chatType);
        if (chats == null || chats.size() == 0) {
            Log.w(tag, "has no more message-in-read-new,timestamp:" + timestamp);
        }
        return chats;
    }

    /**
     * Always returns a non-null list, empty when nothing older exists.
     */
    @Override
    public List<ChatMessage> readOlderPageMessageFromDB(String chatId, String timestamp) {

        List<ChatMessage> chats = new ArrayList<>();
        getNormalSeqMsgsFromDB(timestamp, chats);
        return chats;
    }

    /**
     * Applies one message change to the list. A null message forces a full reload. A message for
     * another chat type or partner, or outside security mode in a non-public chat, is ignored. A
     * shown message is removed when notify is set, else replaced in place. An unseen silent
     * message is appended.
     */
    @Override
    public void handleRefreshEvent(ChatMessageChangeEvent messageEvent) {
        final ChatMessage chatMessage = messageEvent.chatMessage;
        if (this.topic != null) {
            return;
        }
        boolean needRefresh = false;
        boolean needScroll = false;
        if (chatMessage == null) {
            // The stack trace is only printed to mark where the global refresh came from; nothing
            // is thrown.
            new Exception("global refresh").printStackTrace();
            loadMessageFromDatabase(true);
        } else {
            // session single and plat chat
            if (!this.chatType.equals(chatMessage.getChatType())) {
                Log.w(tag, "not current chat ignore this msg");
                return;
            }
            Log.i(tag, "recv one message in single-chat," + chatMessage);
            if (!chatMessage.getWith().equals(chatId)) {//when is current user
                Log.w(tag, "not cur user ignore");
                return;
            } else {
                if (!AKeyManager.isSecurity() && !isPublicChat()) {
                    Log.w(tag, "is not sec mode return");
                    return;
                }
            }

            int chatIdx = getMessagePosition(chatMessage);
            if (chatIdx != -1) {
                // Deletion also broadcasts a MessageDeleteEvent and returns, skipping the scroll,
                // red packet and bot button steps below.
                if (messageEvent.notify) {
                    removeMessage(chatMessage);
                    EventBusHelper.sendEvent(new MessageDeleteEvent(chatMessage));
                    return;
                } else {
                    //如果已经存在这条消息，要更新这条消息的状态
                    messagePool.addOneMessage(chatMessage);
                    // Remove then add at the same index swaps the item without moving neighbours.
                    chatItems.remove(chatIdx);
                    chatItems.add(chatIdx, createMessageItem(chatMessage));
                    chatView.notifyItemChanged(chatIdx);
                    needRefresh = true;
                }
            } else if (messageEvent.silent) {//when non-need inc unread count
                // A message not yet shown is appended only when silent is set; other unseen
                // messages are dropped.
                messagePool.addOneMessage(chatMessage);
                chatItems.add(createMessageItem(chatMessage));
                chatView.notifyItemAdded(chatItems.size());
                needRefresh = true;
                needScroll = true;
            } else {
                Log.w(tag, "did not need add into msg pool.");
            }
            int total = chatView.getAllChildViewsCount();
            int lastP = chatView.getLastVisibleItemPosition();
            // The list is pushed up only for an appended message while the last visible row is
            // within 2 of the end, so a reader scrolled back is not moved.
            if ((total - lastP) <= 2 && needScroll) {
                Log.i(tag, "push list total count:" + total + ",last p:" + lastP);
                pushUpChatRecord();
            }


            RedPacketMessageManager.newInstance().updateRedPacketStatusByTipsAsync(chatMessage);

            // A full refresh runs only when neither branch above updated the adapter.
            if (!needRefresh) {
                chatView.notifyDataChanged();
            }

            // A bot "create" shows the stop button unless the event is a delete; "update" always
            // hides it.
            if ("create".equals(chatMessage.getBot_type())) {
                this.chatView.showOrHideStopBtn(!messageEvent.notify);
            } else if ("update".equals(chatMessage.getBot_type())) {
                this.chatView.showOrHideStopBtn(false);
            }

        }
    }

    /**
     * May be called off the UI thread; the title refresh is posted to the main handler then, while
     * the data-changed notice runs on the calling thread.
     */
    @Override
    public void handleSyncAllFinishEvent() {

        if (Thread.currentThread() == this.uiThread) {
            this.refreshTitleView();
        } else {
            this.mainHandler.post(this::refreshTitleView);
        }
        this.chatView.notifyDataChanged();
    }

    /**
     * Returns false, so the lost-sequence check is not skipped for single chats.
     */
    @Override
    protected boolean skipLostSeqCheck() {
        return false;
    }

    /**
     * Returns null for an empty name or an unknown user, otherwise the user's display nick name.
     */
    @Override
    public String getDisplayNameIgnoreRemark(String with) {
        if (TextUtils.isEmpty(with)) {
            return null;
        }
        User user = UserManager.getInstance().getUserInfoByName(with);
        if (user == null) {
            return null;
        }
        return user.getDisplayNickName();
    }
}
