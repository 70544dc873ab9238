package im.sdk.manager;
import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import app.im.StringResources;
import app.callback.Handler2;
import app.callback.TextMessageReceiveHandler;
import app.config.AppConfig;
import app.event.ChatMessageEvent3;
import app.forward.ForwardCreator;
import app.smack.GroupUnconfirmedTopMessageIQ;
import app.smack.MiYunDirectoryDeleteIQ;
import app.worker.TaskWorker;
import ak.im.module.AKSessionBean;
import ak.im.module.AKStrException;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.Attachment;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.IQException;
import ak.im.module.PureLinkInfo;
import ak.im.module.Server;
import ak.im.module.User;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.HttpURLTools;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import ak.retrofit.RequestParseContentUrl;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/*
* 消息管理类
* */
public class MessageManager {

    private static TaskWorker xmppSender = null, xmppRecver = null;
    private static ForwardCreator remindManager = new ForwardCreator();

    private DataBaseHelper dbHelper = null;

    private boolean initialized;
    private TaskWorker dbWorker;
    private HashMap articles;

    HashSet ignoreListForCheck = new HashSet();

    /*
    转发消息转换表
     */
    private HashMap<String, HashMap<String, HashMap<String, String[]>>> currentTransformTable = new HashMap<>();
    private Disposable disposable;
    private Map chatRecords;
    HashMap chatCache = new HashMap();


    private HashMap classifyItems;

    private HashMap<String, PureLinkInfo> pureLinkInfoMap;


    /**
     * Null is logged and ignored. On the main thread the work is handed to addDBHandler and goes
     * through postProcessMessage. On any other thread deleteAttachment runs right away.
     */
    public void deleteChatMessageAttachment(final ChatMessage chatMessage) {
        if (chatMessage == null) {
            Log.w("MessageManager", "message is null delete attachment failed");
            return;
        }
        if (AkeyChatUtils.isMainThread()) {
            addDBHandler(() -> postProcessMessage(chatMessage));
        } else {
            deleteAttachment(chatMessage);
        }
    }

    public boolean deleteClassifyFromServer(long id) {
        XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (conn == null) {
            Log.w("MessageManager", "connection is null when delete classify");
            return false;
        }
        // Returns true only when the server answers with return code 0. A non-zero code throws
        // AKStrException with the server's description. No reply within the default timeout
        // returns false. A missing connection returns false before anything is sent.
        MiYunDirectoryDeleteIQ iq = new MiYunDirectoryDeleteIQ(id);
        // The collector is created before the IQ is sent, so a reply that arrives quickly is still
        // caught by the stanza-id filter.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            conn.sendStanza(iq);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            throw new IQException(IQException.OFFLINE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Stanza result = null;
        try {
            // nextResult gives null when the timeout passes, which falls through to the final
            // return false. Only an interrupt while waiting is reported as TIMEOUT.
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new IQException(IQException.TIMEOUT);
        }
        // Any reply that is not a MiYunDirectoryDeleteIQ also ends in false.
        if (result instanceof MiYunDirectoryDeleteIQ) {
            Akeychat.MiyunDirectoryDeleteResponse resp = ((MiYunDirectoryDeleteIQ) result).getResponse();
            if (resp.getResult().getReturnCode() != 0) {
                throw new AKStrException(resp.getResult().getDescription());
            } else {
                return true;
            }
        }
        return false;
    }

    /*
     * delete the messages of a session.
     * */

    public void deleteSessionMessage(String jid) {
        deleteSessionMessage(jid, false);
    }

    //停止消息服务
    public void destroy() {
        if (dbWorker != null) {
            Log.d("MessageManager", "dbWork destroy");
            dbWorker.destroy();
            dbWorker = null;
        }
        if (xmppSender != null) {
            Log.w("MessageManager", "destroy xmpp-sender");
            xmppSender.destroy();
            xmppSender = null;
        }
        if (xmppRecver != null) {
            Log.w("MessageManager", "destroy xmpp-recver");
            xmppRecver.destroy();
            xmppRecver = null;
        }
        if (dbHelper != null) {
            dbHelper.closeDatabase(null);
            dbHelper = null;
        }
        EventBusHelper.unregister(this);
        initialized = false;
    }

