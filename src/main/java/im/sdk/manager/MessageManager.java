package im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.StringResources;
import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.AppAction;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.newtransform.AKCForwardModel;
import ak.im.uitls.newtransform.NewTransformData$AKCForwardContentType;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.AttentionPresenceExtension;
import app.smack.GroupAttentionMessageGetIQ;
import ak.view.AKeyDialog;
import app.worker.MessageReliabilityManager;
import app.worker.TaskWorker;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import androidx.collection.LongSparseArray;
import codec.StringHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.b_2;
import event.AttentionMessageEvent;
import app.event.OpResultHolder;
import app.event.SessionChangedEvent;
import app.forward.ForwardCreator;
import app.forward.ForwardData;
import app.forward.ResultCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 消息相关的管理类，通过此对应和im_msg_his表进行交互
 */

public class MessageManager {
    private static Disposable pollDisposable;
    private static LongSparseArray seqNoSparseArray;
    private static PriorityBlockingQueue preloadQueue;
    private static Disposable flushDisposable;
    private static Map sessionStateMap;
    private static volatile Map pendingStateMap;
    private static Map fetchingSessions = new ConcurrentHashMap<>();
    private static int pollCount = 0;
    private static TaskWorker xmppSender = null;
    private static TaskWorker xmppRecver = null;
    private static MessageReliabilityManager reliabilityManager = null;
    private static Map lastPullSeqNoMap = new HashMap<>();
    private static volatile HashMap pendingMessageMap = new HashMap<>();
    private static ForwardCreator remindManager = new ForwardCreator();
    private Disposable batchTimerDisposable;
    private Context context;
    private HashMap classifyItems;
    private HashMap articles;
    private HashMap ccCache;
    private Map messageMap;
    private ConcurrentHashMap concurrentMessageMap;
    private ConcurrentMap sessionMap;
    private List pendingList;
    private transient HashMap msgTimestamps;
    private DataBaseHelper dbHelper = null;
    private List cachedList = null;
    ConcurrentHashMap mainCache = new ConcurrentHashMap<>();
    HashSet ignoreListForCheck = new HashSet<>();
    private boolean initialized = false;
    private ArrayList messageBuffer = new ArrayList<>();
    private JSONObject configJson = null;
    private HashMap topicCache = new HashMap<>();
    private HashMap statusCache = new HashMap<>();
    private HashMap extraCache = new HashMap<>();
    HashMap sharedCache = new HashMap<>();
    private HashSet handledIds = new HashSet<>();
    private Set concurrentIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private boolean initialized2;
    private TaskWorker dbWorker;

    private void deleteMessagesByWith(String with) {
        deleteByCondition("im_msg_his", "with=?", new String[]{with});
    }

    private static String readReadStatus(Cursor cursor, int position) {
        return cursor.getString(cursor.getColumnIndex("readStatus"));
    }

