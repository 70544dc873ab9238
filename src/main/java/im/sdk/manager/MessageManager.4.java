package im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Group;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.ChatSessionMessageQuery;
import app.smack.FeedbackMessageStatusIq;
import app.smack.SessionMessageStatusIQ;
import app.config.CheckpointGroup;
import app.smack.Base64Codec;
import codec.StringHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import app.event.CollectDoneEvent;
import app.event.GroupListRefreshEvent;
import app.event.GroupRefreshEvent;
import app.event.ToastEvent;
import rx.RxObserver;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.Jid;

public class MessageManager {

    private DataBaseHelper dbHelper = null;
    private HashMap classifyItems;
    private static volatile Map cacheMap;
    private static PriorityBlockingQueue preloadQueue;
    private static LongSparseArray attachPathCache;

    /**
     * Maps a group simple name to long[]{version, maxSeq}, as read by syncGroupsWithTimer.
     */
    private static volatile HashMap ccCache = new HashMap();
    private static Disposable pollDisposable;
    private static int pollCount = 0;
    private Disposable disposable;
    ConcurrentHashMap mainCache = new ConcurrentHashMap();
    private JSONObject extraJson = null;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and once, by class initialisation. Being abstract, the holder cannot be instantiated.
     */
    private abstract static class SingletonHolder {
        static MessageManager instance = new MessageManager();
    }

    public static MessageManager getInstance() {
        return SingletonHolder.instance;
    }

    public static ChatMessage generateOneShareWebMessage(ChatMessageBuilder builder) {
        ChatMessage replayedMessage = builder.getReplyedMessage();
        ChatMessage message = new ChatMessage();
        Akeychat.AKWebShare.Builder builder2 = Akeychat.AKWebShare.newBuilder();
        builder2.setTitle(builder.getWebTitle());
        builder2.setDescription(builder.getWebDes());
        builder2.setWebUrl(builder.getWebUrl());
        builder2.setWebLogoUrl(builder.getWebThumbUrl());
        builder2.setAppId(builder.getAppId());
        builder2.setAppName(builder.getAppName());
        builder2.setAppSmallIcon(builder.getAppIcon());

        Akeychat.AKWebShare webShare = builder2.build();
        // The body is the Base64 of the protobuf bytes. loadShareInfoFromContent then reads the
        // share fields back from that same body.
        String body = Base64Codec.encodeBytes(webShare.toByteArray());
        boolean securityFlag = AkeyChatUtils.needEncryption(builder.getChatType(), builder.getWith());
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("webpage");
        message.setDestroy("never_burn");
        message.setmAttention(builder.getAttention());
        message.setContent(body);
        message.loadShareInfoFromContent(body);
        message.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
        message.setTimestamp("" + TimeUtils.getRightTime());
        message.setSecurity(securityFlag ? "encryption" : "plain");
        // encryptVer is set only for encrypted messages and otherwise left unset.
        if(securityFlag){
            message.setEncryptVer(1l);
        }
        setSecurity(message, securityFlag);
        message.setChatType(builder.getChatType());
        message.setWith(builder.getWith());
        message.setUniqueId(StringUtils.genMessageUniqueId());
        // A reply attachment is created only when a replied message exists. The video builder
        // always creates an attachment and passes the replied message through.
        if (replayedMessage != null) {
            Attachment attachment = new Attachment();
            inflateReplyContent(attachment, replayedMessage);
            message.setAttachment(attachment);
        }
        return message;
    }

    @NonNull
    public static ChatMessage generateOneTextMessage(String with, String strContent, String destroyTime, String chatType,ChatMessage replyedMessage,String msgId) {
        // Delegates with an empty first argument.
        return generateOneTextMessage("", with,strContent,destroyTime,chatType,replyedMessage,msgId);
    }