    public Handler2 doRecvSingleTxtOrCardMsg(final Message packet, final String threadId) {
        return new TextMessageReceiveHandler(packet, (chatMessage) -> onMessageReceived(threadId, packet, chatMessage));
    }

    public void executeHandler(Handler2 handler) {
        addHandlerIntoRecver(handler);
    }

    /**
     * 查找会话中序号不小于 seqNo 的第一条消息
     *
     * @param msgId 会话 jid
     * @param seqNo 起始序号
     * @return
     */
    public ChatMessage findClosestMessageWithSeq(String msgId, long seqNo) {
        if (msgId == null) {
            return null;
        }
        ChatMessage chatMessage = null;
        try {
            String sql = "SELECT * FROM im_msg_his WHERE with = ? " +
                    " AND seq_no >= ? " + " AND status!=\"hide\" " + " ORDER BY seq_no ASC LIMIT 1";
            String[] args = {msgId, "" + seqNo};
            chatMessage = (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, args);
        } catch (Exception ex) {
            AkeyChatUtils.logException(ex);
        }
        return chatMessage;
    }

    public ChatMessage generalMsgForward(ChatMessage msg, Object obj, boolean shareUU, boolean transmit, String msgId) {
        ChatMessage message = null;
        // Anything that is not a Group is cast to User. Feedback-master users get the "feedback"
        // chat type instead of "single".
        String to, chatType;
        if (obj instanceof Group) {
            Group group = (Group) obj;
            chatType = "group";
            to = group.getName();
        } else {
            User user = (User) obj;
            to = user.getJID();
            if (user.isFeedBackMaster()) {
                chatType = "feedback";
            } else {
                chatType = "single";
            }
        }
        // forward text msg
        if ("text".equals(msg.getType())) {
            String originalCont = msg.getContent();
            if (!TextUtils.isEmpty(originalCont)) {
                // NUL characters are stripped from forwarded text. If stripping leaves nothing
                // (content "\0\0"), the original content is kept.
                String content = originalCont.replace("\0", "");
                if (!TextUtils.isEmpty(content)) {
                    originalCont = content;
                }
            }
            message = generateOneTextMessage(originalCont, chatType, to,
                    msg.getDestroy(), null, "");
            getInstance().handleTopicInText(message.getContent(), to,
                    message.getChatType());
        } else if ("image".equals(msg.getType())) {
            message = createForwardImageMessage(to, chatType, msg, shareUU);
        } else if ("video".equals(msg.getType())) {
            Attachment attachment = msg.getAttachment();
            String srcUrl = attachment.getSrcUri();
            String imgUrl = attachment.getThumbUri();
            putMdlpInfo(srcUrl, msg);
            // The ".decr" suffix is dropped from the thumbnail only when both the attachment
            // version and the server's file encryption version are non-zero.
            if (attachment.getVerson() != 0 && AppConfigManager.getInstance()
                    .getServer().getFile_encrypt_ver() != 0) {
                imgUrl = attachment.getThumbUri().replace(".decr", "");
            }
            message = createVideoMessage(Uri.parse(srcUrl), Uri.parse(imgUrl),
                    msg.getDestroy(), shareUU ? null : msg, attachment.getAttType(),
                    to, chatType);
        } else if ("card".equals(msg.getType())) {
            message = createCardMessage(msg.getContent(), to, chatType);
        } else if ("file".equals(msg.getType())) {
            putMdlpInfo(msg.getAttachment().getSrcUri(), msg);
            message = buildFileMessage(msg, to, chatType, shareUU, false);
        } else if ("articles".equals(msg.getType())) {
            IMMessage.ArticleMsgInfo articleMsgInfo = (IMMessage.ArticleMsgInfo) msg.getArticlesInfo().get(0);
            message = generateOneArticleMessage(articleMsgInfo, chatType, to);
        } else if ("webpage".equals(msg.getType())) {
            message = resetToSendMessage(msg, to, chatType);
        } else {
            Log.i("MessageManager", "other msg type");
        }
        // File and video forwards keep the source message's status. Other types keep the status
        // their builder set.
        if ("file".equals(msg.getType()) || "video".equals(msg.getType())) {
            message.setStatus(msg.getStatus());
        }
        //设置属性,使其独立于原消息存在
        if (message.getAttachment() != null) {
            // The attachment is round-tripped through dumps/loads so the forwarded message does
            // not share an Attachment object with the source.
            message.setAttachment(Attachment.loads(message.getAttachment().dumps(false)));
        }

        // A caller-supplied msgId replaces the generated unique id before saving, so the stored
        // row carries it.
        if (!TextUtils.isEmpty(msgId)) {
            message.setUniqueId(msgId);
        }
        // The local id is the value returned by saveIMMessage, turned into a string.
        message.setId(getInstance().saveIMMessage(message) + "");
        message.setNewTransform(transmit);
        return message;
    }