    /**
     * Returns visible text messages of one chat whose content contains txt and in which a topic
     * can be found, oldest first. Returns null for an empty chatid or if the query throws.
     */
    private List queryTextMessagesByWith(String chatid, String txt) {
        StringBuilder sb = new StringBuilder();
        List list = null;
        try {
            if (StringUtils.empty(chatid))
                return null;
            sb.append("SELECT * FROM ").append("im_msg_his");
            sb.append(" WHERE ").append("with").append(" =? ");
            sb.append(" AND status!=\"hide\" ");
            sb.append(" AND type=\"text\" ");
            // txt is wrapped in % for a substring match. Any % or _ inside txt also acts as a LIKE
            // wildcard.
            sb.append(" AND content LIKE ?");
            sb.append(" ORDER BY timestamp ASC");
            Log.i("MessageManager", "query message sql:" + sb.toString());
            list = queryForList(getChatMessageRowMapper(), sb.toString(), new String[]{chatid, "%" + txt + "%"});
            if (list != null) {
                // 只保留包含话题的消息
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ChatMessage cm = (ChatMessage) it.next();
                    AKTopic ak = AKTopic.findTopic(cm.getContent());
                    if (ak == null) {
                        it.remove();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("MessageManager", "query message list excp");
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Applies an attention mark or cancel to each listed seq number in a group chat. It returns
     * value unchanged, except that an empty session id or seq list returns 0.
     */
    private Number handleAttentionPresence(AttentionPresenceExtension presence, Long value) {
        Akeychat.AttentionMessageManagementPresence presenceProtoData = presence.getPresenceProtoData();
        if (presenceProtoData != null) {
            String sessionId = presenceProtoData.getSessionId();
            List<Long> seqNosList = presenceProtoData.getSeqNosList();
            if (TextUtils.isEmpty(sessionId) || seqNosList == null || seqNosList.size() == 0) {
                Log.w("MessageManager", "empty data handle modify presence over");
                return 0;
            }
            // The group name is taken from the part of the session id after the first "_". With no
            // "_", indexOf gives -1 and the whole id is used.
            String groupName = StringUtils.getGroupNameBySimpleName(sessionId.substring(sessionId.indexOf("_") + 1));
            boolean cancel = presenceProtoData.getCancel();
            for (Long seqNo : seqNosList) {
                ContentValues values = new ContentValues();
                // Cancelling clears the flag with an empty string. Marking also resets the message
                // to unread so that it counts again.
                values.put("attention_msg", cancel ? "" : "attention");
                if (!cancel) {
                    values.put("readStatus", "unread");
                }
                update("im_msg_his", values, "seq_no =? AND with =? ",
                        new String[]{Long.toString(seqNo.longValue()), groupName});
                EventBusHelper.sendEvent(new AttentionMessageEvent(groupName, seqNo, cancel));
                ChatMessage message = getOneMsgByWithAndSeqNo(groupName, seqNo);
                // The session unread count is raised only for a new mark on a message found
                // locally. Cancelling never lowers it.
                if (!cancel && message != null) {
                    Log.d("MessageManager", "translate msg:" + message.toString());
                    SessionManager.getInstance()
                            .updateSessionUnreadCountByDefaultAddCome(message, "translate_atten_msg");
                    EventBusHelper.sendEvent(new SessionChangedEvent(groupName));
                }
            }
        }
        return value;
    }

    /**
     * The first poll fires at once and then every two seconds on the io scheduler. pollCount
     * starts again from zero on each start.
     */
    private static void startPollTimer() {
        pollCount = 0;
        pollDisposable = Observable.interval(0L, 2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(time -> pollOfflineMessage(time));
    }

    /**
     * With regenerate, a new file message is built from the attachment's source URI. Without it,
     * the existing message is transformed. The message must have an attachment either way.
     */
    private ChatMessage generateFileMessageForForward(ChatMessage message, String with, String chatType, boolean regenerate, boolean fromForward) {
        ChatMessage source;
        if (regenerate) {
            source = null;
        } else {
            source = message;
        }
        String destroy = message.getDestroy();
        boolean isDirectory = "directory".equals(message.getAKeyType());
        String srcUri = message.getAttachment().getSrcUri();
        return source != null ? getInstance().generateOneFileMessageForTransform(with, chatType, destroy, "", source)
                : getInstance()
                .generateOneFileMessage(ImageUtil.isImageFile(message.getAttachment()), srcUri, with, chatType, destroy, "", null,
                isDirectory, fromForward);
    }

    private static void ignoreResult(Number number) {}

    /**
     * At most one pending timer exists, so calls within the same 500 ms window lead to a single
     * handleBatchTimer run.
     */
    private void scheduleBatchTimer() {
        Disposable current = batchTimerDisposable;
        if (current == null || current.isDisposed()) {
            batchTimerDisposable = Observable.timer(500L, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribe(time -> handleBatchTimer(time), Throwable::printStackTrace);
        }
    }

    /**
     * Topics are unique by the pair (tp, with). An existing pair is updated and a new one is
     * inserted.
     */
    private void saveOrUpdateTopic(AKTopic topic, Long value) {
        String[] fields = {"tp", "with"};
        String[] values = {topic.topic, topic.with};
        if (getDbHelper().isExistsByFields("topics", fields, values)) {
            updateTopic(topic);
        } else {
            insertTopic(topic);
        }
    }

    private void putMdlpInfo(String mdlpKey, ChatMessage msg) {
        DLPManager.Companion.getInstance().getMDLPInfoMap().put(mdlpKey, DLPManager.getMsgDLPDetailsWrapper(msg));
    }

    /**
     * Turns the given message, in place, into a new outgoing one. It clears the id, seq number,
     * device and attention, and gives it a fresh unique id and the current corrected time, so it
     * is stored and sent as a separate message.
     */
    private ChatMessage resetMessageForForward(ChatMessage message, String with, String chatType) {
        message.setId(null);
        message.setDir("send_message");
        message.setWith(with);
        message.setFromHD(null);
        message.setChatType(chatType);
        message.setmSeqNO(0L);
        long rightTime = TimeUtils.getRightTime();
        message.setTime(TimeUtils.getDate(rightTime));
        message.setTimestamp(rightTime + StringHelper.getEmptyString());
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setmAttention(StringHelper.getEmptyString());
        message.setUniqueId(StringUtils.genMessageUniqueId());
        return message;
    }

    /**
     * The database update always runs. The error broadcast and the last-active time need an
     * application context and are skipped without one.
     */
    private static void handleMessageSendResult(String state, ChatMessage message, OpResultHolder result) {
        // Only the "unstable" state goes through the unstable-message update, and every other
        // state uses the normal update.
        if ("unstable".equals(state)) {
            MessageSendManager.getIntance().updateUnStableIMMessage(message);
        } else {
            getInstance().updateIMMessage(message);
        }
        Context cx = AppContextHolder.get();
        if (cx == null) {
            return;
        }
        if ("error".equals(message.getStatus())) {
            Intent intent = new Intent(AppConstants.sendMessageResultAction);
            intent.putExtra("immessage.sendmessage.key.message", message);
            cx.sendBroadcast(intent);
        }
        MessageSendManager.getIntance().setmLastActiveMsgTime(System.currentTimeMillis());
    }

    private int updateTopic(AKTopic topic) {
        ContentValues values = topicToContentValues(topic);
        if (values == null) {
            return -1;
        }
        return update("topics", values, "tp=? AND with=?", new String[]{topic.topic, topic.with});
    }

    private static void handleMessageStatusResult(ChatMessage message, OpResultHolder result) {
        getInstance().updateSendStatusAndTimestamp(message, message.getStatus(), null, -1L);
        Context cx = AppContextHolder.get();
        if (cx == null) {
            Log.w("MessageManager", "cx is null");
            return;
        }
        if ("error".equals(message.getStatus())) {
            Intent intent = new Intent(AppConstants.sendMessageResultAction);
            intent.putExtra("immessage.sendmessage.key.message", message);
            cx.sendBroadcast(intent);
        }
    }

    private static AKTopic mapTopicRow(Cursor cursor, int position) {
        String tp = cursor.getString(cursor.getColumnIndex("tp"));
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        long ts = cursor.getLong(cursor.getColumnIndex("ts"));
        String with = cursor.getString(cursor.getColumnIndex("with"));
        AKTopic topic = new AKTopic();
        topic.topic = tp;
        topic.count = count;
        topic.with = with;
        topic.timestamp = ts;
        return topic;
    }

    /**
     * The builder starts as never_burn, so its messages are not burn-after-read unless set
     * otherwise.
     */
    private static ChatMessageBuilder newNeverBurnBuilder() {
        ChatMessageBuilder builder = new ChatMessageBuilder();
        builder.setDestroy("never_burn");
        return builder;
    }

    /**
     * The broadcast is saved before its sign is emitted, so subscribers only see signs of stored
     * broadcasts.
     */
    private void saveBroadcastAndEmit(BroadcastBaseMessage bm, ObservableEmitter emitter) {
        saveBroadcastMessage(bm);
        emitter.onNext(bm.getSign());
        emitter.onComplete();
    }

    /**
     * Uses the cached session's id when one exists and otherwise derives it from the chat name and
     * the own username.
     */
    private GroupAttentionMessageGetIQ buildAttentionMessageIQ(String with, long start, long end) {
        AKSessionBean akSession = SessionManager.getInstance().getAKSession(with);
        String sessionId = akSession != null ? akSession.getSessionId()
                : StringUtils.getSessionIdByName(with, AppConfigManager.getInstance().getUsername());
        return new GroupAttentionMessageGetIQ(sessionId, start, end);
    }

    private static void onDialogCancel(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Collects unique ids of unread, visible, never-burn messages in one chat. Returns an empty
     * list, not null, if the query fails.
     */
    private ArrayList queryUnreadUniqueIds(String with, String chatType) {
        ArrayList all_uniques = new ArrayList();
        try {
            Cursor c = getDbHelper().getReadableDatabase()
                    .rawQuery("select unique_id from im_msg_his where with = ? and chatType=? and readStatus=? and status!=? and destroy=?",
                    new String[]{with, chatType, "unread", "hide", "never_burn"});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String u_id = c.getString(c.getColumnIndex("unique_id"));
                Log.i("MessageManager", "list item:" + u_id);
                all_uniques.add(u_id);
                c.moveToNext();
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return all_uniques;
    }

    private static void onDialogConfirm(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Returns visible received messages of one chat whose destroy mode is anything but never_burn,
     * or null on failure.
     */
    private List queryReceivedBurnMessages(String with, String chatType) {
        List list;
        try {
            list = queryForList(getChatMessageRowMapper(),
                    "select *  from im_msg_his where with = ? and chatType=? and dir=? and status!=? and destroy !=?",
                    new String[]{with, chatType, "recv_message", "hide", "never_burn"});
        } catch (Exception ex) {
            ex.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Removes the dropped messages from the caller's list and forwards what remains.
     */
    private void forwardRemainingMessages(AKeyDialog dialog, List messages, List removed, IBaseActivity activity, Object[] infoArray,
            ResultCallback callback, ArrayList targets, boolean hasRemark, boolean fromRobot, View view) {
        dialog.dismiss();
        messages.removeAll(removed);
        newTransform(activity, messages, infoArray, callback, targets, hasRemark, false, fromRobot, "");
    }

    private List queryDistinctWiths() {
        return queryForList((cursor, position) -> readWithColumn(cursor, position), "SELECT DISTINCT with FROM im_msg_his;", null);
    }

    private static int compareBySeqNo(ChatMessage m1, ChatMessage m2) {
        return (int) (m1.getmSeqNO() - m2.getmSeqNO());
    }

    private ContentValues broadcastToContentValues(BroadcastBaseMessage message) {
        ContentValues values = new ContentValues();
        values.put("msg_content_type", message.getContentType());
        values.put("timestamp", Long.valueOf(message.getTimestamp()));
        values.put("destroy", message.getDestroy());
        values.put("broadcast_attach", message.attachToJson().toJSONString());
        values.put("targets", message.targetsToJsonArray().toJSONString());
        return values;
    }

    /**
     * Builds the forward model and hands it to the forward creator. The same returnValue is always
     * returned.
     */
    private Object buildForwardAndSend(List p, Object[] infoArray, ArrayList uniques, IBaseActivity cx, ResultCallback callback,
            boolean hasRemark, boolean from_robot, String originMsgFrom, String returnValue) {
        ForwardCreator forwardManager = getForwardCreator();
        List dataList = new ArrayList();
        // Messages are sorted by ascending seq number so the forward keeps the original
        // conversation order. The sort changes the caller's list in place.
        Collections.sort(p, (m1, m2) -> compareBySeqNo((ChatMessage) m1, (ChatMessage) m2));
        if (p.size() > 0) {
            for (int i = 0; i < p.size(); ++i) {
                ChatMessage m = (ChatMessage) p.get(i);
                ForwardData d = new ForwardData();
                d.setType(NewTransformData$AKCForwardContentType.AKCForwardContentType_Message);
                d.setOrigincontent(m);
                d.setForwardcontent(m);
                dataList.add(d);
            }

        } else {
            // 没有消息时转发的是文件信息
            ForwardData d = new ForwardData();
            if (((Intent) infoArray[2]).getParcelableExtra("a-m-k") != null) {
                d.setType(NewTransformData$AKCForwardContentType.AKCForwardContentType_ImportFile);

            } else {
                d.setType(NewTransformData$AKCForwardContentType.AKCForwardContentType_ExportFile);
            }
            d.setOrigincontent(infoArray);
            d.setForwardcontent(infoArray);
            dataList.add(d);
        }
        AKCForwardModel maker = new AKCForwardModel();
        maker.setContents(dataList);

        int dlen = uniques.size();
        String users[] = new String[dlen];
        String tips = "";
        for (int i = 0; i < uniques.size(); i++) {
            Object dObj = uniques.get(i);
            // Only the first three nicknames are listed, joined by "、". With five targets the tip
            // holds three names plus the count text for 5.
            if (i < 3) {
                tips += (tips.isEmpty() ? "" : "、") + UserManager.getInstance().getUserSelectedNickName(dObj);
            }
            // Every target must be a User or a Group. Any other type fails the Group cast.
            if (dObj instanceof User) {
                users[i] = ((User) dObj).getName();
            } else {
                users[i] = ((Group) dObj).getSimpleName();
            }
            Log.i("devforward", "name is " + users[i]);
        }
        if (dlen > 3) {
            tips += ResourceUtils.getString(cx.getActivity(), StringResources.receive_person_num, Integer.valueOf(dlen));
        }
        if (!tips.isEmpty()) {
            tips = ResourceUtils.getString(cx.getActivity(), StringResources.new_transform_7, tips);
        }
        Log.i("devtips", "tips is " + tips);
        HashMap s_params = new HashMap();
        s_params.put("s1", "" + dataList.size());
        s_params.put("s2", "" + dlen);
        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_50, JSON.toJSONString(users), dataList.size(), s_params);
        maker.setPeers(users);
        forwardManager.setModel(maker);
        forwardManager.didSelect(users, cx.getActivity(), callback, tips, hasRemark, from_robot, originMsgFrom);
        return returnValue;
    }

    private DataBaseHelper.RowMapper getChatHisRowMapper() {
        return (cursor, position) -> mapChatHisRow(cursor, position);
    }

    private static void onPreloadError(Throwable throwable) {
        if (throwable != null) {
            Log.w("MessageManager", "preload session message encounter exception:" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * A null dbHelper field is not filled here, so every call made while it is null runs
     * checkUserMe and fetches the shared helper again.
     */
    private DataBaseHelper getDbHelper() {
        DataBaseHelper helper = dbHelper;
        if (helper == null) {
            UserManager.getInstance().checkUserMe();
            helper = DataBaseHelper.getDataBaseHelper();
        }
        return helper;
    }

    /**
     * Pulls missing messages in batches until the local copy reaches the first seq number already
     * fetched for this session. startSeqNo and newSeqNo are one-element arrays so the caller sees
     * how far the pull advanced. Pulled messages are appended to target.
     */
    private static void pullLostMessages(final String with, final long[] startSeqNo, final AKSessionBean sb, final String chatType, final String aimId, final long[] newSeqNo, final List target, final Long currentSeqNO) {
        Long fetchedFirstSeqNo = (Long) lastPullSeqNoMap.get(with);
        // The batch size is fixed once, before the loop. For example, startSeqNo 101 and a
        // recorded first seq of 451 give min(350, 200) = 200 for every request.
        long number = Math.min(fetchedFirstSeqNo - startSeqNo[0], 200L);
        // 分批拉取，直到追上记录的序号
        do {
            final long newLastSeqNo = sb.getFetchedLastSeqNo();
            // Stops when no seq number lies strictly between currentSeqNO and the last fetched
            // one. For example, current 10 and last 9 give 0, so it returns; current 10 and last 8
            // give 1, so seq 9 is still missing.
            if (currentSeqNO - newLastSeqNo - 1L < 1L) {
                Log.i("MessageManager", "pullChatMessageIfNecessary last currentSeqNO " + currentSeqNO + "  newLastSeq  " + newLastSeqNo);
                // This return and the one for a null pull leave the session in fetchingSessions
                // and leave sb unchanged.
                return;
            }
            Log.i("MessageManager", "start pull lost msg");
            List msgs = null;
            // Single, channel and bot chats share the single-chat pull and group chats use the
            // group pull. Any other chat type leaves msgs null and returns below.
            if ("single".equals(chatType) || "channel".equals(chatType) || "bot".equals(chatType)) {
                msgs = pullSingleMessages(aimId, startSeqNo[0], number, chatType);
            } else if ("group".equals(chatType)) {
                msgs = pullGroupMessages(aimId, startSeqNo[0], number);
            }

            if (msgs == null) {
                Log.i("MessageManager", "the pulled message from server is null");
                return;
            }
            if (msgs.size() > 0) {
                // The last element of the batch is taken as its highest seq number, and the next
                // request starts one past it.
                newSeqNo[0] = ((ChatMessage) msgs.get(msgs.size() - 1)).getmSeqNO();
                startSeqNo[0] = newSeqNo[0] + 1L;
                target.addAll(msgs);
            } else {
                // An empty batch does not move startSeqNo, so after a one-second pause the same
                // range is requested again.
                Log.w("MessageManager", "should not be empty");
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (newSeqNo[0] < fetchedFirstSeqNo - 1L);
        fetchingSessions.remove(with);
        // The max keeps the fetched-last mark from falling below fetchedFirstSeqNo when the pull
        // stops short of it.
        sb.setFetchedLastSeqNo(Math.max(newSeqNo[0], fetchedFirstSeqNo.longValue()));
        SessionManager.getInstance().updateSessionFetchedInfoAsync(sb.getFetchedFirstSeqNo(), sb.getFetchedLastSeqNo(), with);
    }

    private ChatMessage mapChatMessageRow(Cursor cursor, int position) {
        return cursorToChatMessage(cursor);
    }

    /**
     * Accepts the ref seq as a Long or as a numeric string. Returns -1 when it is missing, empty
     * or not a number.
     */
    private static long parseRefSeq(Map map) {
        Object refSeq = map.get("message.prop.ref_seq");
        if (refSeq instanceof Long) {
            return (Long) refSeq;
        }
        String seq = (String) refSeq;
        if (!TextUtils.isEmpty(seq)) {
            try {
                return Long.parseLong(seq);
            } catch (NumberFormatException ex) {
                Log.i("MessageManager", "parse refSeq failed,seq:" + seq);
            }
        }
        return -1L;
    }

    /**
     * Runs on the subscriber's thread and emits the whole message list once before completing.
     */
    private void loadMessagesInThread(String with, String sessionType, ObservableEmitter listEmitter) {
        Log.i("MessageManager", "check thread-load-msg-in-db:" + Thread.currentThread().getName());
        listEmitter.onNext(queryAllMessageList(with, sessionType));
        listEmitter.onComplete();
    }

    /**
     * Maps a message to its im_msg_his row. The target column for the body depends on the type.
     */
    private ContentValues messageToContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("unique_id", message.getUniqueId());
        values.put("status", message.getStatus());
        values.put("readStatus", message.getReadStatus());
        String type = message.getType();
        // Call messages store their dumped call log as content instead of the text.
        if (!"sip_call".equals(type) && !"voip_call".equals(type)) {
            // Articles store the title and abstract as searchable content and keep the raw content
            // in attachment. mimo_text keeps its body in attachment.
            if ("articles".equals(type)) {
                values.put("content", message.articleTitleAndAbstract());
                values.put("attachment", message.getContent());
            } else if ("mimo_text".equals(type)) {
                values.put("content", message.getContent());
                values.put("attachment", message.getMimoMessageBody());
            } else if ("notification".equals(type)) {
                values.put("content", message.getContent());
            } else {
                values.put("content", message.getContent());
            }
        } else {
            values.put("content", message.getCallLog().dumps());
        }
        values.put("with", message.getWith());
        values.put("src", message.getFrom());
        values.put("src_hd", message.getFromHD());
        values.put("type", message.getType());
        values.put("dir", message.getDir());
        values.put("chatType", message.getChatType());
        values.put("security", message.getSecurityOptions());
        values.put("destroy", message.getDestroy());
        values.put("attention_msg", message.getmAttention());
        // A non-null attachment is written after the type branch, so it replaces any attachment
        // value set there.
        if (message.getAttachment() != null) {
            values.put("attachment", message.getAttachment().dumps(true));
        }
        values.put("replyInfo", message.getReplyInfo());
        if (message.getmBeAtJidsList() != null) {
            values.put("at_msg", message.getmBeAtJidsList().toString());
        }
        values.put("timestamp", message.getTimestamp());
        values.put("enc_ver", Long.valueOf(message.getEncryptVer()));
        b_2 e2EHead = message.getE2EHead();
        boolean isMedia = "image".equals(type) | "video".equals(type) | "audio".equals(type);
        boolean hasFileBody = "file".equals(type) | isMedia;
        // 只有文件类消息才保存端到端加密头
        if (e2EHead != null && hasFileBody) {
            values.put("e2e_head", e2EHead.toByteArray());
        }
        values.put("content_translate", message.getContent_translate());
        values.put("original_content", message.getOriginal_content());
        values.put("translate_status", Integer.valueOf(message.getTranslateStatus()));
        values.put("source_lan", message.getSourceLan());
        values.put("seq_no", Long.valueOf(message.getmSeqNO()));
        values.put("mimo_type", message.getMimoTalkChatType());
        values.put("mimo_address", message.getMimoTalkAddress());
        values.put("storage", message.getMsgStorage());
        values.put("bot_type", message.getBot_type());
        values.put("bot_msg", message.getBot_original_msg());
        return values;
    }

    private List mapStanzaToMessages(Stanza stanza) {
        return getMessagesFromStanza(stanza);
    }
}
