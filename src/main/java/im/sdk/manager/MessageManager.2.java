package im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKSessionBean;
import ak.im.module.AKStrException;
import ak.im.module.AKTopic;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.ReceiveReceiptMessage;
import ak.im.module.ThirdAppInfo;
import ak.im.module.TransmissionBean;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import app.smack.GroupAttentionMessageGetIQ;
import app.worker.MessageReliabilityManager;
import app.worker.TaskWorker;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import androidx.collection.LongSparseArray;

import codec.Md5Util;
import codec.StringHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import im.sdk.manager.DbWorkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/**
 * this class is used to manage the messages
 */

public class MessageManager
{
    private static TaskWorker xmppSender =null;
    private static TaskWorker xmppRecver = null;
    private static LongSparseArray attachPathCache;
    private static Map destroyingJids;
    private static volatile Map cacheMap;
    private static MessageReliabilityManager reliabilityManager =null;
    private static Disposable pollDisposable;
    private static volatile HashMap ccCache = new HashMap();
    private ConcurrentHashMap thirdAppInfoCache;
    private JSONObject extraJson =null;

    private ContentValues buildTopicValues(AKTopic topic){
        ContentValues tv = null;
        // A null topic or an empty topic name yields null. insertTopic then returns -1 without
        // touching the database.
        if(topic==null||TextUtils.isEmpty(topic.topic)){

        }else{
            tv = new ContentValues();
            tv.put("tp",topic.topic);
            tv.put("with",topic.with);
            tv.put("count",topic.count);
            tv.put("ts",topic.timestamp);
        }
        return tv;
    }

    // row mappers that build a ChatMessage from the current cursor row
    private ChatMessage rowToChatMessage(Cursor cursor, int rowNum) {
        return chatMessageFromCursor(cursor);
    }

    private String getTopicKey(AKTopic topic) {
        if (topic == null) {
            return null;
        }
        return buildTopicKey(topic.topic, topic.with);
    }

    private ChatMessage mapChatMessageRow(Cursor cursor, int rowNum) {
        return chatMessageFromCursor(cursor);
    }