    public ChatMessage generateOneFileMessage(Uri fileUri, String to,
                                              String chatType, String destruct, String attention, ChatMessage pMsg, boolean zip, boolean withMiYun) {

        String filePath = fileUri.toString();
        // If the Uri string is not a usable file path, it is resolved through FileUtil.getPath
        // with the application context.
        if (!FileUtil.checkPathValid(filePath)) {
            filePath = FileUtil
                    .getPath(AppContextHolder.get(), fileUri);
        }

        Log.i("MessageManager", "send file uri: " + fileUri
                + ", destroy: " + destruct + " to: " + to+",abp:"+filePath+",isDir:"+zip+",do not zip:"+withMiYun);
        return generateOneFileMessage(filePath, to, chatType, destruct, attention, pMsg, zip, withMiYun);
    }

    //转发的时候生成一个新的消息
    public ChatMessage generateOneFileMessageForTransform(String to,
                                                          String chatType, String destruct, String attention, ChatMessage pMsg) {
        // build a file message
        ChatMessage chatMessage = new ChatMessage();

        long rightTime = TimeUtils.getRightTime();
        boolean needEncryption = AkeyChatUtils.needEncryption(chatType, to);
        chatMessage.setReadStatus("read");
        chatMessage.setDir("send_message");
        chatMessage.setFrom(UserManager.getInstance().getUserMe().getJID());
        chatMessage.setType("file");
        // "antiShot" is stored as "burn_after_read". Every other destruct value is stored
        // unchanged.
        if ("antiShot".equals(destruct)) {
            chatMessage.setDestroy("burn_after_read");
        } else {
            chatMessage.setDestroy(destruct);
        }
        if (needEncryption) {
            chatMessage.setEncryptVer(1L);
        }
        chatMessage.setmAttention(attention);
        chatMessage.setContent(StringUtils.getStrByResId(StringResources.you_send_a_file));
        chatMessage.setTime(TimeUtils.getDate(rightTime));
        chatMessage.setTimestamp(rightTime + "");
        chatMessage.setSecurity(needEncryption ? "encryption" : "plain");
        setSecurity(chatMessage, needEncryption);
        chatMessage.setChatType(chatType);
        chatMessage.setWith(to);
        // The attachment comes from the source message rather than a fresh upload. This message is
        // built only and is not saved here.
        chatMessage.setAttachment(pMsg.getAttachment());
        if (!TextUtils.isEmpty(pMsg.getMsgStorage())) {
            // changePreId gets the source message's unique id. The new unique id is generated only
            // afterwards.
            chatMessage.setMsgStorage(changePreId(pMsg.getMsgStorage(), pMsg.getUniqueId()));
        }
        chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
        return chatMessage;
    }

    public Observable<ChatMessage> generateOneImageMessageByRx(final Uri imgUri, final String to,
                                                  final String chatType, final String destroy, final String attention,
                                                  final int att_type, final String extraInfo, ChatMessage pMsg) {

        return Observable.create(e -> emitImageMessage(imgUri, to, chatType, destroy, attention, att_type, extraInfo, pMsg, e));
    }

    /*
     *generate one tips message and save it to database. not send message to server.(show only locally)  用于页面显示
     * */

