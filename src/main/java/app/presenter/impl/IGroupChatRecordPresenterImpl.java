/*
 * Presents a group chat's message history. It loads pages of messages from the local database and,
 * when those run out or have gaps, from the server, then keeps the inherited message pool and list
 * items in step and tells the chat view what to redraw. Three view filters are set from outside
 * and read by the display check, the DB queries and the server-pull guards: a single watched
 * sender, a blackboard switch whose "attention" value keeps only marked messages, and a
 * special-attention switch. Work runs on the io scheduler and results are applied on the Android
 * main thread. Newer and older page loads each hold one observer, so a new request cancels the one
 * before, and the at-message observer is likewise replaced on every check.
 */
package app.presenter.impl;

import ak.application.AKApplication;
import ak.im.module.AKSessionBean;
import ak.im.module.AKStrException;
import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import app.im.modules.redpacket.RedPacketMessageManager;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupSignManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.TopMessageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.StringUtils;

import android.text.TextUtils;
import android.util.SparseArray;

import rx.RxObserver;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import app.attach.AtMessageHintView;
import app.attach.ChatContract;
import app.display.DisplayNameHelper;
import app.event.ChatMessageChangeEvent;
import app.event.MessageDeleteEvent;
import app.event.NamedPairZ;
import codec.StringHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Adds group rules to the shared chat record presenter: member-based display names, owner or
 * manager rights to destroy received messages, and the three filter switches.
 */
public class IGroupChatRecordPresenterImpl extends ChatRecordPresenterImpl{
	private String TAG = "IGroupChatRecordPresenterImpl";
	/**
	 * The group being shown, set once in the constructor; used for member checks, the attention
	 * list and the sign-in name.
	 */
	private Group group;
	/**
	 * Stays true until the first server pull of an initial load returns a list. That one pull then
	 * triggers a fresh database reload instead of handing its messages on; later pulls pass their
	 * messages through.
	 */
	private boolean firstLoad = true;
	private AtMessageHintView atMessageView;
	/**
	 * Full sender address to show alone, compared with ChatMessage.getFrom. isDoNotDisplayMessage
	 * and checkAtMessage treat only null as "no filter", while canPullFromServer and
	 * skipLostSeqCheck also treat an empty string as off.
	 */
	private String onlyWatchSomebody;
	/**
	 * Blackboard switch. Only the exact value "attention" has an effect: the list keeps only
	 * messages marked attention, and page loads go through the attention queries instead of the
	 * normal DB reads.
	 */
	private String blackboardSwitch;
	/**
	 * Special-attention switch. The value "spec_attn_on" hides the user's own messages and those
	 * of senders outside the group's attention list, stops server pulls, and passes the attention
	 * list to DB queries.
	 */
	private String specialAttentionSwitch;

	/**
	 * The group name is passed to the parent as the chat id, with chat type "group", and is used
	 * again to set up the session.
	 */
	public IGroupChatRecordPresenterImpl(ChatContract groupChatView,AtMessageHintView atMessageView, IBaseActivity host, Group g) {
		super(groupChatView,host,g.getName(),"group");
		this.group = g;
		initSession(g.getName());
		this.atMessageView = atMessageView;
	}


	/**
	 * Builds a map of the distinct sender names among the pooled messages, keyed by each name's
	 * hashCode. It returns null when the pool is null or empty. The part before "@" is the name,
	 * so "u1@host" is stored as "u1". Messages with a null key or a null sender are skipped. Two
	 * names with equal hashCodes share one slot, and the later one wins.
	 */
	private SparseArray collectSenderMap() {
		SparseArray ret = null;
		if (messagePool != null && messagePool.size() > 0) {
			ret = new SparseArray(messagePool.size());
			String from;
			String fromName;
			for (String uuid : messagePool.keySet()) {
				if (uuid == null)
					continue;
				from = messagePool.getOneMessage(uuid).getFrom();
				if (from == null) {
					Log.w(TAG, "from is null remove msg excp");
					continue;
				}
				fromName = from.split("@")[0];
				ret.put(fromName.hashCode(), fromName);
			}
		}
		return ret;
	}

	/**
	 * True only when the blackboard switch holds exactly "attention"; null or any other value
	 * means normal mode.
	 */
	private boolean isAttentionMode(){
		return "attention".equals(blackboardSwitch);
	}

	/**
	 * Returns false while special attention is on or a non-empty watched sender is set. All five
	 * server-pull paths in this class check it before fetching, and each completes without a
	 * server call when it is false.
	 */
	private boolean canPullFromServer() {
		if ("spec_attn_on".equals(specialAttentionSwitch)) {
			Log.w(TAG, "special attention do not need pull message from server");
			return false;
		}
		if (!TextUtils.isEmpty(onlyWatchSomebody)) {
			Log.w(TAG, "only watch some guys");
			return false;
		}
		return true;
	}


	/**
	 * Signs the user in to the group. The group's simple name is emitted on io,
	 * GroupSignManager.signIn turns it into a response, and the response is checked on the main
	 * thread. A toast with the server description appears only when the return code is neither 0
	 * nor GroupSignManager.errorCode. A null response and any error are only logged.
	 */
	public void autoSign() {
		Observable.create(
				(ObservableOnSubscribe<String>) e -> {
					e.onNext(group.getSimpleName());
					e.onComplete();
				}
		).subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io()).map(
				s -> GroupSignManager.getInstance().signIn(s, true)
		).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
			@Override
			public void onComplete() {
				Log.i(TAG, "load msg observable completed");
			}

			@Override
			public void onError(Throwable e) {
				Log.i(TAG, "auto sign is failed " + e);
			}

			@Override
			public void onNext(Object o) {
				// RxObserver delivers untyped items, so onNext casts and forwards to the typed
				// overload. The observers below use the same pattern.
				onNext((Akeychat.MucSignInResponse) o);
			}

