package im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.AppConstants;
import ak.im.module.AKSessionBean;
import ak.im.module.AKStrException;
import ak.im.module.AKTopic;
import ak.im.module.Attachment;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.IQException;
import ak.im.module.ThirdAppInfo;
import ak.im.ui.activity.ActivitySupport;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.AttentionPresenceExtension;
import app.smack.GroupTopMessageConfirmExtension;
import app.smack.MiYunDirectoryModifyIq;
import app.worker.GroupFileSendHandler;
import app.worker.ProgressReporter;
import app.worker.SendFileMsgHandler;
import app.worker.SendGroupTextMsgHandler;
import app.worker.SendTextMsgHandler;
import app.worker.TaskWorker;
import app.config.AppConfig;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.event.ChatMessageEvent3;
import app.event.KeyedTime;
import app.event.OpResultHolder;
import app.callback.Handler2;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

import app.forward.ResultCallback;
import im.sdk.manager.XmppConnectionManager;

public class MessageManager {

    private Context context;

    private List<ChatMessage> pendingMessages;
    private List cachedList = null;
    private ArrayList messageBuffer = new ArrayList<>();
    private Map chatRecords;
    private HashMap refMsgMap = new HashMap<>();
    private ConcurrentHashMap thirdAppInfoCache;
    private HashMap classifyItems;
    private transient HashMap msgTimestamps;
    private DataBaseHelper dbHelper = null;
    private JSONObject extraJson = null;
    private boolean topicsLoaded = false;
    private ConcurrentMap<String, AKTopic> topicMap;
    HashMap chatCache = new HashMap<>();
    private HashSet needHideRefSet = new HashSet<>();
    private Set<String> activeSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private boolean initialized;
    private TaskWorker dbWorker;

    /**
     * These getters return the fields themselves, so callers that change the result change this
     * manager's state.
     */
    public HashMap<String, ChatMessage> getRefMsgMap() {
        return this.refMsgMap;
    }

    public HashSet<String> getNeedHideRefSet() {
        return this.needHideRefSet;
    }

    public ArrayList<ChatMessage> getOldTransFormMsgs() {
        return this.messageBuffer;
    }

    public JSONObject getTransFormTable() {
        return this.extraJson;
    }

    public List<ChatHisBean> getRecentChat() {
        return SessionManager.getInstance().getRecentSession();
    }


    public List<ChatHisBean> getRecentContactsWithLastMsg() {
        return SessionManager.getInstance().getRecentSession();
    }

    /**
     * This is null until initTempSessionData has run.
     */
    public List<ChatHisBean> getmChatSessionBeans() {
        return this.cachedList;
    }


    public List<ChatMessage> getWaitingForTransmit() {
        return pendingMessages;
    }