    public ChatMessage generateOneTipsMessage(String from, String with, String chatType,
                                              String dir, long time, String tipText, boolean showAll) {
        // Groups limited by the member-hide property get no tips unless showAll is set. In that
        // case null is returned and nothing is saved or posted. The group id is the part of "with"
        // before "@", so "g1@x" gives "g1".
        if ("group".equals(chatType) && !showAll) {
            String gid = with.split("@")[0];
            if (GroupManager.getInstance().isLimitedByMemberHideProperty(gid)) {
                Log.w("MessageManager", "this group is limited do not handle it:" + with + "," + tipText);
                return null;
            }
        }

        String CurrentTime = TimeUtils.getDate(time);

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
        chatMessage.setDestroy("never_burn");
        chatMessage.setDir(dir);
        chatMessage.setFrom(from);
        chatMessage.setWith(with);
        chatMessage.setTime(CurrentTime);
        chatMessage.setTimestamp(Long.toString(time));
        chatMessage.setContent(tipText);
        chatMessage.setStatus("success");
        chatMessage.setReadStatus("unread");
        chatMessage.setSecurity("plain");//生成tips,安全性置为明文
        chatMessage.setType("tips");
        chatMessage.setChatType(chatType);

        // The tip is saved before the event is posted, so listeners receive a message that already
        // has its database id.
        long id = saveIMMessage(chatMessage);
        chatMessage.setId(id + "");

        EventBus.getDefault().post(new ChatMessageEvent3(chatMessage, true, false));
        return chatMessage;
    }