    /**
     * Both parts must be non-empty, otherwise the result is null. They are joined with no
     * separator before hashing, so ("ab","c") and ("a","bc") give the same key.
     */
    private String buildTopicKey(String topic, String with) {
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(with)) {
            return null;
        }
        return Md5Util.MD5Encode(topic + with);
    }

    private ChatMessage readChatMessageRow(Cursor cursor, int rowNum) {
        return chatMessageFromCursor(cursor);
    }

    private List parseGroupAttentionMessages(Stanza packet) {
        // Throws AKStrException for any other stanza type and for a non-zero return code. The
        // server's description becomes the message.
        if (!(packet instanceof GroupAttentionMessageGetIQ)) {
            throw new AKStrException("other exception");
        }
        Akeychat.GroupAttentionMessageGetResponse response = ((GroupAttentionMessageGetIQ) packet).getmResponse();
        Akeychat.OpBaseResult result = response.getResult();
        if (result.getReturnCode() != 0) {
            throw new AKStrException(result.getDescription());
        }
        ArrayList<ChatMessage> messages = new ArrayList<>();
        for (Akeychat.IMMessage imMessage : response.getMsgsList()) {
            ChatMessage msg = parseGroupChatMessage(parsePacket(imMessage.getContent().trim()), false);
            // Entries that do not parse into a group message are skipped, not treated as errors.
            if (msg == null) {
                continue;
            }
            // keep the local attachment when the received one has no valid origin path
            if (msg.getAttachment() != null && !FileUtil.checkPathValid(msg.getAttachment().getOriginUri())) {
                ChatMessage local = getOneMessageByUniqueId(msg.getUniqueId());
                if (local != null && local.getAttachment() != null) {
                    msg.setAttachment(local.getAttachment());
                }
            }
            messages.add(msg);
        }
        return messages;
    }

    private ChatMessage cursorRowToChatMessage(Cursor cursor, int rowNum) {
        return chatMessageFromCursor(cursor);
    }

    /**
     * Precondition: msg has an attachment. If srcUri is missing, a file of the same name in the
     * user file folder counts as downloaded and becomes the new srcUri.
     */
    private void updateAttachmentFileStatus(ChatMessage msg) {
        if (FileUtil.checkPathValid(msg.getAttachment().getSrcUri())) {
            msg.getAttachment().setFileStatus("download");
        } else {
            String path = FileUtil.getUserFilePath() + msg.getAttachment().getFilename();
            if (FileUtil.checkPathValid(path)) {
                msg.getAttachment().setFileStatus("download");
                msg.getAttachment().setSrcUri(path);
            } else {
                msg.getAttachment().setFileStatus("undownload");
            }
        }
    }

    public static void addProperty(Stanza packet, String name, Object value)
    {
        JivePropertiesManager.addProperty(packet, name, value);
    }

    public static void addMessageReliability(ReceiveReceiptMessage rrm)
    {
        // Without a reliability manager, or with a null receipt, the receipt is dropped with only
        // a warning.
        if (reliabilityManager==null||rrm==null)
        {
            Log.w("MessageManager", "mgr is null or rrm is null add  failed:" + rrm);
            return;
        }
        reliabilityManager.addMessage(rrm);
    }

    public static void addHandlerIntoGroup(String hashCode, long[] gm_row){
        ccCache.put(hashCode, gm_row);
        Log.i("startTimer","put");
        // A new poll timer starts only when none exists or the previous one was disposed, so
        // repeated calls share one timer.
        if(pollDisposable==null||pollDisposable.isDisposed())
        {
            startPollTimer();
        }
    }

    public static void addHandlerIntoRecver(DbWorkTask h) {
        // Handlers are dropped with only a warning while the receiver worker is unset.
        if(xmppRecver==null){
            Log.w("MessageManager","xmpp-recver is null add h failed:"+h);
            return;
        }
        xmppRecver.addHandler(h);
    }
    public static void addInDestroy(String jid){
        if(destroyingJids==null){
            destroyingJids = new ConcurrentHashMap();
        }
        // The map works as a set: each jid is stored as both key and value. It is created on first
        // use.
        destroyingJids.put(jid,jid);
    }

    public static void addOneMsgIntoTmp(ChatMessage message){
        if(message ==null){
            Log.w("MessageManager","message is null");
            return;
        }
        if(cacheMap ==null){
            cacheMap= new HashMap();
        }
        // Keyed by unique id, so a later message with the same id replaces the earlier one.
        cacheMap.put(message.getUniqueId(),message);

    }

    public static void addVoteOrReviewAttachPathList(String batchId, List<TransmissionBean> attachmentPaths){
        if(TextUtils.isEmpty(batchId) || attachmentPaths ==null){
            Log.w("MessageManager","illegal params:"+batchId);
            return;
        }

        if (attachPathCache==null){
            attachPathCache = new LongSparseArray(16);
        }
        int sz = attachmentPaths.size();
        JSONArray json = new JSONArray(sz);
        for (TransmissionBean attachmentPath : attachmentPaths) {
            json.add(attachmentPath.localPath);
        }

        // The memory cache is keyed by batchId.hashCode(), while the stored row is keyed by
        // batchId itself. Only local paths are kept.
        attachPathCache.put(batchId.hashCode(),json);
        DataBaseHelper dbHelper = getInstance().getDbHelper();
        ContentValues tv = new ContentValues();
        tv.put("key",batchId);
        tv.put("value",json.toJSONString());
        dbHelper.insert("simple_data",tv);

    }
    private void deleteMessagesByUniqueIds(ArrayList arr) {
        batchDeleteMessageByUniqueIdSync(arr);
    }
    //begin for third app info cache

    private ThirdAppInfo cacheThirdAppInfo(String with, ThirdAppInfo info) {
        // The value goes to the memory cache and is also persisted as simple data under the same
        // key.
        thirdAppInfoCache.put(with, info);

        String key = with;
        String json = info.getJsonData();
        AppConfigManager acm = AppConfigManager.getInstance();
        acm.updateSimpleData(key, json);
        return info;
    }

    public static void batchSaveMessages(List<ChatMessage> messages, long startSeqNo, long fetchCount) {
        if (messages == null || messages.size() == 0) {
            Log.w("MessageManager", "list is empty:" + messages);
            return;
        }
        List<ContentValues> valuesList = new ArrayList<>(messages.size());
        boolean startSeqMissing = true;
        AKSessionBean session = null;
        long minSeq = 0;
        long maxSeq = 0;
        long lastSeq = 0;
        long smallestSeq = 0;
        for (ChatMessage message : messages) {
            if (message == null) {
                Log.w("MessageManager", "chat message is null");
                continue;
            }
            if (session == null) {
                session = SessionManager.getInstance().getAKSession(message.getWith());
                if (session != null) {
                    minSeq = session.getFetchedFirstSeqNo();
                    maxSeq = session.getFetchedLastSeqNo();
                }
            }
            if (session != null) {
                // -1 marks an unset bound. Only messages with a valid sequence number may widen or
                // set the fetched range.
                if (message.getmSeqNO() < minSeq && message.isSeqNOValid() || minSeq == -1 && message.isSeqNOValid()) {
                    minSeq = message.getmSeqNO();
                }
                if (message.getmSeqNO() > maxSeq && message.isSeqNOValid() || maxSeq == -1 && message.isSeqNOValid()) {
                    maxSeq = message.getmSeqNO();
                }
            }
            // keep the translation of an already stored copy
            IMMessage local = getInstance().getOneMessageByUniqueId(message.getUniqueId());
            if (local != null) {
                message.setContent_translate(local.getContent_translate());
                message.setTranslateStatus(local.getTranslateStatus());
                message.setSourceLan(local.getSourceLan());
            }
            valuesList.add(getInstance().buildChatMessageValues(message));
            lastSeq = message.getmSeqNO();
            if (lastSeq == startSeqNo) {
                startSeqMissing = false;
            }
            // 0 serves as "not yet set", so the first message's sequence number seeds the minimum.
            if (smallestSeq == 0) {
                smallestSeq = lastSeq;
            }
            if (lastSeq < smallestSeq) {
                smallestSeq = lastSeq;
            }
        }
        Log.i("MessageManager", "we check min seq:" + minSeq + ",max seq:" + maxSeq);
        long start = System.currentTimeMillis();
        long[] ids = getInstance().insert("im_msg_his", valuesList);
        // The session's fetched range and unsynced ranges are updated only when the insert
        // returned ids and a session was found for the first message's peer.
        if (ids != null && session != null) {
            StringBuilder sb = new StringBuilder();
            for (long id : ids) {
                sb.append(id + ".");
            }
            Log.i("MessageManager", "check ret:" + sb.toString());
            session.setFetchedFirstSeqNo(minSeq);
            session.setFetchedLastSeqNo(maxSeq);
            int size = messages.size();
            if (size > 0) {
                SessionManager.getInstance().updateSessionFetchedInfoSync(minSeq, maxSeq, session.getWith());
                // A negative fetchCount means a backward fetch from startSeqNo. If fewer messages
                // came back than asked, or startSeqNo itself was absent, the whole range is
                // cleared as synced. For example, startSeqNo 100 and fetchCount -20 give endSeq
                // 81; with smallestSeq 70 the range 100..70 is cleared, and with smallestSeq 90 it
                // is 100..81.
                if (fetchCount < 0 && (size < -fetchCount || startSeqMissing)) {
                    long endSeq = startSeqNo + fetchCount + 1;
                    long removeTo = smallestSeq > 0 ? Math.min(endSeq, smallestSeq) : endSeq;
                    session.getUnSyncToLocalSeq().removeUnSyncMsgSeq(startSeqNo, removeTo);
                } else {
                    // Otherwise only the sequence numbers of the messages actually received are
                    // cleared.
                    session.getUnSyncToLocalSeq().removeUnSyncMsgSeq(messages);
                }
            }
        } else {
            Log.w("MessageManager", "session update fetch info failed");
        }
        long end = System.currentTimeMillis();
        Log.i("MessageManager", "will save message:" + valuesList.size() + ",consume time:" + (end - start) + ",last seq:" + lastSeq);
    }

    private void emitGroupMessages(long seqno, String key, String gName, String avatar, JSONArray attr, int size, ObservableEmitter e){
        Log.i("MessageManager","check thread-load-msg-in-db:"+Thread.currentThread().getName());
        List<ChatMessage> result = new ArrayList<>();
        //if has localId, load both
        //load 20 old timestamp messages first if localId exists
        if(seqno>0){
            // When seqno is set, two queries run: the newest 20 messages (start 0) and size-20
            // messages from seqno.
            int size2=20;
            List<ChatMessage> olds1 = queryGroupMessageList(key,0L,size2,gName,avatar, attr);
            List<ChatMessage> olds2 = queryGroupMessageList(key,seqno,size-size2,gName,avatar, attr);

            if(olds2 !=null)result.addAll(olds2);

            if(olds1!=null){
                if(result.isEmpty())result.addAll(olds1);
                else {
                    // The merge takes result[0] as the oldest and the last element as the newest.
                    // Older messages from olds1 are inserted at the front in their own order,
                    // newer ones are appended, and ones inside the range are dropped.
                    try{
                        long last = Long.parseLong(result.get(result.size()-1).getTimestamp());
                        long first = Long.parseLong(result.get(0).getTimestamp());
                        int c=0;
                        for(ChatMessage msg:olds1){
                            long ts = Long.parseLong(msg.getTimestamp());
                            if(ts<first)result.add(c++,msg);
                            else if(last<ts)result.add(msg);
                        }
                    }catch (Exception x){
                        AkeyChatUtils.logException(x);
                        result = queryGroupMessageList(key,0L,size,gName,avatar, attr);
                    }

                }
            }
        }else{//load latest messages by size
            result = queryGroupMessageList(key,0L,size,gName,avatar, attr);
        }
        e.onNext(result);
        e.onComplete();
    }

    /**
     * Fills the caller's attachment with the quoted message's data, and only when isRefMessage
     * accepts the reference fields. The nested body is re-serialized with dumps(true).
     */
    private static void fillReplyAttachment(ChatMessage ret, Attachment attachment, String refUid, String refSrc, String refBody, String refMsgType, String refMsgHead, long refSeqNo) {
        if(ChatMessage.isRefMessage(refUid,refSrc,refBody)){
            Log.i("MessageManager","recv reply-message and package local message.");
            String refMessageType = refMsgType;
            // The message type is resolved in this order: the explicit type, then the type of the
            // locally stored message with that uid, then "file".
            if(TextUtils.isEmpty(refMessageType)){
                IMMessage msg = getInstance().getOneMessageByUniqueId(refUid);
                if(msg !=null){
                    refMessageType = msg.getType();
                    Log.i("MessageManager","find local replyMsg, and its type is "+refMessageType);
                }
            }
            if(TextUtils.isEmpty(refMessageType)){
                Log.i("MessageManager","not find local replyMsg, default type is file");
                refMessageType = "file";
            }
            attachment.setRefUid(refUid);
            attachment.setRefSrc(refSrc);
            attachment.setRefSeq(refSeqNo);
            attachment.setRefMsgType(refMessageType);
            if(!TextUtils.isEmpty(refMsgHead))attachment.setRefMsgHead(StringHelper.hexString2Bytes(refMsgHead));
            //we need resolve this refBody first
            Attachment subAttach = Attachment.loads(refBody);
            // A body that does not parse as an Attachment is stored as the raw string.
            if(subAttach!=null){
                String json =subAttach.dumps(true);
                attachment.setRefBody(json);
            }else{
                attachment.setRefBody(refBody);
            }
            ret.setAttachment(attachment);
        }
    }

    private void emitMessageBySeqNo(long seqNo,String with, ObservableEmitter e){
        StringBuilder sb = new StringBuilder();
        // seq_no and with are bound as parameters. If no row matches, the stream completes without
        // emitting.
        sb.append("SELECT * ").append(" FROM ").append("im_msg_his").append(" WHERE ").append("seq_no").append(" =?").append(" AND ").append("with").append(" =?");

        ChatMessage m = queryForObject(getChatMessageRowMapper(),sb.toString(),new String[]{seqNo+"",with});
        if(m!=null)e.onNext(m);
        e.onComplete();
    }

    /**
     * This variant requires uid, source and body all non-empty. It builds a fresh Attachment,
     * replacing any the message had, and re-serializes the nested body with dumps(false).
     */
    private static void applyReplyAttachment(ChatMessage msg, String refUid, String refSrc, String refBody, String refMsgType, String refMsgHead, long refSeqNo) {
        if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc) && !TextUtils.isEmpty(refBody)) {
            Log.i("MessageManager", "recv reply-message and package local message.");
            String refMessageType = refMsgType;
            if (TextUtils.isEmpty(refMessageType)) {
                IMMessage msg2 = getInstance().getOneMessageByUniqueId(refUid);
                if (msg2 != null) {
                    refMessageType = msg2.getType();
                    Log.i("MessageManager", "find local replyMsg, and its type is " + refMessageType);
                }
            }

            if (TextUtils.isEmpty(refMessageType)) {
                Log.i("MessageManager", "not find local replyMsg, default type is file");
                refMessageType = "file";
            }

            Attachment attachment = new Attachment();
            attachment.setRefUid(refUid);
            attachment.setRefSeq(refSeqNo);
            attachment.setRefSrc(refSrc);
            attachment.setRefMsgType(refMessageType);
            if (!TextUtils.isEmpty(refMsgHead)) {
                attachment.setRefMsgHead(StringHelper.hexString2Bytes(refMsgHead));
            }

            Attachment subAttach = Attachment.loads(refBody);
            if (subAttach != null) {
                String json = subAttach.dumps(false);
                Log.i("MessageManager", "reference message body:" + json);
                attachment.setRefBody(json);
            } else {
                attachment.setRefBody(refBody);
            }

            msg.setAttachment(attachment);
        }
    }

    private void emitSingleMessageList(long localId,String with,String info,int size, ObservableEmitter e){
        List<ChatMessage> result = new ArrayList<>();
        //if has localId, load both
        //load 20 old timestamp messages first if localId exists
        if(localId>0){
            int size2=20;
            List<ChatMessage> olds1 = querySingleMessageList(with,0L,size2,info);
            List<ChatMessage> olds2 = querySingleMessageList(with,localId,size-size2,info);

            if(olds2 !=null)result.addAll(olds2);

            if(olds1!=null&&!olds1.isEmpty()){
                if(result.isEmpty())result.addAll(olds1);
                else {
                    // Unlike the group variant, only messages newer than the last loaded one are
                    // appended. Older ones from olds1 are never prepended.
                    try{
                        Long last = Long.valueOf(result.get(result.size()-1).getTimestamp());
                        for(ChatMessage msg:olds1){
                            Long ts = Long.valueOf(msg.getTimestamp());
                            if(last<ts)result.add(msg);
                        }
                    }catch (Exception x){
                        // If a timestamp does not parse, the merge is abandoned and the plain
                        // newest-size query is used instead.
                        AkeyChatUtils.logException(x);
                        result = querySingleMessageList(with,0L,size,info);
                    }

                }
            }
        }else{//load latest messages by size
            result = querySingleMessageList(with,0L,size,info);
        }
        e.onNext(result);
        e.onComplete();
    }


    private long insertTopic(AKTopic t){
        ContentValues cv = buildTopicValues(t);
        if(cv ==null)return -1;
        return insert("topics",cv);
    }

    private static void emitCachedThirdAppInfo(ThirdAppInfo info,ObservableEmitter e) {
        e.onNext(info);
        e.onComplete();
    }

    private boolean containsTopic(ArrayList<AKTopic> topics,String with){
        boolean ret = false;
        if(topics==null || topics.size()==0||TextUtils.isEmpty(with))return ret;
        for(AKTopic t:topics){
            // Matches with against each entry's topic field, not its with field.
            if(with.equals(t.topic)){
                ret=true;
                break;
            }
        }
        return ret;
    }

    private void emitThirdAppInfoFromServer(String key, ObservableEmitter e){

        // Values are paired with keys by index. Only the last successfully parsed value is
        // emitted, and nothing is emitted when none parse. The stream always completes.
        ArrayList keys = new ArrayList();
        keys.add(key);
        ArrayList simpleData = AppConfigManager.getInstance().getSimpleData(keys);
        ThirdAppInfo ret = null;
        if(simpleData !=null){
            for(int i=0;i<simpleData.size();i++){
                // Every parsed value is put in the memory cache under its key.
                String kkey = (String) keys.get(i);
                String json = (String) simpleData.get(i);
                ret = ThirdAppInfo.parseData(json);
                if(ret!=null){
                    thirdAppInfoCache.put(kkey,ret);
                }
            }
            if(ret!=null)e.onNext(ret);
        }
        e.onComplete();
    }

    public static void addHandlerIntoSender(DbWorkTask dbHandler) {
        // Handlers are dropped with only a warning while the sender worker is unset.
        if(xmppSender==null){
            Log.w("MessageManager","xmpp-sender is null add h failed:"+dbHandler);
            return;
        }
        xmppSender.addHandler(dbHandler);
    }

    private static void updateReadStatusForAll(ArrayList<String> uids, String account) {
        for (String uid : uids) {
            getInstance().updateReadStatusByUniqueId(uid,account);
        }
    }

    public static void batchUpdateMessageStatus(String account,ArrayList<String> uids){

        // The updates run later on the database handler, not on the caller's thread, one uid at a
        // time.
        DbWorkTask task = () -> updateReadStatusForAll(uids,account);
        getInstance().addDBHandler(task);
    }

    private void emitMessageList(String sessionId, String key, ObservableEmitter e) {
        List<ChatMessage> messages = queryTextMessagesByWith(sessionId, key);
        e.onNext(messages);
        e.onComplete();
    }

    /**
     * Sums file sizes recursively. An excluded name is skipped at any depth, along with everything
     * under it. An empty or missing folder gives 0.
     */
    public static long calculateFolderSize(String folder, ArrayList<String> excludeNames) {
        boolean b = TextUtils.isEmpty(folder);
        long ret = 0;
        if (!b) {
            File dir = new File(folder);
            if (!dir.exists()) {
                return ret;
            }

            File[] files = dir.listFiles();
            for (File file : files) {
                try {
                    if (excludeNames != null && excludeNames.contains(file.getName())) {
                        Log.w("MessageManager", "this name is excluded:" + file.getName());
                    } else if (file.isFile()) {
                        ret += file.length();
                    } else {
                        ret += calculateFolderSize(file.getAbsolutePath(), excludeNames);
                    }
                } catch (Exception e) {
                    Log.e("MessageManager", "some file is invalid" + e);
                }
            }
        }

        return ret;
    }

    public static String changePreId(String imMessageJson, String preId) {
        String newContent = imMessageJson;
        try {
            JSONObject json = JSON.parseObject(imMessageJson);
            json.put("pre_msg_id", preId);
            newContent = json.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MessageManager", "transForm set pre_msg_id failed,error is " + e.getMessage());
        }
        return newContent;
    }

}