    /**
     * This returns null, not an empty list, when the query throws.
     */
    public List<ChatMessage> getSessionMessages(String withStr) {
        List<ChatMessage> chatMessageList = null;
        try {
            chatMessageList = (List<ChatMessage>) queryForList(getChatMessageRowMapper(),
                    "select * from im_msg_his where with=?", new String[]{withStr});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatMessageList;
    }

    public HashMap<String, Long> getTimestampData(String txMsgId) {
        // This returns null when no timestamps are held or the id is null.
        if (msgTimestamps != null && txMsgId != null) {
            return (HashMap<String, Long>) msgTimestamps.get(txMsgId);
        }
        Log.w("MessageManager", "msg timestamp is null:" + txMsgId);
        return null;

    }

    /**
     * The sequence number is bound as its decimal string. This returns null when with is null or
     * the query throws.
     */
    public ChatMessage getOneMsgByWithAndSeqNo(String with, long seqNo) {
        ChatMessage iMMessage = null;
        if (with == null)
            return null;
        try {
            iMMessage = queryForObject(getChatMessageRowMapper(),
                    "select * from im_msg_his where with =? and seq_no =? ",
                    new String[]{with, seqNo + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iMMessage;
    }

    @Nullable
    public ChatMessage getOneMessageByUniqueId(String uniqueId) {
        if (uniqueId == null)
            return null;
        String sql = "SELECT *  FROM " + "im_msg_his" + " WHERE " + "unique_id" + " =?";
        return (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, new String[]{uniqueId});
    }

    public ChatMessage getOneRefMessageByUniqueId(String uniqueId) {
        if (uniqueId == null)
            return null;
        String sql = "SELECT *  FROM " + "im_msg_ref" + " WHERE " + "unique_id" + " =?";
        return (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, new String[]{uniqueId});
    }

    public HashMap<String, HashMap<String, String>> getTranslateContentLogMap() {
        return chatCache;
    }

    public Set<String> getTranslateMsgForWaittingSet() {
        return activeSet;
    }

    public String getReadStatus(String uniqueId) {
        // The given value is matched against the _id column.
        String status = (String) queryForObject((cursor, rowNum) -> mapReadStatus(cursor, rowNum),
                "select readStatus from im_msg_his where _id=?",
                new String[]{uniqueId});
        Log.i("MessageManager", "readStatus:" + status + " id :" + uniqueId);
        return status;
    }

    public static class PreloadTask {
        /**
         * This counter is shared by all tasks, starts at 100 and drops by one on each
         * reducePriority call. The shown code sets no lower bound.
         */
        private static volatile int priority = 100;
        public static String statusPrepared = "prepared";
        public static String statusFetching = "fetching";
        public static String statusFinished = "finished";

        public Akeychat.ChatSessionInfo sessionInfo;
        public String status;
        public long createdTime = 0;
        public int errorCount;
        public int retryCount;

        public synchronized static int getCurrentPriority() {
            return priority;
        }

        public synchronized static void reducePriority() {
            priority--;
        }


    }


    // 登录初始执行
    public void init(Context context, DataBaseHelper databaseHelper) {
        this.context = context;
        dbHelper = databaseHelper;
        initialized = true;
        // With no friends map, the context and helper are still stored and initialized is set. The
        // worker and topics are left for a later init call.
        if (UserManager.getInstance().getmFriendsMap() == null) {
            Log.w("MessageManager", "do not initialize worker");
            return;
        }
        // The worker is created once per instance, and repeated init calls keep the existing one.
        if (dbWorker == null) {
            (dbWorker = new TaskWorker()).initilize("MessageManager dbWork");
        }
        // The flag is set even when loadTopics caught a query failure, so topics are not reloaded
        // on the next init.
        if (!topicsLoaded) {
            loadTopics();
            topicsLoaded = true;
        }
    }

    public void initTempSessionData() {
        Log.i("MessageManager", "start init chat session data");
        cachedList = getRecentContactsWithLastMsg();
        Log.i("MessageManager", "end init chat session data,is null:" + (cachedList == null));
    }

    public boolean isInit() {
        // This is true only after init has run and a non-null helper was stored.
        return initialized ? (dbHelper == null ? false : true) : false;
    }

    public long insert(String table, ContentValues values) {
        if (getDbHelper() != null) {
            return getDbHelper().insert(table, values);
        }
        // -1 signals that nothing was inserted because no helper is set.
        Log.w("MessageManager", "db helper is null,insert failed");
        return -1;
    }

    public boolean isChatMessageDeleted(String uniqueId) {
        IMMessage message = getOneMessageByUniqueId(uniqueId);
        // A message with no stored row counts as deleted, as does a hidden one.
        if (message == null) {
            return true;
        }
        return "hide".equals(message.getStatus());
    }

    /**
     * 隐藏某个时间戳之前的所有消息
     *
     * @param timestamp 时间戳
     * @return 更新的行数，时间戳无效时为-1
     */
    public int hideAllCipherMessages(String timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        cv.put("content", "hide");
        cv.put("attachment", "hide");
        int hideResult = -1;
        // A null timestamp or one shorter than 5 characters hides nothing and returns -1. The
        // update is only done for longer values.
        if (timestamp != null && timestamp.length() >= 5) {
            // The bound is inclusive, so messages stamped exactly at the timestamp are hidden too.
            hideResult = update("im_msg_his", cv, "timestamp <=?", new String[]{timestamp});
        } else {
            Log.i("MessageManager", "hide all cipher messages time less than 5");
            return hideResult;
        }
        return hideResult;
    }


    public int hideAllMessageByMucRoom(String jid, String mucRoom, String timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        cv.put("content", "hide");
        cv.put("attachment", "hide");
        // Room and jid are matched as substrings through LIKE with % on both sides. The timestamp
        // bound here is strict, unlike hideAllCipherMessages.
        int hideResult = update("im_msg_his", cv, "with like ? and src like ? and timestamp<?", new String[]{"%" + mucRoom + "%", "%" + jid + "%", timestamp});

        return hideResult;
    }

    public void hideBurMessageById(ChatMessage message) {
        if (message == null)
            return;
        String id = message.getUniqueId();
        if (StringUtils.empty(id))//是空
            return;
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        cv.put("content", "hide");
        cv.put("attachment", "hide");
        update("im_msg_his", cv, "unique_id=?", new String[]{"" + id});
        // The session is adjusted after the row is hidden, so it can drop this message from its
        // last-message state.
        SessionManager.getInstance().changeSessionWhenDelete(message.getWith(), message.getUniqueId());

    }

    public void hideGroupMsgAfterRefreshGroup(HashMap<String, ArrayList<String>> msgSerTemMap) {
        getDbHelper().hideMessage(msgSerTemMap);
    }

    @SuppressLint("CheckResult")
    public void handleTopicInText(String text, String with, String chatType) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if ("channel".equals(chatType)) {
            return;
        }
        if ("bot".equals(chatType)) {
            return;
        }
        if ("single".equals(chatType) && AkeyChatUtils.isAKeyAssistant(with)) {
            return;
        }

        String topic = AKTopic.findTopic(text);
        if (topic == null) {
            return;
        }
        AKTopic akTopic = getTopic(topic, with);
        if (akTopic == null) {
            akTopic = new AKTopic();
            akTopic.topic = topic;
            akTopic.count = 1;
            akTopic.with = with;
            cacheTopic(akTopic);
        } else {
            // The count and timestamp change in memory at once, so getTopic sees the new values
            // before the save runs.
            akTopic.count++;
        }
        akTopic.timestamp = System.currentTimeMillis();
        final AKTopic topicToSave = akTopic;
        // A zero timer on the io scheduler moves the database write off the calling thread.
        Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(ll -> saveOrUpdateTopic(topicToSave, ll));
    }

    public AKTopic getTopic(String topic, String with) {
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(with)) {
            return null;
        }
        // topicMap stays null until loadTopics finds a non-empty topic, and a null map means no
        // topics.
        if (topicMap == null) {
            return null;
        }
        return topicMap.get(topicKey(topic, with));
    }

    public ArrayList<AKTopic> getTopicList(String with) {
        ArrayList<AKTopic> result = new ArrayList<>();
        if (topicMap == null) {
            return result;
        }
        if (TextUtils.isEmpty(with)) {
            return result;
        }
        for (Map.Entry<String, AKTopic> entry : topicMap.entrySet()) {
            AKTopic topic = entry.getValue();
            // This is a prefix match that leaves out the exact text. For input "ab", a topic "abc"
            // is listed but "ab" is not.
            if (topic.topic.startsWith(with)) {
                if (!topic.topic.equals(with)) {
                    // Map keys also involve the session, so the same topic text can occur under
                    // several keys. Only the first one found is kept.
                    if (!containsTopic(result, topic.topic)) {
                        result.add(topic);
                    }
                }
            }
        }
        return result;
    }

    public ThirdAppInfo getThirdAppInfo(String appId) {
        if (!TextUtils.isEmpty(appId) && thirdAppInfoCache != null) {
            return (ThirdAppInfo) thirdAppInfoCache.get(appId);
        }
        return null;
    }

    /**
     * 获取某会话中仍在发送中的消息的unique_id
     */

    public List<String> getUniqueIdForUnSendDone(String withStr) {
        List<String> unIDList = new ArrayList<>();
        try {
            SQLiteDatabase db = getDbHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT unique_id FROM " + "im_msg_his" + " WHERE with = ?" + " AND status=?",
                    new String[]{withStr, "inprogress"});
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndex("unique_id"));
                Log.i("MessageManager", "list item:" + id);
                unIDList.add(id);
                cursor.moveToNext();
            }
            cursor.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < unIDList.size(); i++) {
            Log.i("MessageManager", "list :" + unIDList.get(i));
        }
        return unIDList;
    }

    /**
     * 隐藏某群成员在群内的所有发言
     */
    public int hideAllMessagesByGroupAndMember(String withGroupName, String jid) {
        // An empty jid returns 0 without touching the database.
        if (StringUtils.empty(jid))//是空
            return 0;
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        // Only the status becomes hide. Content and attachment are kept, unlike
        // hideMessageByUniqueId, which also overwrites them.
        int hideResult = update("im_msg_his", cv, "with=? and src=? and chatType=?",
                new String[]{withGroupName, jid, "group"});
        Log.i(withGroupName, "hide group message by group name:" + withGroupName + ","
                + "jid:" + jid + ",ret:" + hideResult);
        return hideResult;
    }

    public int hideAllMessagesByGroup(String withGroupName) {
        if (StringUtils.empty(withGroupName))
            return 0;//是空
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", "hide");
            int hideResult = update("im_msg_his", cv, "with=? and chatType=?",
                    new String[]{withGroupName, "group"});
            Log.i(withGroupName, "hide group message by group name:" + withGroupName + "," + "ret:" + hideResult);
            return hideResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure returns 0, the same as when no rows matched.
        return 0;
    }

    public void hideMessageByUniqueId(String uniqueID) {
        if (StringUtils.empty(uniqueID))//是空
        {
            Log.d("MessageManager", "Because of id is empty ,hide message fial");
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        cv.put("content", "hide");
        cv.put("attachment", "hide");
        int hideResult = update("im_msg_his", cv, "unique_id=?", new String[]{"" + uniqueID});
        Log.d("MessageManager", "update message result:" + hideResult);
    }

    public int getUnreadCountBySrcAndMucRoom(String jid, String mucRoom, String timestamp) {
        // Matching is by substring on room and jid, and counts only unread, non-hidden messages
        // strictly before the timestamp.
        return getCount("select _id from im_msg_his where with like ? and src like ? and timestamp<? " +
                        "and readStatus = ? and status != ?",
                new String[]{"%" + mucRoom + "%", "%" + jid + "%", timestamp, "unread", "hide"});

    }

    /**
     * 加载相应的话题
     */
    public void loadTopics() {
        List<AKTopic> topics = null;
        try {
            topics = this.queryForList((cursor, index) -> parseTopicCursor(cursor, index), "SELECT * FROM topics", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (topics != null) {
            for (AKTopic topic : topics) {
                // Rows with empty topic text are skipped. If every row is skipped, the map is
                // never created.
                if (TextUtils.isEmpty(topic.topic)) {
                    continue;
                }
                if (this.topicMap == null) {
                    // The initial capacity is twice the row count, so 10 rows give 20.
                    this.topicMap = new ConcurrentHashMap<String, AKTopic>(topics.size() << 1);
                }
                this.cacheTopic(topic);
            }
        }
    }

    public Observable<String> newSaveBroadcastMessageWithRx(BroadcastBaseMessage message) {
        return Observable.create(emitter -> saveBroadcastAndEmit(message, emitter));
    }

    public Handler2 handleTxtMsgBeforeSend(ChatMessage message, boolean isResend) {
        final String chatType = message.getChatType();
        Handler2 handler = null;
        // Single-like chat types use SendTextMsgHandler and group uses the group handler. Any
        // other chat type returns null, which callers must expect.
        if (ChatMessage.isGeneralizedSingleMessage(chatType)) {
            handler = new SendTextMsgHandler(message, isResend,
                    (mm, progress) -> updateMessageAndNotify(chatType, mm, progress));
        } else if ("group".equals(chatType)) {
            handler = new SendGroupTextMsgHandler(message, isResend, (mm, progress) ->
                    updateSendStatusAndNotify(mm, progress), message.getWith());
        }
        return handler;
    }

    public Handler2 handleFileMsgBeforeSend(ChatMessage message) {
        Attachment attachment = null;
        try {
            attachment = message.getAttachment();
            int type = attachment.getAttType();
            // A negative type means it was never set. It is derived once from the message type, or
            // for files from the extension. It is then saved with updateIMMessage so later sends
            // reuse it.
            if (type < 0) {
                final String ct = message.getType();
                if ("video".equals(ct)) {
                    attachment.setAttType(3);
                } else if ("audio".equals(ct)) {
                    attachment.setAttType(2);
                } else if ("image".equals(ct)) {
                    attachment.setAttType(1);
                } else if ("file".equals(ct)) {
                    String ext = FileUtil.getFileType(attachment.getSrcUri(), false);
                    switch (ext) {
                        case "txt":
                            attachment.setAttType(4);
                            break;
                        case "word":
                        case "xps":
                        case "excel":
                        case "epub":
                            attachment.setAttType(5);
                            break;
                        case "pdf":
                            attachment.setAttType(6);
                            break;
                        case "zip":
                            attachment.setAttType(7);
                            break;
                        case "picture":
                            attachment.setAttType(8);
                            break;
                        case "audio":
                            attachment.setAttType(9);
                            break;
                        case "video":
                            attachment.setAttType(10);
                            break;
                        // Extensions not listed above are given type 11.
                        default:
                            attachment.setAttType(11);
                            break;
                    }
                }
                Log.i("MessageManager", "msg atttyp is " + attachment.getAttType());
                MessageManager.getInstance().updateIMMessage(message);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Handler2 handler = null;
        final String chatType = message.getChatType();
        if ("group".equals(chatType)) {
            handler = new GroupFileSendHandler(false, message, new ProgressReporter() {

                        @Override
                        public void onSentResult(final ChatMessage mm, OpResultHolder result) {
                            if (mm != null) {
                                // When the server does not support file sending, the local row is
                                // deleted instead of updated.
                                if (!"error_not_support_sendfile".equals(mm.getStatus())) {

                                    MessageManager.getInstance().updateIMMessage(mm);
                                    if ("error".equals(mm.getStatus())) {
                                        Log.w("MessageManager", "send group file error");
                                        EventBus.getDefault().post(new ChatMessageEvent3(mm, false, false));

                                    }
                                } else {
                                    MessageManager.getInstance().delChatHisById(mm.getId());

                                }
                            }
                            if (result != null) {
                                // Limit-file error codes become a tip message in the same session.
                                // Every other result is reported as an upload error. The result
                                // event is posted in both cases.
                                if (AppConstants.isErrorCodeLimitFile(result.result.getReturnCode())) {
                                    MessageManager.getInstance().generateOneTipsMessage(
                                            mm.getWith(), mm.getWith(), mm.getChatType(),
                                            "recv_message",
                                            TimeUtils.getRightTime(), result.result.getDescription(), false);
                                } else {
                                    AKCCheckPoint.reportException(
                                            AKCCheckPoint.AKCReportException.AKCReportExceptionCloudFS.getValue(),
                                            "UPLOAD ERR");
                                }

                                EventBusHelper.sendEvent(result);
                            }
                        }
                    }
                    , message.getWith());
        } else if (ChatMessage.isGeneralizedSingleMessage(chatType)) {
            handler = new SendFileMsgHandler(false, false, message, new ProgressReporter() {
                @Override
                public void onSentResult(final ChatMessage mm, @Nullable OpResultHolder result) {
                    Log.d("MessageManager", "send file result in single chat");
                    // Unstable-chat messages live in UnstableChatManager. If the message is no
                    // longer there, no update or event is made.
                    if (mm.getChatType().equals("unstable")) {
                        Log.d("MessageManager", "send file  in unstable chat");
                        if (UnstableChatManager.getIntance().getUnstableMessageByUniqueID(mm.getUniqueId()) == null) {
                            return;
                        }
                        UnstableChatManager.getIntance().updateUnStableIMMessage(mm);
                    } else {
                        MessageManager.getInstance().updateIMMessage(mm);
                    }
                    if ("error".equals(mm.getStatus())) {
                        EventBus.getDefault().post(new ChatMessageEvent3(mm, false, false));
                    }
                    if (result != null) {
                        if (AppConstants.isErrorCodeLimitFile(result.result.getReturnCode())) {
                            MessageManager.getInstance().generateOneTipsMessage(
                                    mm.getWith(), mm.getWith(), mm.getChatType(),
                                    "recv_message",
                                    TimeUtils.getRightTime(), result.result.getDescription(),
                                    false);
                        } else {
                            AKCCheckPoint.reportException(
                                    AKCCheckPoint.AKCReportException.AKCReportExceptionCloudFS.getValue(),
                                    "UPLOAD ERR");
                        }
                        EventBusHelper.sendEvent(result);
                    }
                }
            });
        }
        return handler;
    }

    @SuppressLint("CheckResult")
    public void handleAttentionModifyPresence(AttentionPresenceExtension attentionPresence) {
        if (attentionPresence == null) {
            Log.w("MessageManager", "modify attention msg presence is null");
            return;
        }
        // The presence is handled on an io thread, and the returned number is discarded.
        Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(ll -> handleAttentionPresence(attentionPresence, ll))
                .subscribe(number -> ignoreNumber(number));
    }

    public void handleTopMsgConfirmPresence(GroupTopMessageConfirmExtension extension) {
        if (extension == null) {
            Log.w("MessageManager", "top msg confirm msg presence is null");
            return;
        }
        Akeychat.GroupTopMessageConfirmPresence presence = extension.getPresenceProtoData();
        if (presence == null) {
            return;
        }
        String sessionId = presence.getSessionId();
        List<Long> seqNos = presence.getSeqNosList();
        // An empty session id or no sequence numbers ends handling before any store change or
        // event.
        if (TextUtils.isEmpty(sessionId) || seqNos == null || seqNos.size() == 0) {
            Log.w("MessageManager", "empty data do not continue handle it");
            return;
        }
        // Top messages are removed from the store only under the new provider setting. One
        // KeyedTime event per sequence number is posted either way.
        if (AppConfig.INSTANCE.newTopMessageProvider()) {
            AKSessionBean sessionBean = SessionManager.getInstance().getAKSessionBySessionId(sessionId);
            if (sessionBean != null) {
                TopMessageManager.instance.remove(sessionBean.getWith(), seqNos);
            }
        }
        for (Long item : seqNos) {
            EventBusHelper.sendEvent(new KeyedTime(sessionId, item));
        }

    }


    public boolean modifyClassifyFromServer(long id, String c) {
        XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
        if (connection == null) {
            Log.w("MessageManager", "connection is null when modify classify");
            return false;
        }
        Stanza modifyClassifyIq = new MiYunDirectoryModifyIq(c, id);
        // The collector is created before the IQ is sent so that a reply arriving immediately is
        // still caught by its stanza id.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(modifyClassifyIq.getStanzaId()));
        try {
            connection.sendStanza(modifyClassifyIq);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            // A dropped connection is reported as an OFFLINE IQException. An interrupt during
            // sending is only logged, and the method still waits for a reply.
            throw new IQException(IQException.OFFLINE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Stanza result = null;
        try {
            // nextResult yields null when the default reply timeout passes, so a timeout ends in
            // the instanceof check failing and a false result. An interrupt while waiting is
            // reported as TIMEOUT instead.
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new IQException(IQException.TIMEOUT);
        }
        if (result instanceof MiYunDirectoryModifyIq) {
            MiYunDirectoryModifyIq miyunDirectoryModifyIq = (MiYunDirectoryModifyIq) result;
            Akeychat.MiyunDirectoryModifyResponse response = miyunDirectoryModifyIq.getResponse();
            // A return code of 0 means success. Any other code is raised as an AKStrException
            // carrying the server's description text.
            if (response.getResult().getReturnCode() != 0)
                throw new AKStrException(response.getResult().getDescription());
            else
                return true;
        } else {
            return false;
        }
    }

    public void newTransform(ActivitySupport support, List<ChatMessage> messages, Object[] args, ResultCallback callback,
            ArrayList<Object> results, boolean flag) {
        newTransform(support.getIBaseActivity(), messages, args, callback, results, flag, true, false, "");
    }

}