    /**
     * Loads every row of the history table. Returns null if the query fails.
     */
    public List<ChatMessage> getAllMessages() {
        List<ChatMessage> list = null;
        try {
            String sql = "select * from im_msg_his";
            list = queryForList(getChatMessageRowMapper(), sql, new String[]{});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public List<ChatMessage> getAllRawEncrMessage() {
        List<ChatMessage> list = null;
        try {
            // Matches "raw_encryption" anywhere in the security column. Rows whose content is
            // exactly "hide" are excluded. Results run oldest first.
            String sql = "SELECT * FROM im_msg_his WHERE security LIKE ? " + "AND content!=? " + " ORDER BY timestamp ASC";
            String[] args = {"%raw_encryption%", "hide"};
            list = queryForList(getChatMessageRowMapper(), sql, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public Observable<ChatMessage> getArticleParseProcess(ChatMessage message, String url) {
        // The message's unique id is recorded under the url before any fetch. Every message
        // sharing that url can then be updated from one result through attachArticleInfo.
        String key = message.getUniqueId();
        HashMap<String, List<String>> hashMap = getArticles();
        if (hashMap.get(url) == null) {
            List<String> list = new ArrayList<>();
            list.add(key);
            hashMap.put(url, list);
        } else {
            hashMap.get(url).add(key);
        }
        Observable<PureLinkInfo> observable = null;
        if (pureLinkInfoMap == null) {
            pureLinkInfoMap = new HashMap<>();
        }
        PureLinkInfo pureLinkInfo = pureLinkInfoMap.get(url);
        if (pureLinkInfo != null) {
            // A cached result with a non-zero return code returns null instead of an Observable,
            // so callers must check for null.
            if (pureLinkInfo.return_code != 0) {
                Log.w("MessageManager", "return code is not 0:" + pureLinkInfo);
                return null;
            }
            Log.w("MessageManager", "do not parse this url again:" + url);
            // A cached successful result is replayed without a network request.
            observable = Observable.create(e -> emitPureLinkInfo(pureLinkInfo, e));
        } else {
            Server server = AppConfigManager.getInstance().getServer();
            // The request goes over https to the app server host and port from the current Server
            // config.
            String baseUrl = "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/";
            OkHttpClient okHttpClient = HttpURLTools.getOkHttpClientBuilder(baseUrl
                    , AppConfigManager.getInstance().getAccessToken(), false).build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Log.i("MessageManager", "check parse url invoke");
            RequestParseContentUrl request = retrofit.create(RequestParseContentUrl.class);

            observable = request.getParseResult(url);
        }
        return observable.map((Function<PureLinkInfo, ChatMessage>) pureLink -> attachArticleInfo(url, key, hashMap, pureLink));
    }

    public HashMap<String, List<String>> getArticles() {
        if (articles == null) {
            articles = new HashMap<>();
        }
        return articles;
    }

    public List<BroadcastBaseMessage> getBroadcastMessageList() {
        StringBuilder sb = new StringBuilder();
        List<BroadcastBaseMessage> listModel = null;
        try {
            sb.append("SELECT * FROM ").append("broadcast_msg");
            long head = System.currentTimeMillis();
            // Null arguments are passed because the query has no placeholders. Returns null if the
            // query fails.
            listModel = queryForList((cursor, index) -> getBroadcastMessageFromCursor(cursor, index), sb.toString(), null);
            long end = System.currentTimeMillis();
            if (listModel != null) {
                Log.w("MessageManager", "query broadcast time diff:" + (end - head) + ",count:" + listModel.size());
            }
        } catch (Exception ex) {
            Log.e("MessageManager", "query message list excp");
            ex.printStackTrace();
        }
        return listModel;
    }

    public Observable<List<BroadcastBaseMessage>> getBroadcastMessageListWithRx() {
        return Observable.create(this::emitBroadcastMessageList);
    }

    public DataBaseHelper.RowMapper getChatMessageRowMapper() {
        return (row, rowNum) -> cursorToChatMessage(row, rowNum);
    }

    public AsimMiYunClassifyItem getClassifyItem(long id) {
        return getClassifyItems().get(id);
    }

    public ArrayList<AsimMiYunClassifyItem> getClassifyItemList() {
        final HashMap<Long, AsimMiYunClassifyItem> classifyItems = getClassifyItems();
        return new ArrayList<>(classifyItems.values());
    }

    public HashMap<Long, AsimMiYunClassifyItem> getClassifyItems() {
        if (classifyItems == null) {
            classifyItems = new HashMap<>();
        }
        return classifyItems;
    }

    public Map<String, String> getCollectMsg() {
        if (chatRecords == null) {
            chatRecords = new HashMap<>();
        }
        return chatRecords;
    }

    /**
     * Returns 0 when there is no database helper, which cannot be told apart from a query that
     * counts zero rows.
     */
    public synchronized int getCount(String sql, String[] params) {
        DataBaseHelper dataBase = getDbHelper();
        if (dataBase != null) {
            return getDbHelper().getCount(sql, params);
        }
        Log.w("MessageManager", "get count failed for null db helper,sql:" + sql + ",args:" + params);
        return 0;
    }

    /**
     * This returns the live table, so changes made by callers are seen by this manager.
     */
    public HashMap<String, HashMap<String, HashMap<String, String[]>>> getCurrentTransformTable() {
        return currentTransformTable;
    }

    public String getFileMsgStatus(String id) {
        String status = null;
        String sql = "select attachment from im_msg_his where unique_id=?";
        // Returns null when the row or its attachment cannot be read.
        String attachmentStr = (String) queryForObject((cursor, index) -> getAttachmentColumn(cursor, index), sql, new String[]{id});
        Attachment attachment = Attachment.loads(attachmentStr);
        if (attachment != null) {
            status = attachment.getFileStatus();
        }
        Log.i("MessageManager", "status:" + status + " id :" + id);
        return status;
    }

    public ForwardCreator getForwardCreator() {
        return remindManager;
    }

    /**
     * Returns null, not an empty Observable, when no session exists for gid.
     */
    public Observable<ArrayList<ChatMessage>> getGroupTopMessage(String gid, long gver, long ts) {
        AKSessionBean session = SessionManager.getInstance().getAKSession(gid);
        if (session == null) {
            Log.w("MessageManager", "akb is null");
            return null;
        }
        GroupUnconfirmedTopMessageIQ iq = new GroupUnconfirmedTopMessageIQ(session.getSessionId(), gver, ts);
        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(iq).map(stanza -> parseUnconfirmedTopMessages(stanza));
    }

    /**
     * This returns the live set, not a copy.
     */
    public HashSet<String> getIgnoreListForCheck() {
        return ignoreListForCheck;
    }

    public ChatMessage getLastVoipMessage() {
        try {
            String sql = "SELECT *  FROM im_msg_his WHERE type =? OR type =?  " +
                    " ORDER BY timestamp desc LIMIT 1";
            // Both call types count, and the newest by timestamp wins.
            String[] args = {"ak_call", "ak_mcu_call"};
            return (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, args);
        } catch (Exception e) {
            Log.debug("lastVoipMessage", "getLastVoipMessage error is " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public Observable<ChatMessage> getLatestAtMessage(String gid, Boolean showUr) {
        // When the new top-message provider is enabled, the result comes entirely from
        // TopMessageManager and the session is not read here.
        if (AppConfig.INSTANCE.newTopMessageProvider()) {
            return TopMessageManager.instance.last(gid, showUr);
        }
        AKSessionBean session = SessionManager.getInstance().getAKSession(gid);
        if (session == null) {
            Log.w("MessageManager", "akb is null");
            return null;
        }
        // The session's last message sequence number is passed as the group version, with -1 as
        // the timestamp.
        Observable<ArrayList<ChatMessage>> observable = getGroupTopMessage(gid, session.getLastMessageSeqNo(), -1L);
        return observable.map((Function<ArrayList<ChatMessage>, ChatMessage>) chatMessages -> getTopMessage(chatMessages));
    }

    /*
         * get latest message by with=? that does not mention me  会话中离当前时间点最近的、未@此人的消息
         * */
    public ChatMessage getLatestMessage(String strWith, boolean includeUnconfirmedTop) {
        StringBuilder sb = new StringBuilder();
        // The current username is the pattern used to exclude messages whose at_msg mentions this
        // user.
        String uniqueId = AppConfigManager.getInstance().getUsername();
        ChatMessage message = null;

        try {
            sb.append("SELECT * FROM im_msg_his WHERE status!= ? AND with=? ");
            sb.append("AND (at_msg NOT LIKE ? OR at_msg IS NULL)");
            sb.append("AND (attention_msg != \"attention\" OR attention_msg IS NULL)");
            // When set, only messages with a positive sequence number are included.
            if (includeUnconfirmedTop) {
                sb.append("AND (seq_no > 0 )");
            }
            sb.append("AND (replyInfo IS NULL OR replyInfo=\"\") ORDER BY timestamp desc LIMIT 1");
            // The null check comes after the SQL is built but before it runs, so a null jid still
            // returns null without a query.
            if (strWith == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String sql = sb.toString();
            String[] args = {"hide", strWith, "%" + uniqueId + "%"};
            message = (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A row without a unique id is treated the same as no row.
        if (message == null || message.getUniqueId() == null) {
            Log.i("MessageManager", "get latest msg,but not found");
            return null;
        }
        Log.i("MessageManager", "get latest msg succ:" + message.getUniqueId());
        Log.i("MessageManager", message.getmSeqNO() + " get latest msg id is " + message.getUniqueId());
        return message;
    }


    /**
     * 获取会话中的最新消息
     */
    public ChatMessage getLatestMessageInSession(String strWith) {
        Log.i("MessageManager", "before queryLatestMessageInSession");
        StringBuilder sb = new StringBuilder();

        ChatMessage message = null;

        try {
            // Unlike getLatestMessage, this excludes only hidden rows and applies no mention,
            // attention or reply filters.
            sb.append("SELECT * FROM im_msg_his WHERE status!= ? AND with=? ");
            sb.append("ORDER BY timestamp desc LIMIT 1");
            if (strWith == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String sql = sb.toString();
            String[] args = {"hide", strWith};
            message = (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message == null) {
            Log.i("MessageManager", "get latest msg in session,but not found");
            return null;
        }
        return message;
    }

    public List<String> getMessageIdListByNameBeforeTime(String chatJid,String jid,
                                                         int startIndex,int size,String chatType,String time){
        List<String> uniqueIds = null;
        try {
            // Returns null when jid is empty. startIndex counts pages from 1, so the offset is
            // (startIndex - 1) * size. With startIndex 3 and size 20, the offset is 40 and rows 41
            // to 60 are returned.
            if (StringUtils.empty(jid)) {
                return null;
            }
            uniqueIds = queryForList((cursor,index) -> getUniqueIdFromCursor(cursor,index),
                    "select unique_id from im_msg_his where with=? and src=? and chatType=? and readStatus<>? and timestamp<? order by timestamp asc limit ? , ? ",
                    new String[]{chatJid, jid , chatType, "peer_destroyed", time, (startIndex - 1) * size + "", size + ""});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uniqueIds;
    }

    public int getMessageNumberByUniqueId(String uniqueId) {
        //get data base info
        if (getDbHelper() == null || uniqueId == null) {
            Log.w("MessageManager", "query message by id failed for null db helper,id:" + uniqueId);
            return 0;
        }
        int i = 0;
        Cursor messageCursor = null;
        try {
            messageCursor = getDbHelper().getReadableDatabase().rawQuery("select *  from im_msg_his where unique_id=?", new String[]{uniqueId});
            i = messageCursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (messageCursor != null && !messageCursor.isClosed()) {
                messageCursor.close();
            }
        }
        return i;
    }

}