			public void onNext(Akeychat.MucSignInResponse iq) {
				if (iq == null) {
					Log.i(TAG, "iq response is null");
					return;
				}
				Akeychat.OpBaseResult baseResult = iq.getResult();
				if (baseResult.getReturnCode() != 0
						&& baseResult.getReturnCode() != GroupSignManager.errorCode) {
					host.showToast(baseResult.getDescription());
				}
			}
		});

	}

	/**
	 * Current subscription for the latest at-message. Each checkAtMessage call replaces it and
	 * destroy disposes it.
	 */
	private RxObserver atMessageObserver;

	/**
	 * Asks MessageManager for the latest at-message in this chat, passing includeRefMessage
	 * through, and shows or clears the at-hint. The previous observer is disposed first, so only
	 * the newest check can still change the hint.
	 */
	public void checkAtMessage(Boolean includeRefMessage){
		if (atMessageObserver != null)
			atMessageObserver.dispose();
		atMessageObserver = new RxObserver() {
			@Override
			public void onComplete() {
				Log.i(TAG, "check at message complete");
			}

			@Override
			public void onError(Throwable e) {
				Log.w(TAG, "check at message error:" + e.getMessage());
				// Only an AKStrException clears the hint; other errors leave the current hint as
				// it is.
				if (e instanceof AKStrException){
					Log.i(TAG, "check our error:" + ((AKStrException) e).des);
					atMessageView.clearAtMessageHint();
				}
			}

			@Override
			public void onNext(Object o) {
				onNext((ChatMessage) o);
			}

			public void onNext(ChatMessage msg) {
				Log.i(TAG, "there is at_msg or ref_msg:" + onlyWatchSomebody);
				// With no watched sender, any result shows the hint. With one, the hint shows only
				// for that sender's message and is cleared for anyone else's.
				if (onlyWatchSomebody == null) {
					atMessageView.generateAtTextView(msg);
				} else {
					Log.i(TAG, "there is at_msg-clear:" + msg.getFrom() );
					if (onlyWatchSomebody.equals(msg.getFrom())) {
						atMessageView.generateAtTextView(msg);
					} else {
						atMessageView.clearAtMessageHint();
					}

				}

			}
		};
		Observable<ChatMessage> obs = MessageManager.getInstance().getLatestAtMessage(chatId, includeRefMessage);
		// When the query gives no observable, nothing is subscribed. The new observer stays
		// assigned but never receives events.
		if (obs == null){
			Log.w(TAG, "obs is null");
			return;
		}
		// subscribeOn applies to the whole chain wherever it is placed, so the query runs on io
		// and only delivery moves to the main thread.
		obs.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(atMessageObserver);
	}

	@Override
	public boolean checkMessageCanBeDestroyed(ChatMessage msg) {
		if ("redpocket".equals(msg.getType())){
				return false;
		}
		String dir = msg.getDir();
		if (!"recv_message".equals(dir)){
			return true;
		}
		return group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
	}

	/**
	 * Parent cleanup runs first. The at-message observer is then disposed and the field cleared,
	 * so a later checkAtMessage starts fresh.
	 */
	@Override public void destroy() {
		super.destroy();
		if (atMessageObserver != null) {
			atMessageObserver.dispose();
			atMessageObserver = null;
		}
	}

	@Override
	public String getDisplayNameIgnoreRemark(String userN) {
		if (TextUtils.isEmpty(userN))
			return null;
		GroupUser u = group.getMemberByName(userN);
		User accountUser;
		if (u != null) {
			return DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(u);
		}
		accountUser = UserManager.getInstance().getUserInfoByName(userN);
		if (accountUser == null)
			return null;
		return accountUser.getNickName();
	}


    /**
     * Collects older DB messages before timestamp into msgs. The count of -20 is used for the
     * older direction, while readNewerPageMessageFromDB passes 20. If no message in a page has a
     * normal seq number, it recurses from the earliest timestamp of that page. A run of such
     * messages is thus passed over until a page with one appears or the DB has no more. Example:
     * page A has none, and page B before it has one; msgs ends as B followed by A.
     */
    public List<ChatMessage> getNormalSeqMsgsFromDB(String chatId,String timestamp,List<ChatMessage> msgs,String bbSwit,String ownwid ,JSONArray attenList){
        List<ChatMessage> msgList = MessageManager.getInstance().queryGroupMessageList(chatId,timestamp,-20,bbSwit,ownwid,attenList);
        if (msgList != null && msgList.size() != 0) {
            // Inserting at index 0 puts each earlier page in front of the pages already gathered.
            msgs.addAll(0, msgList);
            try {
                boolean hasNormalSeq = false;
                for (ChatMessage msg : msgList) {
                    if (msg.hasNormalSeqNO()) {
                        hasNormalSeq = true;
                        break;
                    }
                }
                if (!hasNormalSeq) {
                    msgList = getNormalSeqMsgsFromDB(chatId,msgList.get(0).getTimestamp(),msgs,bbSwit,ownwid,attenList);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            Log.w(TAG, "has no more message-in-read-old");
        }

        // Returns msgs when anything was gathered, otherwise the last query result, which may be
        // null. readOlderPageMessageFromDB ignores this value and reads msgs.
        return msgs.size() > 0 ? msgs : msgList;
    }



	@Override
	public void handleRefreshEvent(ChatMessageChangeEvent event) {
		ChatMessage msg = event.chatMessage;
        boolean needReturn;
        int total, last, position;
        boolean needPushUp;
        boolean hasNewItem = false;
        if (msg == null) {
            Log.i(TAG, "global refresh");
            loadMessageFromDatabase(true);
        } else {
            Log.i(TAG, "recv one message in g-chat,"+msg);
            // Events for any other chat are ignored.
            if (!msg.getWith().equals(chatId)) {
                Log.w(TAG, "not cur user ignore");
                return;
            }
            // A hidden message is treated as a notify event; further down, that removes it if it
            // is currently shown.
            if ("hide".equals(msg.getStatus())) {
                event.notify = true;
            }
            needReturn = isDoNotDisplayMessage(msg);
            if (!isWatchedMessage(msg))
                return;
            // Outside security mode only "plain" messages pass. Anything rejected by
            // isDoNotDisplayMessage also stops here, after the watched-message check.
            if ((!AKeyManager.isSecurity() && !msg.getSecurity().equals("plain"))
                    || needReturn) {
                Log.w(TAG, "return ,needreturn:" + needReturn);
                return;
            }
            // A group reply to the user is added to the top-message list and the at-hint is
            // refreshed.
            if ("group".equals(msg.getChatType()) && "replyMe".equals(msg.getReplyInfo())) {
                TopMessageManager.INSTANCE.add(msg);
                checkAtMessage(false);
            }
            JSONArray beAtJidsList = msg.getmBeAtJidsList();
            // An unread message that names the current user among its at-targets is also added as
            // a top message. Each matching entry in the list adds it again.
            if ("unread".equals(msg.getReadStatus())) {
                if (beAtJidsList != null && beAtJidsList.size() > 0) {
					User userMe = UserManager.getInstance().getUserMe();
                    for(int i = 0; i < beAtJidsList.size();i++){
                        if (userMe.getName().equals(beAtJidsList.get(i))){
                            TopMessageManager.INSTANCE.add(msg);
                            checkAtMessage(false);
                        }
                    }

                }
            }

            // -1 means the message has no list item yet.
            position = getMessagePosition(msg);
            if (position != -1) {
                // A notify event for a shown message removes it and posts a MessageDeleteEvent.
                // Otherwise the pooled message and its list item are swapped in place, with no
                // scrolling.
                if (event.notify) {
                    removeMessage(msg);
                    EventBus.getDefault().post(new MessageDeleteEvent(msg));
                    return;
                } else {
                    needPushUp = false;
                    messagePool.addOneMessage(msg);
                    chatItems.remove(position);
                    chatItems.add(position, createMessageItem(msg));
                }
            } else {
                // A message that is not yet shown is appended only for silent events. In topic
                // mode it must also carry the same topic as this view.
                if (event.silent) {
                    if (topic != null) {
                        String otpic = AKTopic.findTopic(msg.getContent());
                        if (!topic.topic.equals(otpic)) {
                            Log.w(TAG, "topic mode do not display it");
                            return;
                        }
                    }

                    hasNewItem = true;
                    needPushUp = true;
                    messagePool.addOneMessage(msg);
                    chatItems.add(createMessageItem(msg));
                } else {

                    Log.w(TAG, "did not need add into msg pool.");
                    needPushUp = false;
                }
            }
            total = chatView.getAllChildViewsCount();
            last = chatView.getLastVisibleItemPosition();
            // Scrolls down only when the user is within two items of the end and a message was
            // appended. Example: total 50 with last visible 48 gives 2, so it scrolls.
            if ((total - last) <= 2 && needPushUp) {
                Log.i(TAG, "push list total count:" + total + ",last p:" + last);
                pushUpChatRecord();
            }

            RedPacketMessageManager.newInstance().updateRedPacketStatusByTipsAsync(msg);
            // Only positions above 0 redraw a single row. An append notifies at the list size
            // after the add. Every other case, including position 0, refreshes the whole list.
            if (position > 0) {
                chatView.notifyItemChanged(position);
            } else if (hasNewItem){
                chatView.notifyItemAdded(chatItems.size());
            } else{
            	chatView.notifyDataChanged();
            }
        }
	}

	@Override
	public void handleSessionRemoteDestroy(Object obj) {
        NamedPairZ pair = (NamedPairZ) obj;
        Log.i(TAG, "group remote destroy:" + pair.name + ",src:" + pair.value);
        if (group == null){
            Log.w(TAG, "group is null group remote destroy excp");
            return;
        }
        if (group.getSimpleName().equals(pair.name)) {
            Log.i(TAG, "before remove src ,size:" + chatItems.size());
            removeMessageBySrc(pair.value);
            displayAllMessageInPool();

            Log.i(TAG, "after remove src ,size:" + chatItems.size());
            pushUpChatRecord();
        }
	}

	@Override
	public void handleSyncAllFinishEvent(){
        SparseArray senderMap;
        int size;
        String sender;
        if (group == null){
            Log.w(TAG, "mgroup is null handle what? just stop");
            return;
        }
        senderMap = collectSenderMap();
        if (senderMap != null) {
            size = senderMap.size();
            for (int index = 0; index < size; index++) {
                sender = (String) senderMap.get(senderMap.keyAt(index));
                if(!group.isMemberInGroup(sender)){
                    Log.w(TAG, "member:" + sender
                            + " does not exist in group:" + group.getName());
                    // The bare name is turned back into a JID, because removal works by source
                    // address.
                    removeMessageBySrc(StringUtils.getJidByName(sender));
                }
            }
        } else
            Log.w(TAG, "no body say any words");
        chatView.refreshTitle();
		displayAllMessageInPool();
	}

	@Override
	public boolean isDoNotDisplayMessage(ChatMessage msg) {
		if (msg == null)
			return true;
		boolean needReturn = super.isDoNotDisplayMessage(msg);
		boolean opened = "spec_attn_on".equals(specialAttentionSwitch);
		if (opened){
			if (AppConfigManager.getInstance().getUsername().equals(msg.getFrom().split("@")[0]) ||
						!group.getmAttentionList().contains(msg.getFrom().split("@")[0])){
				//special attention is on: hide own messages and those of users not in the attention list
				needReturn = true;
			}
		}
		// The watched sender is compared with the full sender address, while the attention list
		// above uses the bare name.
		if (onlyWatchSomebody != null){
			if (!onlyWatchSomebody.equals(msg.getFrom())){
				needReturn = true;
			}
		}
		if ("attention".equals(blackboardSwitch)
				&& !"attention".equals(msg.getmAttention()))
			needReturn = true;
		return needReturn;
	}


	/**
	 * Reload without jumping to the last read position.
	 */
	@Override public void loadMessageFromDatabase(boolean firstTime) {
		loadMessageFromDatabase(firstTime, false);
	}

	@Override
	public void loadOneNewerPage(ChatMessage lastMessage, ChatMessage newMessage) {
		if (!AKeyManager.isSecurity()){
			Log.w(TAG, "not sec mode forbidden load msg");
			return;
		}
		if (topic != null){
			Log.w(TAG, "topic mode do not load newer");
			return;
		}
		cancelPageLoader();
		newPageLoader = new RxObserver() {
			@Override
			public void dispose() {
				super.dispose();
				finishLoading();
			}

			@Override
			public void onComplete() {
				Log.w(TAG, "load newer page message complete");
				finishLoading();

			}

			@Override
			public void onError(Throwable e) {
				Log.w(TAG, "load newer page message error");
				AkeyChatUtils.logException(e);
				finishLoading();
			}

			@Override
			public void onNext(Object o) {
				onNext((List<ChatMessage>)o);
			}

			public void onNext(List<ChatMessage> messages) {
				int total = 0;
				int fp;
				int offset;
				Object item;
				if (messages != null && (total = messages.size()) > 0) {
					fp = chatView.getFirstVisibleItemPosition();
					offset = chatView.firstMessageItemFromTop();
					// The first visible item object is taken before trimming, so its new index can
					// be found after the list shifts.
					item = chatItems.get(fp);
					int removeCount = trimOldestItems();
					addNewestMessages(messages);
					chatView.notifyDataChanged();
					if (removeCount > 0){
						fp = chatItems.indexOf(item);
						chatView.positioningForAfterLoadOnePage(fp, offset);
					}
					// Pulls statuses for the page's range, from the first message's seq to the
					// last one's.
					pullMessageStatusRange(messages.get(0).getmSeqNO(),
							messages.get(total - 1).getmSeqNO());
				}else{
					Log.w(TAG, "no more message in db for loading newer");
				}
				if (newMessage != null)
					jumpToMessage(newMessage, false);
			}
		};
		Observable.create(
				(ObservableEmitter<List<ChatMessage>> e) -> loadNewerPageFromDb(lastMessage, e)
		).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(newPageLoader);
	}

	@Override
	public void loadOneNewerPageFromServer(long seqNO, long startTime, long endTime) {
		if (!AKeyManager.isSecurity()){
			Log.w(TAG, "not sec mode forbidden load msg");
			return;
		}
		if (topic != null){
			Log.w(TAG, "topic mode do not load newer");
			return;
		}
		cancelPageLoader();
		newPageLoader = initSubscriberForNew(startTime, endTime);
		setIsLoading(true);
		chatView.getPullRefreshLayout().setRefreshing(true);
		chatView.getRecyclerView().setLayoutFrozen(true);
		Observable.create(
				(ObservableEmitter<List<ChatMessage>> e) -> loadNewerPageFromServerSource(seqNO,e)
		).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(newPageLoader);
	}

	/**
	 * Runs on io. Emits the DB page newer than newPageMsg when it is non-empty. Otherwise it works
	 * out a start seq and pulls up to 20 newer messages. The start is the session's fetched last
	 * seq; in attention mode, or when that value is below 1, it is the largest seq in the pool.
	 * Example: a fetched last seq of 120 pulls from 121. Nothing is pulled when the start is 1 or
	 * below.
	 */
	private void loadNewerPageFromDb(ChatMessage newPageMsg, ObservableEmitter<List<ChatMessage>> e) {
		Log.w(TAG, "we set is loading is true");
		setIsLoading(true);
		List<ChatMessage> messages = null;
		if (newPageMsg != null) {
			Log.debug(TAG, "readNewerPageMessageFromDB:" + chatId
					+ ",seq:" + newPageMsg.getmSeqNO());
			messages = readNewerPageMessageFromDB(chatId, newPageMsg.getTimestamp());
		}
		int total = messages != null ? messages.size() : 0;
		//load from database
		if (total > 0) {
			e.onNext(messages);
			e.onComplete();
			Log.w(TAG, "load message count more than "
					+ "0 so return:" + total);
			return;
		}

		long startSeq;
		long lastSeq;
		AKSessionBean sessionInfo = this.sessionInfo;
		// Without session info only attention mode can go on, since its query uses the chat id.
		if (sessionInfo == null && !isAttentionMode()) {
			Log.w(TAG, "session info is null do not pull more message");
			e.onComplete();
			return;
		}
		//special attention
		if (!canPullFromServer()) {
			Log.w(TAG, "do not pull newer message from server for some reason");
			e.onComplete();
			return;
		}
		if (sessionInfo != null
				&& !isAttentionMode())
			startSeq = sessionInfo.getFetchedLastSeqNo();
		else
			startSeq = -1;
		// Attention mode, or no fetched last seq, falls back to the biggest seq held in the pool.
		if (startSeq < 1) {
			ChatMessage maxSeqNOMessage = messagePool.getBiggestSeqNOMessage();
			if (maxSeqNOMessage != null)
				startSeq = maxSeqNOMessage.getmSeqNO();
		}
		if (sessionInfo != null)
			lastSeq = sessionInfo.getLastMessageSeqNo();
		else
			lastSeq = 0;
		Log.i(TAG, "load from db:" + total + ",last seq NO:" + lastSeq
				+ ",seqNO:" + startSeq);
		if (startSeq > 1) {
			String sessionJid = null;
			if (sessionInfo != null)
				sessionJid = sessionInfo.getSessionId();
			else {

				sessionJid = StringUtils.getSessionIdByName(
						chatId, AppConfigManager.getInstance().getUsername());
			}
			if (isAttentionMode()){
				messages = MessageManager.getInstance().queryGroupAttentionMessage(chatId,
						startSeq + 1, 20);
			}else {
				messages = MessageManager.pullGroupChatMessage(sessionJid, startSeq + 1, 20);
				// In the newer loading scheme, an empty server answer calls fixLocalLastSeq with
				// the start seq.
				if (!AkeyChatUtils.useOldLoadMsg(chatType) && messages != null
						&& messages.isEmpty() && this.sessionInfo != null) {
					//fix some message seq could not be get.
					fixLocalLastSeq(startSeq);
				}
			}
			if (messages == null || messages.size() <= 0)
				Log.w(TAG, "load from sever nothing-newer page");
			else {
				// Results beyond 20 are cut to the first 20.
				if (messages.size() > 20)
					messages = messages.subList(0, 20);
				e.onNext(messages);
			}
		}
		// Every path completes, with at most one onNext.
		e.onComplete();
	}

	/**
	 * Same as the server part of loadNewerPageFromDb, but starting from the given seqNO. It reads
	 * nothing from the DB, makes no fixLocalLastSeq call, and leaves the loading flag to
	 * loadOneNewerPageFromServer.
	 */
	private void loadNewerPageFromServerSource(long seqNO, ObservableEmitter<List<ChatMessage>> e) {
		Log.w(TAG, "we set is loading is true");
		List<ChatMessage> messages;
		long startSeq;
		long lastSeq;
		AKSessionBean sessionInfo = this.sessionInfo;
		if (sessionInfo == null && !isAttentionMode()) {
			Log.w(TAG, "session info is null do not pull more message");
			e.onComplete();
			return;
		}
		//special attention
		if (!canPullFromServer()) {
			Log.w(TAG, "do not pull newer message from server for some reason");
			e.onComplete();
			return;
		}
		startSeq = seqNO;
		if (sessionInfo != null)
			lastSeq = sessionInfo.getLastMessageSeqNo();
		else
			lastSeq = 0;
		Log.i(TAG, "last seq NO:" + lastSeq
				+ ",seqNO:" + startSeq);
		if (startSeq > 1) {
			String sessionJid = null;
			if (sessionInfo != null)
				sessionJid = sessionInfo.getSessionId();
			else {

				sessionJid = StringUtils.getSessionIdByName(
						chatId, AppConfigManager.getInstance().getUsername());
			}
			if (isAttentionMode()){
				messages = MessageManager.getInstance().queryGroupAttentionMessage(chatId,
						startSeq + 1, 20);
			}else {
				messages = MessageManager.pullGroupChatMessage(sessionJid, startSeq + 1, 20);
			}
			if (messages == null || messages.size() <= 0)
				Log.w(TAG, "load from sever nothing-newer page");
			else {
				if (messages.size() > 20)
					messages = messages.subList(0, 20);
				e.onNext(messages);
			}
		}
		e.onComplete();
	}


	@Override
	public void loadOneOlderPage(ChatMessage oldMsg, ChatMessage seeToMsg, boolean canPullFromServer) {
		if (!AKeyManager.isSecurity()){
			Log.w(TAG, "not sec mode forbidden load msg");
			return;
		}
		if (topic != null){
			Log.w(TAG, "topic mode do not load older");
			return;
		}
		cancelPageLoader();
		oldPageLoader = new RxObserver() {
			@Override
			public void dispose() {
				super.dispose();
				finishLoading();
			}

			@Override
			public void onComplete() {
				Log.w(TAG, "load older page message complete");
				finishLoading();
			}

			@Override
			public void onError(Throwable e) {
				finishLoading();
				Log.w(TAG, "load older page message error");
				AkeyChatUtils.logException(e);
			}

			@Override
			public void onNext(Object o) {
				onNext((Object[])o);
			}

			public void onNext(Object[] page) {
				int offset = 0;
				int fp = 0;
				int pp = 0;
				int total = 0;
				List<ChatMessage> messages = (List<ChatMessage>)page[0];
				if (messages != null
						&& (total = messages.size()) > 0) {
					fp = chatView.getFirstVisibleItemPosition();
					offset = chatView.firstMessageItemFromTop();
					trimNewerItems();
					pp = prependMessages(messages);
					if (pp > 0) {
						pp = Math.min(
								chatItems.size(),fp + pp);
						chatView.positioningForAfterLoadOnePage(pp, offset);
					}
					// page[1] is true for server pages. Statuses are pulled here only for pages
					// read from the DB.
					if (!(Boolean) page[1]) {
						pullMessageStatusRange(messages.get(0).getmSeqNO(),
								messages.get(total - 1)
										.getmSeqNO());
					}
				} else {
					// An empty or missing page shows the cleared-history tip.
					loadClearHistoryTip();
					Log.w(TAG, "no more message in db for loading older");
				}
				// The jump to seeToMsg happens whether or not a page arrived.
				if (seeToMsg!= null) {
                    Log.i(TAG, "start jump to target message:" + seeToMsg.getUniqueId());
                    jumpToMessage(seeToMsg, false);
                }
			}
		};
		//load from db, then from server
		Observable.create(
				(ObservableEmitter<Object[]> e) ->
						loadOlderPageFromDbOrServer(oldMsg,canPullFromServer,e)
		).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(oldPageLoader);

	}

	/**
	 * Runs on io. Emits {messages, false} for a usable DB page or {pulled, true} for a server
	 * page, and emits nothing when no source applies.
	 */
	private void loadOlderPageFromDbOrServer(ChatMessage oldMsg, boolean canPullFromServer, ObservableEmitter<Object[]> e) {
		setIsLoading(true);
		List<ChatMessage> messages = null;
		if (oldMsg != null)
			messages = readOlderPageMessageFromDB(chatId, oldMsg.getTimestamp());
		int total = messages != null ? messages.size() : 0;
		boolean hasLostRange = isAllSeqInvalid(messages);
		// A DB page is used alone only when it is non-empty and not all of its seq numbers are
		// invalid. Otherwise the server path below is tried.
		if (total > 0 && !hasLostRange) {
			updateLostSeqWithMessage(messages, oldMsg);
			e.onNext(new Object[]{messages, false});
			e.onComplete();
			Log.w(TAG, "load messages from db do not load it from server:" + total);
			return;
		}
		AKSessionBean sessionInfo = this.sessionInfo;
		if (sessionInfo == null && !isAttentionMode()) {
			Log.w(TAG, "session info is null do not pull more older message");
			e.onComplete();
			return;
		}
		// The caller's flag can stop server pulls in normal mode, but not in attention mode.
		if (!canPullFromServer && !isAttentionMode()) {
			Log.w(TAG, "do not need load from sever");
			e.onComplete();
			return;
		}
		//special attention
		if (!canPullFromServer()) {
			Log.w(TAG, "do not pull older message from server for some reason");
			e.onComplete();
			return;
		}
		// firstSeq is the session's first known seq, and startSeq is where backward fetching
		// stopped. Without session info, firstSeq is 1. Attention mode and values below 1 fall
		// back to the smallest seq in the pool.
		long firstSeq;
		long startSeq;
		if (sessionInfo != null) {
			firstSeq = sessionInfo.getFirstMessageSeqNo();
			startSeq = sessionInfo.getFetchedFirstSeqNo();
			Log.i(TAG, "check fetched seq first:" + startSeq);
		} else {
			firstSeq = 1;
			startSeq = -1;
		}
		if (isAttentionMode())
			startSeq = -1;
		if (startSeq < 1) {
			ChatMessage minSeqNOMessage = messagePool.getSmallestSeqNOMessage();
			if (minSeqNOMessage != null)
				startSeq = minSeqNOMessage.getmSeqNO();
		}
		Log.i(TAG, "load from db count:" + total + ",first seq NO:" + firstSeq + ",seqNO:" + startSeq);
		// When the start claims the beginning was reached (equal to firstSeq, or 1), it is checked
		// against the smallest visible seq in the DB. If they differ, the session's fetched first
		// seq is corrected and saved, and startSeq moves there. With no visible message the
		// session's last seq is used, else 0.
		if (firstSeq == startSeq || startSeq == 1) {
			//correct the fetched first seq by the local visible messages
			ChatMessage minVisibleMessage = MessageManager.getMinSeqVisibleMessage(chatId);
			long localMinSeq;
			if (minVisibleMessage != null)
				localMinSeq = minVisibleMessage.getmSeqNO();
			else if (sessionInfo != null)
				localMinSeq = sessionInfo.getLastMessageSeqNo();
			else
				localMinSeq = 0;
			if (localMinSeq != startSeq) {
				Log.w(TAG, chatId + "local min seqNo " + localMinSeq + ",but session local first seqNo " + startSeq);
				if (sessionInfo != null) {
					sessionInfo.setFetchedFirstSeqNo(localMinSeq);
					SessionManager.getInstance().updateSessionFetchedInfoSync(localMinSeq,
							sessionInfo.getFetchedLastSeqNo(), chatId);
				}
				startSeq = localMinSeq;
			}
		}
		List<ChatMessage> pulled = null;
		// Pulls 20 messages going back from one before startSeq, only while startSeq is above
		// firstSeq. Example: start 101 pulls back from 100.
		if (startSeq > 0 && startSeq > firstSeq) {
			String sessionJid = null;
			if (sessionInfo != null)
				sessionJid = sessionInfo.getSessionId();
			else {

				sessionJid = StringUtils.getSessionIdByName(
						chatId, AppConfigManager.getInstance().getUsername());
			}
			if (!"attention".equals(blackboardSwitch)) {
				pulled = MessageManager.pullGroupChatMessage(sessionJid, startSeq - 1, -20);
			} else if (startSeq > 1) {
				pulled = MessageManager.getInstance().queryGroupAttentionMessage(chatId, startSeq - 1, -20);
			} else {
				Log.w(TAG, "load over do not load it again");
			}
		}
		if (pulled != null) {
			Log.i(TAG, "load older page from server:" + pulled.size());
			// An empty server answer records startSeq as the session's first seq. firstSeq then
			// equals the start, so later loads from this point pull nothing.
			if (pulled.size() == 0 && sessionInfo != null) {
				Log.i(TAG, "server pulledMsg size is 0,session first seq is " + sessionInfo.getFirstMessageSeqNo()
						+ ",session FetchedFirstSeqNo is " + startSeq + ",so change session first seq to "
						+ sessionInfo.getFetchedFirstSeqNo());
				sessionInfo.setFirstMessageSeqNo(startSeq);
				SessionManager.getInstance().updateSessionFirstSeqInfoSync(startSeq, chatId);
			}
			e.onNext(new Object[]{pulled, true});
		} else {
			Log.w(TAG, "load from server nothing-older page");
		}
		e.onComplete();
	}

	@Override
	public void loadOneOlderPageFromServer(long seqNO) {
		if (!AKeyManager.isSecurity()){
			Log.w(TAG, "not sec mode forbidden load msg");
			return;
		}
		if (topic != null){
			Log.w(TAG, "topic mode do not load older");
			return;
		}
		cancelPageLoader();
		oldPageLoader = new RxObserver() {
			@Override
			public void dispose() {
				super.dispose();
				finishLoading();
			}

			@Override
			public void onComplete() {
				Log.w(TAG, "load older page message complete");
				finishLoading();
			}

			@Override
			public void onError(Throwable e) {
				Log.w(TAG, "load older page message error");
				AkeyChatUtils.logException(e);
				finishLoading();
			}

			@Override
			public void onNext(Object o) {
				onNext((Object[])o);
			}

			public void onNext(Object[] page) {
				int offset;
				int fp;
				int count;
                Object item;
				List<ChatMessage> messages = (List<ChatMessage>)page[0];
				if (messages != null
						&& messages.size() > 0) {

					offset = chatView.firstMessageItemFromTop();
					fp = chatView.getFirstVisibleItemPosition();
					// The first visible item is remembered only for positions above 0 and inside
					// the list.
					if (fp > 0 && chatItems != null && fp < chatItems.size())
						item = chatItems.get(fp);
					else
						item = null;
					count = insertOlderMessages(messages);
					//select "count +messages.size() - 1" to see the scrolling effect
					//select "count" to see the continuous effect
					if (item != null) {
						int i = chatItems.indexOf(item);
						Log.i(TAG,"firstVisibleItemPosition is " + fp + ",scrollIndex is " + count + ", i is " +i);
						// If the remembered item now sits past the insert count, the target
						// becomes one before it; otherwise the insert count is kept. Examples:
						// count 20 with the item at 21 gives 20; count 20 with the item at 5 stays
						// 20; an item not found (-1) keeps the count.
						count = count < i ? i - 1:count;
					}
					chatView.positioningForAfterLoadOnePage(count, offset);
					if (!(Boolean) page[1]) {
						pullMessageStatusRange(messages.get(0).getmSeqNO(),
								messages.get(messages.size() - 1)
										.getmSeqNO());
					}
				} else {
					Log.w(TAG, "no more message in db for loading older");
				}
			}
		};

		setIsLoading(true);
		chatView.getPullRefreshLayout().setRefreshing(true);
		chatView.getRecyclerView().setLayoutFrozen(true);
		Observable.create(
				(ObservableEmitter<Object[]> e) ->
						 loadOlderPageFromServerSource( seqNO, e)
		).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(oldPageLoader);

	}


	/**
	 * Unlike the DB-or-server path, the pull starts at seqNO itself rather than one before it. In
	 * attention mode or without session info, seqNO is ignored and the smallest pooled seq is
	 * used.
	 */
	private void loadOlderPageFromServerSource(long seqNO, ObservableEmitter<Object[]> e) {
		List<ChatMessage> messages;
		long startSeq;
		AKSessionBean sessionInfo = this.sessionInfo;
		if (sessionInfo == null && !isAttentionMode()) {
			Log.w(TAG, "session info is null do not pull more older message");
			e.onComplete();
			return;
		}
		//special attention
		if (!canPullFromServer()) {
			Log.w(TAG, "do not pull older message from server for some reason");
			e.onComplete();
			return;
		}
		if (sessionInfo != null) {
			startSeq = seqNO;
			Log.i(TAG, "check fetched seq first:" + startSeq);
		} else
			startSeq = -1;
		if (isAttentionMode())
			startSeq = -1;
		if (startSeq < 1) {
			ChatMessage minSeqNOMessage = messagePool.getSmallestSeqNOMessage();
			if (minSeqNOMessage != null)
				startSeq = minSeqNOMessage.getmSeqNO();
		}
		if (startSeq > 0) {
			String sessionJid = null;
			if (sessionInfo != null)
				sessionJid = sessionInfo.getSessionId();
			else {

				sessionJid = StringUtils.getSessionIdByName(
						chatId, AppConfigManager.getInstance().getUsername());
			}
			Log.i(TAG, "loadOneOlderPageFromServer startSeq: " + startSeq);
			if ("attention".equals(blackboardSwitch)) {
				// The attention query runs only for a start above 1.
				if (startSeq > 1)
					messages = MessageManager.getInstance().queryGroupAttentionMessage(chatId, startSeq, -20);
				else {
					Log.w(TAG, "load over do not load it again");
					messages = null;
				}
			} else {
				messages = MessageManager.pullGroupChatMessage(sessionJid, startSeq, -20);
			}

		} else
			messages = null;
		// A non-null empty list is still emitted as a server page.
		if (messages == null)
			Log.w(TAG, "load from server nothing-older page");
		else {
			Log.i(TAG, "load older page from server:" + messages.size());
			e.onNext(new Object[]{messages, true});
		}
		e.onComplete();
	}
	/**
	 * 修改注意消息UI界面
	 * @param msgSeqNo 被修改的消息SeqNo
	 * @param withOfMsg 被修改消息的jid
	 * @param modifyToNormal true为取消标注,false为标注
	 */
	public void modifyAttentionMsg(long msgSeqNo, String withOfMsg, boolean modifyToNormal) {
		// The at-hint is refreshed first, including reference messages. When a message is marked
		// in attention mode, it is loaded from the DB and added to the view. Otherwise the first
		// list item with the same seq and chat is updated: in attention mode a cleared message is
		// removed, and in normal mode that row is redrawn.
		if (chatItems == null) {
			Log.w(TAG, "items is null do not update msg(att):" + msgSeqNo);
			return;
		}
		Log.i("TOP MESSAGE", "b modify");
		checkAtMessage(true);

		if (!modifyToNormal && isAttentionMode()){
			MessageManager.getInstance().queryMessageFromDBByWithAndSeq(withOfMsg, msgSeqNo)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new RxObserver() {
						@Override public void onNext(Object o) {
							onNext((ChatMessage) o);
						}

						public void onNext(ChatMessage msg) {
							addOneMessageIntoChatView(msg);
						}
					});
		}else {
			ChatMessage chatMessage;
			int size = chatItems.size();
			Object value;
			for (int i = 0; i < size; i++) {
				value = ((ChatMessageItem) chatItems.get(i)).getValue();
				if (!(value instanceof ChatMessage))
					continue;
				chatMessage = (ChatMessage) value;
				if (chatMessage.getmSeqNO() == msgSeqNo
						&& chatMessage.getWith().equals(withOfMsg)) {
					if (modifyToNormal)
						chatMessage.setmAttention(StringHelper.getEmptyString());
					else
						chatMessage.setmAttention("attention");

					if (isAttentionMode()) {
						if (modifyToNormal) {
							removeMessage(chatMessage);
						}
					} else {
						atMessageView.updateUIAttentionAfterModifiedIt(i);
					}
					break;
				}
			}

		}
	}


	/**
	 * True only when a group is set and security mode is on.
	 */
	@Override public boolean needShowEncryption() {
		return group != null ? AKeyManager.isSecurity() : false;
	}

	@Override
	public List<ChatMessage> readNewerPageMessageFromDB(String withName, String timestamp) {
		String ownwid = onlyWatchSomebody;
		String bbswit = blackboardSwitch;
		if (isAttentionMode())
			return null;
		JSONArray attenList = "spec_attn_on".equals(specialAttentionSwitch) ? group.getmAttentionList() : null;
		List<ChatMessage> msgList = MessageManager.getInstance().queryGroupMessageList(withName,timestamp,20,bbswit,ownwid,attenList);
		if (msgList == null || msgList.size() == 0){
			Log.w(TAG, "has no more message-in-read-new");
		}
		return msgList;
	}

	@Override
	public boolean sessionInfoIsNullAllowPullMsg() {
		return isAttentionMode() || super.sessionInfoIsNullAllowPullMsg();
	}

    @Override
    public void removeMessage(ChatMessage msg) {
        super.removeMessage(msg);
        TopMessageManager.INSTANCE.remove(msg.getWith(), Arrays.asList(msg.getmSeqNO()));
        checkAtMessage(false);
    }

	@Override
	public List<ChatMessage> readOlderPageMessageFromDB(String withName, String timestamp) {
		String onwerwith = this.onlyWatchSomebody;
		String bbSwitch = this.blackboardSwitch;
		if (isAttentionMode())
			return null;
		JSONArray attentionList = "spec_attn_on".equals(specialAttentionSwitch)
				? group.getmAttentionList() : null;

		List<ChatMessage> msgs = new ArrayList<>();
		getNormalSeqMsgsFromDB(withName,timestamp,msgs,bbSwitch,onwerwith ,attentionList);
		return msgs;

	}

	/**
	 * These setters only store values. They take effect at the next load, display check or refresh
	 * event, and items already shown are not filtered again.
	 */
	public void setOnlyWatchSomebody(String uname) {
		this.onlyWatchSomebody = uname;
	}

	public void setmBlackboardSwitch(String currentSwitch) {
		this.blackboardSwitch = currentSwitch;
	}

	public void setmSpecialAttentionSwitch(String special_attention){
		this.specialAttentionSwitch = special_attention;
	}


	/**
	 * Lost-seq checks are skipped under any of the three filters, since those lists leave messages
	 * out on purpose.
	 */
	@Override protected boolean skipLostSeqCheck() {
		if ("spec_attn_on".equals(specialAttentionSwitch)) {
			Log.i(TAG, "ignoreLostMsgSeqRange when in SPECIAL_ATTENTION_ON");
			return true;
		} else if (!TextUtils.isEmpty(onlyWatchSomebody)) {
			Log.w(TAG, "ignoreLostMsgSeqRange when only watch some guys");
			return true;
		} else if (isAttentionMode()){
			Log.i(TAG, "ignoreLostMsgSeqRange when in blackBoardMode");
			return true;
		}
		return false;
	}

	/**
	 * Gives the start passed to the first DB query; it is 0 unless the newer loading scheme is on
	 * and jumpLastMsg is set. When the read server seq equals the last seq, the start is the read
	 * local message time, but it stays 1 when the first seq equals the read local seq. Otherwise a
	 * positive read seq maps to the timestamp of the closest stored message. Any exception leaves
	 * 0.
	 */
	private Long getReadStartSeq(boolean jumpLastMsg) {
		Log.i(TAG, "test bonchat thread :" + Thread.currentThread().getName() + "," + Thread.currentThread().getId());
		long readStart = 0;
		if (!AkeyChatUtils.useOldLoadMsg(chatType) && jumpLastMsg) {
			AKSessionBean sessionInfo = this.sessionInfo;
			if (sessionInfo != null) {
				try {
					long readServerSeq = sessionInfo.getReadServerSeq();
					long lastSeq = this.sessionInfo.getLastMessageSeqNo();
					long start = 1;
					if (readServerSeq == lastSeq) {
						long readLocalMsgTime = this.sessionInfo.getReadLocalMsgTime();
						if (this.sessionInfo.getFirstMessageSeqNo() != this.sessionInfo.getReadLocalSeq())
							start = readLocalMsgTime;
					} else if (readServerSeq > 0) {
						IMMessage closest = MessageManager.getInstance().findClosestMessageWithSeq(chatId, readServerSeq);
						if (closest != null)
							start = Long.parseLong(closest.getTimestamp());
					}
					readStart = start;
				} catch (Exception e) {
				}
			}
		}
		return readStart;
	}

	/**
	 * Thin wrapper that queries up to count group messages from startSeqNo with the given filters.
	 */
	private ObservableSource<List<ChatMessage>> queryGroupMessagesRx(int count, String blackBoardMode,
			String isOnlyWatchSomebody, JSONArray attenList, Long startSeqNo) {
		Log.i(TAG, "test bonchat thread 1:" + Thread.currentThread().getName() + "," + Thread.currentThread().getId());
		return MessageManager.getInstance().queryGroupMessageListWithRx(chatId, startSeqNo, count, blackBoardMode,
				isOnlyWatchSomebody, attenList);
	}

	/**
	 * Returns the observable unchanged and ignores o, so it can serve as a flatMap function.
	 */
	private static Observable<List<ChatMessage>> createAndReturnObservable(Observable<List<ChatMessage>> observable, Object o) {
		return observable;
	}

	/**
	 * Main thread. Records the time to the first UI apply in times[1], replaces all list items
	 * with the loaded list, and hands the items to the adapter.
	 */
	private List<ChatMessage> applyDbMessages(long[] times, long start, boolean jumpLastMsg, List<ChatMessage> list) {
		times[1] = System.currentTimeMillis() - start;
		Log.i(TAG, "check thread-msg-from-db-map:" + Thread.currentThread().getName());
		if (chatItems == null)
			chatItems = new ArrayList<>();
		else
			chatItems.clear();
		addMessages(list, jumpLastMsg);
		chatView.inflateAdapter(chatItems);
		return list;
	}

	private static List<ChatMessage> handleRedPacketStatus(List<ChatMessage> list) {
		return RedPacketMessageManager.newInstance().handleRedPacketMessageStatus(list);
	}

	/**
	 * In topic mode the list passes through unchanged; otherwise message statuses are handled and
	 * the reference map is rebuilt.
	 */
	private List<ChatMessage> handleMessageStatusAndSync(List<ChatMessage> list) {
		if (topic != null)
			return list;
		handleMessageStatusAfterLoadDB(list);
		initRefMsgMap();
		return list;
	}

	private ObservableSource<List<ChatMessage>> createServerPullSource(boolean jumpLastMsg, List<ChatMessage> list) {
		return Observable.create(e -> loadInitialMessagesFromServer(list, jumpLastMsg, e));
	}

	/**
	 * Decides whether the initial load needs a server pull. Each path emits one list and
	 * completes, and an empty list means there is nothing new to add. Topic mode and a non-empty
	 * DB result emit empty, and attention mode passes the DB list through.
	 */
	private void loadInitialMessagesFromServer(List<ChatMessage> list, boolean jumpLastMsg,
			ObservableEmitter<List<ChatMessage>> e) {
		Log.i(TAG, "check thread-msg-pull-msg-from-server:" + Thread.currentThread().getName());
		if (topic != null) {
			e.onNext(new ArrayList<>());
			e.onComplete();
			return;
		}
		if (isAttentionMode()) {
			e.onNext(list);
			e.onComplete();
			return;
		}
		int loaded = list == null ? 0 : list.size();
		if (loaded > 0) {
			Log.w(TAG, "load count more than 0 do not load it again:" + loaded);
			e.onNext(new ArrayList<>());
			e.onComplete();
			return;
		}
		AKSessionBean sessionInfo = this.sessionInfo;
		if (sessionInfo == null && !"attention".equals(blackboardSwitch)) {
			Log.w(TAG, "session is null can not load more message");
			e.onNext(new ArrayList<>());
			e.onComplete();
			return;
		}
		Log.i(TAG, "session ,original seqNO:" + 0L);
		//special attention
		if (!canPullFromServer()) {
			Log.w(TAG, "do not pull more message from server for some reason");
			e.onNext(new ArrayList<>());
			e.onComplete();
			return;
		}
		String sessionJid;
		long readServerSeq;
		int unread;
		long lastSeq;
		long fetchedLastSeq;
		if (sessionInfo != null) {
			sessionJid = sessionInfo.getSessionId();
			fetchedLastSeq = sessionInfo.getFetchedLastSeqNo();
			lastSeq = sessionInfo.getLastMessageSeqNo();
			readServerSeq = sessionInfo.getReadServerSeq();
			unread = sessionInfo.getUnread();
		} else {
			sessionJid = StringUtils.getSessionIdByName(
					chatId, AppConfigManager.getInstance().getUsername());
			lastSeq = -1;
			fetchedLastSeq = 0;
			readServerSeq = 0;
			unread = 0;
		}
		// A fetched last seq below 1 falls back to the largest seq in the pool.
		if (fetchedLastSeq < 1) {
			ChatMessage maxSeqNOMessage = messagePool.getBiggestSeqNOMessage();
			if (maxSeqNOMessage != null)
				fetchedLastSeq = maxSeqNOMessage.getmSeqNO();
		}
		List<ChatMessage> pulled = null;
		if (AkeyChatUtils.useOldLoadMsg(chatType)) {
			Log.i(TAG, "load message from db,last-local-seq:" + fetchedLastSeq + ",last-server-seq:" + lastSeq);
			// When the local and server last seqs agree, the largest visible seq is compared with
			// them, and a mismatch is only logged.
			if (fetchedLastSeq == lastSeq) {
				long localMaxSeq = 0;
				ChatMessage maxVisibleMessage = MessageManager.getMaxmiumSeqVisibleMessage(chatId);
				if (maxVisibleMessage != null)
					localMaxSeq = maxVisibleMessage.getmSeqNO();
				if (localMaxSeq != fetchedLastSeq)
					Log.w(TAG, chatId + " local max seqNo " + localMaxSeq + ",but session local last seqNo " + fetchedLastSeq);
			}
			// Old scheme: starts 20 past the server's last seq and pulls 40 backwards; example:
			// last 500 starts at 520. When the server's last seq is below the local fetched seq,
			// it pulls 20 forward from just after the local one.
			long startSeq = lastSeq + 20;
			if (fetchedLastSeq < startSeq) {
				// A session that is already being preloaded is left to that task and only an empty
				// list is emitted. Otherwise its preload task is removed before pulling.
				if (!"attention".equals(blackboardSwitch) && MessageManager.isPreloadSessionMessage(sessionJid)) {
					e.onNext(new ArrayList<>());
					e.onComplete();
					return;
				}
				MessageManager.removePreloadTask(sessionJid);
				pulled = MessageManager.pullGroupChatMessage(sessionJid, startSeq, -40L);
			} else if (lastSeq < fetchedLastSeq) {
				Log.w(TAG, "last server seq less than last local:" + lastSeq + "," + fetchedLastSeq);
				pulled = MessageManager.pullGroupChatMessage(this.sessionInfo.getSessionId(), fetchedLastSeq + 1, 20L);
			} else {
				Log.w(TAG, "should not be here");
			}
		} else {
			Log.i(TAG, "load msg from db empty,try to server,lastServerSeqNO:" + lastSeq + ",unRead:" + unread
					+ ",readServerSeq:" + readServerSeq);
			// Newer scheme: pulls only when the server's last seq is positive, using the unread
			// count and the read seq.
			if (lastSeq > 0) {
				if (!"attention".equals(blackboardSwitch) && MessageManager.isPreloadSessionMessage(sessionJid)) {
					Log.i(TAG, "isFetching ,drop try,just wait");
					e.onNext(new ArrayList<>());
					e.onComplete();
					return;
				}
				MessageManager.removePreloadTask(sessionJid);
				pulled = pullMessagesFromServer(lastSeq, unread, readServerSeq, true);
			}
		}
		// On the first successful pull an empty list is emitted and a full DB reload starts,
		// jumping to the read position only in the newer scheme. Later pulls hand their messages
		// on.
		if (pulled != null) {
			if (firstLoad) {
				//reload from database once the first pull has stored the messages
				firstLoad = false;
				e.onNext(new ArrayList<>());
				e.onComplete();
				loadMessageFromDatabase(true, !AkeyChatUtils.useOldLoadMsg(chatType) && jumpLastMsg);
			} else {
				e.onNext(pulled);
				e.onComplete();
			}
			return;
		}
		Log.w(TAG, "nothing message will add into message pool");
		e.onNext(new ArrayList<>());
		e.onComplete();
	}

	/**
	 * Main thread. In the old scheme, scrolls to the newest pooled message if the last item is not
	 * fully visible. Server messages are then appended. When items were already shown and some
	 * were added, a history hint goes at the boundary; example: 30 shown plus 10 added puts it at
	 * index 30. It then scrolls to the last item and pulls statuses.
	 */
	private List<ChatMessage> handleLoadedMessages(List<ChatMessage> list) {
		if (!chatView.checkIsLastItemCompleteVisible()) {
			IMMessage newestMessage = messagePool.getNewestMessage();
			if (newestMessage != null) {
				if (AkeyChatUtils.useOldLoadMsg(chatType))
					jumpToMessage(newestMessage.getUniqueId());
			} else {
				Log.w(TAG, "msg is null do not position to it");
			}
		}
		if (topic != null)
			return list;
		Log.i(TAG, "check thread-msg-pull-over:" + Thread.currentThread().getName());
		if (list != null && list.size() != 0) {
			int originalCount = chatItems.size();
			int loadCount = list.size();
			Log.i(TAG, "we load message count:" + loadCount + "original count:" + originalCount);
			int added = addNewestMessages(list);
			if (originalCount > 0 && added > 0) {
				chatItems.add(originalCount, createHistoryMessageHint());
				chatView.notifyDataChanged();
			}
			if (originalCount == 0)
				chatView.positioningMessageListView(chatItems.size() - 1, false, 0);
			else
				chatView.positioningMessageListView(chatItems.size() - 1, false, 0);
			pullMessageStatusRange(list.get(0).getmSeqNO(), list.get(list.size() - 1).getmSeqNO());
			Log.i(TAG, "original message count is :" + originalCount);
			return list;
		}
		Log.w(TAG, "list is null");
		return list;
	}

	/**
	 * Runs the host activity's pending transform once while allowLoad is set, then clears the
	 * flag.
	 */
	private List<ChatMessage> transformPendingMessages(List<ChatMessage> list) {
		Log.i(TAG, "check thread-transmit-msg:" + Thread.currentThread().getName() + allowLoad);
		if (allowLoad) {
			((BaseChatActivity) context).maybeTransformMessage();
			allowLoad = false;
		}
		return list;
	}

	/**
	 * On io, refreshes the at-hint, takes and clears the pending jump uid, then blocks the thread
	 * for 1200 ms before emitting that uid, if any, and completing.
	 */
	private ObservableSource<String> loadTopMessageAfterDelay(List<ChatMessage> list) {
		Log.i("TOP MESSAGE", "b load");
		checkAtMessage(true);
		String jumpUid = this.currentUid;
		this.currentUid = null;
		try {
			Thread.sleep(1200L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return Observable.create(e -> {
			if (jumpUid != null)
				e.onNext(jumpUid);
			e.onComplete();
		});
	}


	@Override
	public void loadMessageFromDatabase(final boolean enablePullAction, boolean jumpLastMsg) {
		long count;
		AKApplication.clearAllNotices();
		if (!AKeyManager.isSecurity()) {
			Log.w(TAG, "not security mode");
			clearItems();
			return;
		}
		messagePool.clear();

		// The filters are copied into locals, so the DB query uses the values present when the
		// load starts.
		final String isOnlyWatchSomebody = onlyWatchSomebody;
		final String blackBoardMode = blackboardSwitch;
		JSONArray attenList = "spec_attn_on".equals
				(specialAttentionSwitch) ? group.getmAttentionList() : null;

		// Milliseconds from start: times[0] for the session sync (only with jumpLastMsg), times[1]
		// up to the first UI apply, and times[2] for the whole load.
		final long[] times = {0,0,0};
		final long start = System.currentTimeMillis();
		Observable<List<ChatMessage>> dbObservable;
		if (topic == null) {
			AKSessionBean session = SessionManager.getInstance().getAKSession(chatId);
			if ("attention".equals(blackBoardMode)) {
				if (session != null)
					count = session.getLastMessageSeqNo();
				else {
					count = 0;
					Log.w(TAG, "akb is null load attention msg ");
				}
				dbObservable = MessageManager.getInstance().queryGroupAttentionMessageWithRX(chatId,
						count, -20);
			} else {
				dbObservable = Observable.fromCallable(
						() -> getReadStartSeq(jumpLastMsg)).flatMap(
						startSeqNo -> queryGroupMessagesRx(100, blackBoardMode,
								isOnlyWatchSomebody, attenList, startSeqNo));
			}
		} else {
			dbObservable = MessageManager.getInstance().queryTopicListWithRx(chatId, topic.topic);
		}
		// With jumpLastMsg, syncSessionFetchedSeq runs first on the subscribe thread. Its errors
		// are logged and the DB query still runs.
		if (jumpLastMsg){
			final Observable<List<ChatMessage>> sourceObservable = dbObservable;
			dbObservable = Observable.just("").map(
				value -> {
					try {
						syncSessionFetchedSeq();
					} catch (Exception e) {
						AkeyChatUtils.logException(e);
					}
					times[0] = System.currentTimeMillis() - start;
					return value;
				})
				.flatMap(o -> createAndReturnObservable(sourceObservable, o));
		}
		dbObservable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())//show in ui
				.map(list -> applyDbMessages(times,start,jumpLastMsg,list))//update adapter
                .observeOn(Schedulers.io())
                .map(list -> handleRedPacketStatus(list))
                .observeOn(Schedulers.io())
                .map(list -> (List<ChatMessage>) updateLostMsgSeq(list)).map(list ->
				handleMessageStatusAndSync(list))
				.flatMap(list -> createServerPullSource(jumpLastMsg, list))
				.observeOn(AndroidSchedulers.mainThread())//show in ui
				.map(list -> handleLoadedMessages(list))
				.map(list -> transformPendingMessages(list))
				.observeOn(Schedulers.io())
				.flatMap(list -> loadTopMessageAfterDelay(list))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RxObserver() {
					@Override
					public void onComplete() {
						setIsLoading(false);
						Log.i(TAG, "load msg observable completed");
						// Fewer than 20 pooled messages shows the cleared-history tip.
						if (messagePool.size() < 20) {
							loadClearHistoryTip();
						}
						notifyLoadMsgComplete(true);
						times[2] = System.currentTimeMillis() - start;
						// A load over 3000 ms is reported to the checkpoint log with the three
						// timings, the chat and the jump flag. The error path reports the same
						// way.
						if (times[2] > 3000){
							AKCCheckPoint.aliyunLog(new HashMap<String,String>(){{

								put("t","10006");
								put("time0",""+times[0]);
								put("time1",""+times[1]);
								put("time2",""+times[2]);
								put("with",""+chatId);
								put("first",""+jumpLastMsg);
							}}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
						}

					}

					@Override
					public void onError(Throwable e) {
						AkeyChatUtils.logException(e);
						setIsLoading(false);
						notifyLoadMsgComplete(false);
						times[2] = System.currentTimeMillis() - start;
						if (times[2] > 3000){
							AKCCheckPoint.aliyunLog(new HashMap<String,String>(){{

								put("t","10006");
								put("time0",""+times[0]);
								put("time1",""+times[1]);
								put("time2",""+times[2]);
								put("with",""+chatId);
								put("first",""+jumpLastMsg);
							}}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
						}
					}

					@Override
					public void onNext(Object o) {
						onNext((String) o);
					}

					// Called only when a jump uid was pending; it ends loading and jumps to that
					// message.
					public void onNext(String mUniqueID) {
						setIsLoading(false);
                        Log.i(TAG, "check thread-jump-to-msg:" + Thread.currentThread().getName() + ",pUid:" + mUniqueID);
                        jumpToMessage(mUniqueID);
					}
				});
	}


}