    public static ChatMessage generateOneVideoMessage(ChatMessageBuilder builder) {

        ChatMessage message = new ChatMessage();
        // The clock is read once, so time and timestamp describe the same instant.
        long rightTimestamp = TimeUtils.getRightTime();
        boolean securityFlag = AkeyChatUtils.needEncryption(builder.getChatType(), builder.getWith());

        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("video");
        String destroy = builder.getDestroy();
        // "antiShot" is stored as "burn_after_read". Every other value, including null, is copied
        // unchanged.
        if ("antiShot".equals(destroy)) {
            message.setDestroy("burn_after_read");
        } else {
            message.setDestroy(destroy);
        }

        ChatMessage transMsg = builder.getTransform();
        // A transformed message with a storage id reuses the original attachment as is. No
        // thumbnail is read or generated, and its storage id is rewritten by changePreId with the
        // original unique id.
        if (transMsg != null && !TextUtils.isEmpty(transMsg.getMsgStorage())) {
            Log.d("MessageManager", "batch send msg transform");
            message.setAttachment(transMsg.getAttachment());
            String originPreId = transMsg.getMsgStorage();
            message.setMsgStorage(changePreId(originPreId, transMsg.getUniqueId()));
        } else {
            // get width height
            Attachment attachment = new Attachment();
            attachment.setSrcUri(builder.getSrcFilePath()); //视频原图本地路径
            String URIStr = builder.getThumbnailPath(); // 缩略图本地路径
            Log.d("MessageManager", "thumb uri:" + URIStr);
            // A valid thumbnail path only has its size read.
            if (FileUtil.checkPathValid(URIStr)) {
                int[] widthHeight = ImageUtil.readBitmapSize(URIStr);
                attachment.setWidth(Integer.toString(widthHeight[0]));
                attachment.setHeight(Integer.toString(widthHeight[1]));
            } else {
                //URI未传或非法，自己生成
                URIStr = FileUtil.getEmoticonPath(System.currentTimeMillis() + "");
                Bitmap bitmap = ImageUtil.getVideoThumbnail(builder.getSrcFilePath());
                // Appending the empty string turns the pixel size into the String the attachment
                // stores.
                attachment.setWidth(bitmap.getWidth() + StringHelper.getEmptyString());
                attachment.setHeight(bitmap.getHeight() + StringHelper.getEmptyString());
                ImageUtil.saveImage(bitmap, URIStr);
            }
            attachment.setThumbUri(URIStr);
            inflateReplyContent(attachment, builder.getReplyedMessage());
            attachment.setFileStatus("download");
            message.setAttachment(attachment);
        }
        // Content is a fixed localized text. The video itself travels in the attachment.
        message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_video));
        message.setTime(TimeUtils.getDate(rightTimestamp));
        message.setTimestamp("" + rightTimestamp);
        message.setSecurity(securityFlag ? "encryption" : "plain");
        if(securityFlag){
            message.setEncryptVer(1l);
        }
        setSecurity(message, securityFlag);
        message.setChatType(builder.getChatType());
        message.setWith(builder.getWith());
        message.setUniqueId(StringUtils.genMessageUniqueId());
        return generateOneGenFileMsgWrapper(message, builder.getSrcFilePath());
    }

    public static JSONArray getAttachPathList(String uniqueId) {
        if (uniqueId == null) {
            Log.w("MessageManager", "some var is null");
            return null;
        }
        if (attachPathCache == null) {
            attachPathCache = new LongSparseArray(4);
        }
        // Cached by the hash code of the unique id, not by the id itself.
        Object cacheObj = attachPathCache.get(uniqueId.hashCode());
        if (cacheObj != null) {
            return (JSONArray) cacheObj;
        }

        DataBaseHelper helper = MessageManager.getInstance().getDbHelper();
        if (helper == null) {
            return null;
        }
        String sql = "SELECT * FROM simple_data WHERE key=?";
        JSONArray array = (JSONArray) helper.queryForObject((cur, idx) -> {
            JSONArray arr = parseValueArray(cur, idx);
            return arr;
        }, sql, new String[]{uniqueId + StringHelper.ATTACH_PATH_KEY_SUFFIX});
        // Only non-null results are cached, so an id with no row is queried again on every call.
        if (array == null) {
            return null;
        }
        attachPathCache.put(uniqueId.hashCode(), array);
        return array;
    }

    /**
     * Throws when there is no connection. Returns null when not authenticated, and also on timeout
     * or interruption, since result then stays null.
     */
    public static Akeychat.ChatSessionMessageStatusGetResponse getChatSessionMessageStatusResponse(String sessionIdentity,long startSeq,long count){
        Stanza chatSessionIQ = new SessionMessageStatusIQ(sessionIdentity,startSeq,count);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            throw new RuntimeException("not connect to server");
        }else{
            if(!connection.isAuthenticated()){
                Log.w("MessageManager","not authenticated so do not pull status");
                return null;
            }else{
                Stanza result = null;
                String  checkActionKey = chatSessionIQ.getStanzaId();
                try{
                    AKCCheckPoint.initCheckActionSinglePoint(checkActionKey);
                    connection.sendStanza(chatSessionIQ);
                    StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(chatSessionIQ.getStanzaId()));
                    result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CheckpointGroup checkPointGroup = AKCCheckPoint.endCheckActionSinglePoint(checkActionKey);
                if(result instanceof SessionMessageStatusIQ ){
                    if(checkPointGroup!= null && checkPointGroup.total1() > 3000){
                        // Reported only when the checkpoint total is above 3000. Example message:
                        // key|session|{10:20}|3500 for startSeq 10 and count 20.
                        String template = "%s|%s|{%d:%d}|%d";
                        String msg = String.format(template,checkActionKey,sessionIdentity,startSeq,count,checkPointGroup.total1());
                        AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportException_PullMessageStatusWarnning.getValue(),msg);
                    }

                    Akeychat.ChatSessionMessageStatusGetResponse response = ((SessionMessageStatusIQ) result).getmResponse();
                    return response;
                }else {
                    Log.w("MessageManager", "other error:" + result);
                    return null;
                }}
        }
    }

    public static Akeychat.ChatSessionMessageGetResponse getChatSessionResponse(String sessionIdentity,long startSeq,long count){
        if(sessionIdentity ==null){
            Log.w("MessageManager","sorry your session id is null");
            return null;
        }
        Stanza chatSessionIQ = new ChatSessionMessageQuery(sessionIdentity,startSeq,count);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            throw new RuntimeException("not connect to server");
        }else{
            if(!connection.isAuthenticated()){
                Log.w("MessageManager","XMPP is not connected so give up pull task");
                return  null;
            }else {
                Stanza result = null;
                String  checkActionKey = chatSessionIQ.getStanzaId();
                try{
                    AKCCheckPoint.initCheckActionSinglePoint(checkActionKey);
                    connection.sendStanza(chatSessionIQ);
                    StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(chatSessionIQ.getStanzaId()));
                    // Unlike the status queries, this waits a fixed 30000 ms, which is 30 seconds
                    // in Smack, instead of the default reply timeout.
                    result = collector.nextResult(30000L);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CheckpointGroup checkPointGroup = AKCCheckPoint.endCheckActionSinglePoint(checkActionKey);
                if(result instanceof ChatSessionMessageQuery){
                    if(checkPointGroup!= null && checkPointGroup.total1() > 3000){
                        String template = "%s|%s|{%d:%d}|%d";
                        String msg = String.format(template,checkActionKey,sessionIdentity,startSeq,count,checkPointGroup.total1());
                        AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportException_PullMessageWarnning.getValue(),msg);
                    }
                    return ((ChatSessionMessageQuery)result).getmResponse();
                } else {
                    Log.w("MessageManager", "other error:" + result);
                    return null;
                }}
        }
    }
    /**
     * No checkpoint timing here, so slow replies are never reported.
     */
    public static Akeychat.ChatSessionMessageStatusGetResponse getFeedbackSessionMessageStatusResponse(String sessionIdentity,long startSeq,long count){
        Stanza chatSessionIQ = new FeedbackMessageStatusIq(sessionIdentity,startSeq,count);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            throw new RuntimeException("not connect to server");
        }else{
            if(!connection.isAuthenticated()){
                Log.w("MessageManager","not authenticated so do not pull status");
                return null;
            }else{
                Stanza result = null;
                chatSessionIQ.getStanzaId();
                try{
                    connection.sendStanza(chatSessionIQ);
                    StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(chatSessionIQ.getStanzaId()));
                    result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(result instanceof SessionMessageStatusIQ ){
                    Akeychat.ChatSessionMessageStatusGetResponse response = ((SessionMessageStatusIQ) result).getmResponse();
                    return response;
                }else {
                    Log.w("MessageManager", "other error:" + result);
                    return null;
                }}
        }
    }
    /**
     * Wraps one request as {identity, startSeq, endSeq} for the batch overload and picks its entry
     * back out. Returns null when the batch returns null or has no entry for the identity.
     */
    public static List<ChatMessage> getFeedbackSessionResponse(String identity,long startSeq,long endSeq){
        if(identity ==null){
            Log.w("MessageManager","sorry your session id is null");
            return null;
        }
        ArrayList params = new ArrayList();
        Object[] objs = new Object[]{identity,startSeq,endSeq};
        params.add(objs);
        HashMap<String, List<ChatMessage>> map = MessageManager.getFeedbackSessionResponse(params);
        if(map!=null) {
            return map.get(identity);
        }
        return null;
    }
    /**
     * Resolves the jid from the sender address of the stanza.
     */
    public static String getJid(Stanza stanza, boolean strip) {
        return getJid(stanza.getFrom(), strip);
    }

    public static ChatMessage getLastSessionMessage(String withJid) {
        StringBuilder sb = new StringBuilder();
        ChatMessage res = null;
        try {
            String table = "im_msg_his";
            // SQLite fills the bare columns of a MAX() query from the row that holds the maximum,
            // so this yields the latest non-hidden row for the session.
            String sql = sb.append("SELECT *, MAX(timestamp")
                    .append(") FROM ").append(table).append(" where ")
                    .append(" with=? ")
                    .append(" and status !=\"hide\" ").toString();
            // Exceptions are swallowed, so a failed query and a missing row both return null.
            if (withJid == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String[] args = new String[]{withJid};
            res = (ChatMessage) MessageManager.getInstance().queryForObject(MessageManager.getInstance().getChatMessageRowMapper(), sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     *获取seq_no最大的可见消息，seq_no > 0 且状态不等于 hide
     */
    public static ChatMessage getMaxmiumSeqVisibleMessage(String withJid) {
        StringBuilder sb = new StringBuilder();
        ChatMessage res = null;
        try {
            // seq_no > 0 limits the result to rows with a positive sequence number.
            String sql = sb.append("SELECT *, MAX(seq_no")
                    .append(") FROM ").append("im_msg_his")
                    .append(" WHERE ").append(" with=?")
                    .append(" AND status !=?")
                    .append(" AND seq_no > 0")
                    .toString();
            if (withJid == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String[] args = new String[]{withJid, "hide"};
            res = (ChatMessage) MessageManager.getInstance().queryForObject(MessageManager.getInstance().getChatMessageRowMapper(), sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    // Visible message with the smallest seq_no (seq_no > 0, status not hide)
    public static ChatMessage getMinSeqVisibleMessage(String withJid) {
        StringBuilder sb = new StringBuilder();
        ChatMessage res = null;
        try {
            String sql = sb.append("SELECT *, MIN(seq_no")
                    .append(") FROM ").append("im_msg_his")
                    .append(" WHERE ").append(" with=?")
                    .append(" AND status !=?")
                    .append(" AND seq_no > 0")
                    .toString();
            if (withJid == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String[] args = new String[]{withJid, "hide"};
            res = (ChatMessage) MessageManager.getInstance().queryForObject(MessageManager.getInstance().getChatMessageRowMapper(), sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static PriorityBlockingQueue<PreloadTask> getPreloadQueue() {
        return preloadQueue;
    }

    public static Object getProperty(Stanza packet, String propName) {
        return JivePropertiesManager.getProperty(packet, propName);
    }

    /**
     * Returns the text after the first "/" up to any next "/". For example, "a@b/c/d" gives "c".
     * Returns null when there is no sender or no "/".
     */
    public static String getResource(Stanza message) {
        Jid jid = message.getFrom();
        if(jid == null)
            return null;
        String jidTxt = jid.toString();
        if(jidTxt.contains("/")){
            String[] from =  jidTxt.split("/");
            return from[1];
        }else{
            return null;
        }

    }

    public static String getStringProperty(Stanza packet, String propName) {
        return (String) getProperty(packet, propName);
    }

    /**
     * Returns null when the cache has not been created or the id is null.
     */
    public static ChatMessage getTmpMsg(String uniqueId) {
        if (MessageManager.cacheMap != null && uniqueId != null) {
            return (ChatMessage) MessageManager.cacheMap.get(uniqueId);
        } else {
            return null;
        }
    }
    /**
     * The timestamp argument is not used.
     */
    private void deleteMessagesAfterSeq(String roomIdentifier, long lastSeq, Long timestamp) {
        SQLiteDatabase database = getDbHelper().getWritableDatabase();
        try{
            // seq_no >= 1 keeps rows with zero or negative sequence numbers even when lastSeq is
            // below 1. For example, lastSeq -1 still leaves rows with seq_no 0.
            String  delImSql =  "DELETE FROM im_msg_his WHERE with=? AND seq_no >? AND seq_no >= 1";
            database.execSQL(delImSql, new Object[]{roomIdentifier, lastSeq});
            Log.i("MessageManager", "start delete with:" + roomIdentifier + " seq:" + lastSeq);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Timer callback that drains ccCache. Keys found in delGrp are removed only after the loop,
     * because removing from the HashMap while its key iterator is running would fail on the next
     * iterator call.
     */
    private static void syncGroupsWithTimer(Long unused) {
        Iterator<String> iter = ccCache.keySet().iterator();
        Set delGrp = new HashSet();
        if (ccCache.keySet().size() > 0) {
            while(iter.hasNext()){
                String mucname = iter.next();
                Log.i("startTimer","for");
                Group group = GroupManager.getInstance().getGroupBySimpleName(mucname);
                long[] message = (long[]) ccCache.get(mucname);
                // Entries whose group is unknown locally, or whose array has fewer than two
                // values, are skipped and never removed. They keep the cache non-empty, so the
                // empty-tick count does not advance.
                if (group != null && message != null && message.length > 1) {
                    Log.i("startTimer", "sync");
                    long version = message[0];
                    long maxSeq = message[1];
                    // A group is refreshed only when the server version is newer. Such an entry
                    // stays in ccCache, so every tick refreshes it again until the local version
                    // catches up. An equal or older server version queues the entry for removal.
                    if(version > group.getmVersionCode()){
                        GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                        GroupManager.getInstance().syncGroupsListInfo(maxSeq);
                        AppContextHolder.sendRefreshGroupInfoBrocast(null);
                        AppContextHolder.sendRefreshGroupListBrocast();
                        EventBusHelper.sendEvent(new GroupListRefreshEvent());
                        EventBusHelper.sendEvent(new GroupRefreshEvent());
                    }else{
                        Log.i("startTimer","version is same");
                        delGrp.add(mucname);
                        Log.i("MessageManager","local group version is bigger than server, local is " + group.getmVersionCode() + ",server is " + version);
                    }
                }
            }
        } else {
            Log.i("startTimer","times ++");
            pollCount++;
            // pollCount rises only on ticks that find ccCache empty and is never reset by a busy
            // tick. So the fourth empty tick overall, not the fourth in a row, disposes the timer
            // and resets the counter.
            if (pollCount > 3) {
                Log.i("startTimer", "stop timer");
                pollDisposable.dispose();
                pollCount = 0;
            }
        }
        for(Object key : delGrp){
            Log.i("startTimer","remove map");
            ccCache.remove(key);
        }
    }
    /**
     * Acts only when mockedUniqueId is pending in the collect map. msgId must parse as a long,
     * otherwise Long.parseLong throws before anything is sent.
     */
    public static void handleAKCloudFavoriteEvent(String mockedUniqueId,String msgId){
        if (getInstance().getCollectMsg().get(mockedUniqueId) != null) {
            /* 收藏 */
            Log.i("MessageManager", "collect msg " + mockedUniqueId + " to collection");
            List<Long> ids = new ArrayList<>();
            ids.add(Long.parseLong(msgId));
            Observable<Boolean> sequenceSetter =
                    MessageManager.getInstance().resetMsgsDirectory(1, ids);
            sequenceSetter.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new RxObserver<Boolean>() {
                        @Override
                        public void onError(Throwable e) {
                            // CollectDoneEvent is sent on both error and completion, so listeners
                            // are released either way.
                            EventBusHelper.sendEvent(new CollectDoneEvent());
                        }

                        @Override
                        public void onComplete() {
                            EventBusHelper.sendEvent(new CollectDoneEvent());
                        }

                        @Override
                        public void onNext(Boolean isSuccess) {
                            if (isSuccess) {
                                //更新目录缓存
                                AsimMiYunClassifyItem localDirItem =
                                        MessageManager.getInstance().getClassifyItem(0);
                                AsimMiYunClassifyItem cloudDirItem =
                                        MessageManager.getInstance().getClassifyItem(1);
                                if (localDirItem != null) {
                                    localDirItem.setCount(localDirItem.getCount() - 1);
                                }
                                if (cloudDirItem != null) {
                                    cloudDirItem.setCount(cloudDirItem.getCount() + 1);
                                }
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.collect_success)));
                            } else {
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.collect_fail)));
                            }
                            // The pending entry is removed only in onNext, so an error leaves it
                            // in the collect map.
                            MessageManager.getInstance().getCollectMsg().remove(mockedUniqueId);
                        }
                    });
        }
    }
    /**
     * Emits true and then completes, after the delete has run.
     */
    private void clearBroadcastMessages(ObservableEmitter e) {
        String strSql = "DELETE FROM broadcast_msg WHERE _id> 0";
        getDbHelper().execSQL(strSql);
        e.onNext(true);
        e.onComplete();
    }
    /**
     * Flushes read receipts per room from mainCache. Each list is a CopyOnWriteArrayList, so the
     * loop walks a snapshot. Only the messages actually sent are removed, so messages added during
     * the flush stay for a later tick.
     */
    private void sendPendingReadReceipts(Long unused) {
        if (mainCache.keySet().size() > 0) {
            for (Iterator iterator = mainCache.keySet().iterator(); iterator.hasNext(); ) {
                String roomIdentifier = (String) iterator.next();
                CopyOnWriteArrayList list = (CopyOnWriteArrayList) mainCache.get(roomIdentifier);
                if (list.size() == 0)
                    continue;
                ArrayList<String> idBody = new ArrayList<>();
                ArrayList sentReceipt = new ArrayList();
                Iterator messageCacheIter = list.iterator();
                while (messageCacheIter.hasNext()) {
                    ChatMessage message = (ChatMessage) messageCacheIter.next();
                    idBody.add(message.getUniqueId());
                    sentReceipt.add(message);
                }
                // The chat type for the whole room batch is taken from the first cached message.
                String type = ((ChatMessage) list.get(0)).getChatType();
                setReadToServer(idBody, roomIdentifier, type);
                list.removeAll(sentReceipt);
            }
            // The timer is disposed after the first tick that finds any room. While mainCache is
            // empty, the timer keeps ticking.
            disposable.dispose();
        }
    }
    /**
     * priority is shared by all tasks. It starts at 100 and only goes down through the
     * synchronized reducePriority.
     */
    public static class PreloadTask{
        public static String statusPrepared = "prepared";
        public static String statusFetching = "fetching";
        public static String statusFinished = "finished";
        private static volatile int priority = 100;
        public long createdTime = 0;
        public int retryCount ;
        public int errorCount;
        public Akeychat.ChatSessionInfo sessionInfo;
        public String status;
        public static synchronized int getCurrentPriority(){
            return priority;
        }
        public static synchronized void reducePriority(){
            priority --;
        }
    }
}
