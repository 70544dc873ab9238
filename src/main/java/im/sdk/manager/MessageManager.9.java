package im.sdk.manager;

import app.callback.Handler2;
import app.callback.FeedbackReadReceiptsHandler;
import app.callback.GroupReadReceiptHandler;
import app.callback.MessageReadReceiptsHandler;
import app.callback.UnstableReadReceiptsHandler;
import app.config.AppConfig;
import app.config.GsonHolder;
import app.event.SignResultEvent;
import app.forward.ForwardCreator;
import app.im.StringResourceIds;
import app.im.modules.redpacket.RedPacketMessageManager;
import ak.im.module.AKey;
import ak.im.module.Attachment;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.TokenException;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;
import codec.StringHelper;
import redpacket.RedPacketMessageBody;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.InvalidProtocolBufferException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.pjsip.pjsua2.app.AKCallInfo;
import org.pjsip.pjsua2.app.CallLog;

/**
 * 这个类提供
 * 1.聊天消息的读取
 * 2.聊天消息的预加载
 * 3.聊天消息的初始化处理
 * 4.聊天消息的发送
 */
public class MessageManager {
    private static PriorityBlockingQueue preloadQueue;
    private static ForwardCreator remindManager = new ForwardCreator();

    /**
     * Reads the "value" column of the cursor's current row as a JSON array; a null cursor gives
     * null.
     */
    private static JSONArray parseValueArray(Cursor cursor, int index) {
        JSONArray json = null;
        if (cursor != null) {
            json = JSON.parseArray(cursor.getString(cursor.getColumnIndex("value")));
        }
        return json;
    }

    /**
     * A null response gives null; otherwise every message in the response is parsed with the given
     * session type.
     */
    private static List parseSessionMessages(Akeychat.ChatSessionMessageGetResponse response, String type) {
        if (response == null) {
            Log.w("MessageManager", "response is null parse session message failed");
            return null;
        }
        List<Akeychat.IMMessage> messageList = response.getMsgsList();
        return parseMessageList(messageList, type);
    }



    /**
     * Posts the sign result first, then marks the message with this unique id as finished in
     * remindManager; msg must not be null.
     */
    public static void remindSendEventFinish(ChatMessage msg, TokenException e) {
        //手动调用事件
        EventBusHelper.sendEvent(new SignResultEvent(msg, e));
        remindManager.remindOneMsgFinish(msg.getUniqueId());
    }

    /**
     * Returns false when the queue was never created, the id is empty, or no cancellable task
     * exists for the session.
     */
    public static boolean removePreloadTask(String sessionId) {
        if (MessageManager.preloadQueue == null) {
            Log.w("MessageManager", "preload queue is empty");
            return false;
        }
        if (TextUtils.isEmpty(sessionId)) {
            Log.w("MessageManager", "session id is empty,so do not cancel preload task");
            return false;
        }
        // Checks if the queue contains the target object.
        Iterator i = preloadQueue.iterator();
        while (i.hasNext()) {
            PreloadTask task = (PreloadTask) i.next();//得到每一个对象
            // Only a task that is not fetching may be cancelled, and a null status counts as not
            // fetching. Only the first such task is removed, and the method returns at once, so
            // iteration never goes on after the queue changes.
            if (task.sessionInfo.getSessionId().equals(sessionId) && !PreloadTask.statusFetching.equals(task.status)) {
                Log.i("MessageManager", "not fetching session message so we cancel this task:"+sessionId);
                return preloadQueue.remove(task);
            }
        }
        Log.w("MessageManager", "can not find target task:"+sessionId);
        return false;
    }

    private ChatMessage assembleChatMessage(Cursor cursor) {
        if (cursor == null) {
            new Exception("cursor is null assemble chat-msg failed").printStackTrace();
            return null;
        }
        // Column indexes are read from the first cursor seen and cached in static fields. Every
        // later cursor must use the same projection, or fields are read from the wrong columns. A
        // column missing from that first cursor is stored as -1.
        if (!ChatMessageColumns.columnsInitialized) {
            ChatMessageColumns.initColumnIndexes((short) cursor.getColumnIndex("_id"), //columns indexes of the chat table
                    (short) cursor.getColumnIndex("unique_id"),
                    (short) cursor.getColumnIndex("chatType"),
                    (short) cursor.getColumnIndex("content"),
                    (short) cursor.getColumnIndex("type"),
                    (short) cursor.getColumnIndex("destroy"),
                    (short) cursor.getColumnIndex("attention_msg"),
                    (short) cursor.getColumnIndex("dir"),
                    (short) cursor.getColumnIndex("src"),
                    (short) cursor.getColumnIndex("src_hd"),
                    (short) cursor.getColumnIndex("readStatus"),
                    (short) cursor.getColumnIndex("status"),
                    (short) cursor.getColumnIndex("security"),
                    (short) cursor.getColumnIndex("timestamp"),
                    (short) cursor.getColumnIndex("with"),
                    (short) cursor.getColumnIndex("attachment"),
                    (short) cursor.getColumnIndex("replyInfo"),
                    (short) cursor.getColumnIndex("at_msg"),
                    (short) cursor.getColumnIndex("enc_ver"),
                    (short) cursor.getColumnIndex("e2e_head"),
                    (short) cursor.getColumnIndex("seq_no"),
                    (short) cursor.getColumnIndex("mimo_type"),
                    (short) cursor.getColumnIndex("storage"),
                    (short) cursor.getColumnIndex("bot_type"),
                    (short) cursor.getColumnIndex("bot_msg"),
                    (short) cursor.getColumnIndex("content_translate"),
                    (short) cursor.getColumnIndex("translate_status"),
                    (short) cursor.getColumnIndex("source_lan"),
                    (short) cursor.getColumnIndex("original_content"));
        }

        ChatMessage retMessage = new ChatMessage();

        retMessage.setId(cursor.getString(ChatMessageColumns.idColumn));
        retMessage.setUniqueId(cursor.getString(ChatMessageColumns.uniqueIdColumn));
        retMessage.setChatType(cursor.getString(ChatMessageColumns.chatTypeColumn));
        String type = cursor.getString(ChatMessageColumns.typeColumn);
        // "unknown" rows show a localized hint instead of their stored content. "articles" and
        // "mimo_text" leave content unset here; "articles" takes it from the attachment column
        // below.
        if ("unknown".equals(type)) {
            retMessage.setContent(StringUtils.getStrByResId(StringResourceIds.unknown_msg_hint));
        } else if ("articles".equals(type) || "mimo_text".equals(type)) {
        } else {
            retMessage.setContent(cursor.getString(ChatMessageColumns.contentColumn));
        }
        retMessage.setType(type);
        // Branches are tested in order. The "session_type_notification" chat-type check is reached
        // only when the type matched none of the earlier branches. It also comes before the red
        // packet branches, so a "redpocket" row in such a session gets a notification bean, not a
        // red packet body.
        if ("card".equals(type)) {
            retMessage.loadsCardInfo(retMessage.getContent());
        } else if ("muc_vote".equals(type)){
            retMessage.loadVoteInfoFromContent(retMessage.getContent());
        } else if ("muc_review".equals(type)){
            retMessage.loadReviewInfoFromContent(retMessage.getContent());
        }else if ("sip_call".equals(type)){
            retMessage.setCallLog(CallLog.loads(retMessage.getContent()));
        } else if ("voip_call".equals(type)) {
            retMessage.setCallLog(CallLog.loads(retMessage.getContent()));
        } else if ("ak_call".equals(type) || "ak_mcu_call".equals(type)) {
            AKCallInfo info =  GsonHolder.akGson().fromJson(retMessage.getContent(), AKCallInfo.class);
            retMessage.setCallInfo(info);
        }else if ("webpage".equals(type)){
            retMessage.loadShareInfoFromContent(retMessage.getContent());
        } else if ("notification".equals(type)){
            retMessage.setApprovalNoticeInfo(retMessage.getContent());
        }else if ("session_type_notification".equals(retMessage.getChatType())){
            retMessage.setNotificationBean(retMessage.getContent(),retMessage.getType());
        }else if ("redpocket".equals(type)){
            RedPacketMessageBody msgBody = GsonHolder.akGson().fromJson(retMessage.getContent(), RedPacketMessageBody.class);
            retMessage.setRedPacketMessageBody(msgBody);
        }else if ("tips_redpocket".equals(type)){

            retMessage.setRedPacketTipsBody(RedPacketMessageManager.newInstance().parseTips(retMessage.getContent()));
        }
        retMessage.setDestroy(cursor.getString(ChatMessageColumns.destroyColumn));
        retMessage.setmAttention(cursor.getString(ChatMessageColumns.attentionColumn));
        retMessage.setDir(cursor.getString(ChatMessageColumns.dirColumn));
        retMessage.setFrom(cursor.getString(ChatMessageColumns.srcColumn));
        retMessage.setFromHD(cursor.getString(ChatMessageColumns.srcHdColumn));
        retMessage.setReadStatus(cursor.getString(ChatMessageColumns.readStatusColumn));
        retMessage.setStatus(cursor.getString(ChatMessageColumns.statusColumn));
        String security = cursor.getString(ChatMessageColumns.securityColumn);
        retMessage.setSecurityBySecurityOptions(security);
        retMessage.setAKeyTypeBySecurityOptions(security);


        // Encrypted rows whose security options carry no AKey type fall back to "akey.sw", the
        // same default setSecurity uses when there is no working key.
        if (TextUtils.isEmpty(retMessage.getAKeyType()) && "encryption".equals(retMessage.getSecurity())) {
            retMessage.setAKeyType("akey.sw");
        }
        retMessage.setTimestamp(cursor.getString(ChatMessageColumns.timestampColumn));
        retMessage.setWith(cursor.getString(ChatMessageColumns.withColumn));
        String bodyStr = cursor.getString(ChatMessageColumns.attachmentColumn);
        // The attachment column holds the content for "articles", is ignored for "mimo_text", and
        // is parsed as an Attachment for every other type.
        if (bodyStr != null) {
            if ("articles".equals(type)) {
                retMessage.setContent(bodyStr);
            } else if ("mimo_text".equals(type)){

            } else {
                Attachment attachment = Attachment.loads(bodyStr);//新建对象，并解析json
                retMessage.setAttachment(attachment);
            }
        }

        retMessage.setReplyInfo(cursor.getString(ChatMessageColumns.replyInfoColumn));
        String atMsgString = cursor.getString(ChatMessageColumns.atMsgColumn);
        long encVer = cursor.getLong(ChatMessageColumns.encVerColumn);
        retMessage.setEncryptVer(encVer);
        // The E2E head is parsed only for encryption versions that AKeyManager lists. A null or
        // malformed blob leaves the head unset, and the message is still returned.
        if (AKeyManager.getInstance().isIncluded(encVer)) {//判断ver是否在list中
            byte[] buffer = cursor.getBlob(ChatMessageColumns.e2eHeadColumn);
            if (buffer != null) {
                try {
                    Akeychat.E2EMessageHead head = Akeychat.E2EMessageHead.parseFrom(buffer);
                    retMessage.setE2EHead(head);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        }
        retMessage.setmSeqNO(cursor.getLong(ChatMessageColumns.seqNoColumn));
        // A value that fails to parse, or is not a JSON array, is logged and the mention list
        // stays unset.
        if (!TextUtils.isEmpty(atMsgString)){
            try {
                retMessage.setmBeAtJidsList((JSONArray) JSON.parse(atMsgString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        retMessage.setMimoTalkChatType(cursor.getString(ChatMessageColumns.mimoTypeColumn));
        // The reads of storage, bot_type and bot_msg are wrapped, so a failed column read only
        // logs and the rest of the message still loads.
        try {
            retMessage.setMsgStorage(cursor.getString(ChatMessageColumns.storageColumn));
        }catch(Exception e){
            Log.e("MessageManager","maybe the sql is old");
        }
        retMessage.setContent_translate(cursor.getString(ChatMessageColumns.contentTranslateColumn));
        retMessage.setTranslateStatus(cursor.getInt(ChatMessageColumns.translateStatusColumn));
        retMessage.setOriginal_content(cursor.getString(ChatMessageColumns.originalContentColumn));
        retMessage.setSourceLan(cursor.getString(ChatMessageColumns.sourceLanColumn));
        // A row with an empty type returns here, so bot_type and bot_msg are never set for it.
        if (TextUtils.isEmpty(retMessage.getType())){
            return retMessage;
        }else if(retMessage.getType().equals("sign_in")){

            // The content, decoded by StringHelper, holds a MucSignInInfo. On success the content
            // becomes the sign-in text; on failure the raw content is kept.
            try {
                Akeychat.MucSignInInfo info = Akeychat.MucSignInInfo.parseFrom(StringHelper.decode(retMessage.getContent()));
                retMessage.setInInfo(info);
                retMessage.setContent(info.getSigninMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("MessageManager","parse message body failed");
            }
        }
        try {
            retMessage.setBot_type(cursor.getString(ChatMessageColumns.botTypeColumn));
        }catch (Exception e){
            Log.e("MessageManager","get bot_type failed , "+ e.getMessage());
        }
        try {
            retMessage.setBot_original_msg(cursor.getString(ChatMessageColumns.botMsgColumn));
        }catch (Exception e){
            Log.e("MessageManager","get bot_msg failed , "+ e.getMessage());
        }
        return retMessage;
    }

    private BroadcastBaseMessage getBroadcastMessage(Cursor cursor,int dataType) {
        return assembleBroadcastMessage(cursor);
    }

    /**
     * Null input gives null, while an empty list gives an empty list.
     */
    private static List parseMessageList(List list, String type) {
        if (list == null) {
            Log.w("MessageManager", "we query nothing message");
            return null;
        }
        List<ChatMessage> messageList = new ArrayList<>();
        long pre = System.currentTimeMillis();
        for (Object object : list) {
            Akeychat.IMMessage imMessage = (Akeychat.IMMessage) object;
            if (imMessage == null) {
                Log.w("MessageManager", "im msg is null skip it");
                continue;
            }
            // Content is trimmed before it is parsed as a packet.
            org.jivesoftware.smack.packet.Message msg = parsePacket(imMessage.getContent().trim());
            ChatMessage message = null;
            if ("single".equals(type) ||
                    "channel".equals(type) ||
                    "bot".equals(type) ||
                    "approval_notice".equals(type) ||
                    "session_type_notification".equals(type) ||
                    "feedback".equals(type)) {
                Log.debug("dbgfeed", "msg is " + msg.toXML());
                message = parseSingleChatMessage(msg, false);
            } else if ("group".equals(type)) {
                message = parseGroupChatMessage(msg, false);
            }
            // Types other than the single-like ones and "group" leave message null and are skipped
            // here.
            if (message == null) {
                Log.w("MessageManager", "after parse content ,chat message is null,seqNO:" + imMessage.getSeqNo() + ",im msg:" + imMessage.toString());
                continue;
            }
            long seqNO = message.getmSeqNO();
            // Read status always comes from the server status here and overrides whatever the
            // parse set. The flag is true for messages sent from this side.
            message.setReadStatus(transformMessageStatus(imMessage.getStatus(), "send_message".equals(message.getDir())));
            // A seqNO of -1 is only logged; the message is still kept.
            if (-1L == seqNO) {
                Log.w("MessageManager", "this message seqNO is empty," + msg.toXML());
            }
            messageList.add(message);
        }
        Log.i("MessageManager", "check parse msg,consume time:" + (System.currentTimeMillis() - pre) + ",count:" + messageList.size());

        return messageList;
    }

    /**
     * The lock covers only building the Observable. The save runs on each subscription, outside
     * the lock, so subscribing twice saves twice.
     */
    public static synchronized Observable<Boolean> saveAndSendMessage(ChatMessage message) {
        return Observable.create(e -> {
            MessageManager.saveMessageAndNotify(message, e);
        });
    }

    public static synchronized Observable<Boolean> saveAndSendMessages(List<ChatMessage> list) {
        return Observable.create(e -> {
            MessageManager.saveMessagesAndNotify(list, e);
        });
    }

    //region 发送已读回执
    public static void setReadToServer(ArrayList<String> array, String from, String chatType) {
        // With the privacy switch off, nothing is sent and local read status stays unchanged.
        if (!AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch()) {
            Log.w("MessageManager", "switch is off,do not send read receipts");
            return;
        }
        if ("group".equals(chatType) && !AppConfigManager.getInstance().isSupportGroupReceipt()) {
            return;
        }
        Handler2 handler = null;
        if ("single".equals(chatType) || "channel".equals(chatType) || "bot".equals(chatType) || "approval_notice".equals(chatType)
                || "session_type_notification".equals(chatType)) {
            handler = new MessageReadReceiptsHandler(from, array);
        } else if ("unstable".equals(chatType)) {
            handler = new UnstableReadReceiptsHandler(from, array);
        } else if ("group".equals(chatType)) {
            Group g = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(from));
            // A group at or above the size limit gets no receipt, so with a limit of N a group of
            // exactly N members is skipped. A group that is not found (null) still gets one.
            if (g != null && g.getRealGroupMemberCount() >= AppConfig.INSTANCE.supportGroupReceiptMaxSize()) {
                Log.i("MessageManager", "group member count more than " + AppConfig.INSTANCE.supportGroupReceiptMaxSize());
                return;
            }
            StringBuilder logidList = new StringBuilder();
            if (array != null) {
                for (int i = 0; i < array.size(); i++)
                {
                    // The log string starts with a comma: ["a","b"] gives ",a,b".
                    logidList.append(",");
                    logidList.append(array.get(i));
                }
            }
            handler = new GroupReadReceiptHandler(array, from);
            Log.i("MessageManager", "recv group chat read receipt action" + logidList.toString());
        } else if ("feedback".equals(chatType)) {
            handler = new FeedbackReadReceiptsHandler(array, from);
        } else {
            Log.w("MessageManager", "unknown message type want to send read receipt.");
        }
        if (handler != null) {
            addHandlerIntoSender(handler);
            // Local rows are marked read only when a handler was queued, so an unknown chat type
            // changes nothing.
            batchUpdateMessageStatus("read", array);//回执
        }
    }

    /**
     * Plain messages clear the AKey type. Encrypted ones take the working key's type, or "akey.sw"
     * when there is no working key.
     */
    public static void setSecurity(ChatMessage message, boolean withEncrypt) {
        if (withEncrypt) {
            message.setSecurity("encryption");
            AKey key = AKeyManager.getInstance().getWorkingAKey();
            message.setAKeyType(key != null ? key.getType() : "akey.sw");
        } else {
            message.setSecurity("plain");
            message.setAKeyType(null);
        }
    }

    /**
     * Keys are peers ("with") and values are _id limits: {"u1": "120"} deletes the rows of u1 with
     * _id below 120. Values of 0 or less are skipped. A value that is not an integer throws before
     * setTransactionSuccessful, so the whole batch rolls back.
     */
    private void deleteOldMessages(HashMap<String,String> messages,String dbTable) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            for (Map.Entry<String, String> entry : messages.entrySet()) {
                if (Integer.parseInt(entry.getValue()) > 0) {
                    Log.w("MessageManager", "start delete:" + entry.getKey() + "," + entry.getValue());
                    db.execSQL("delete from " + dbTable + " where with=?" + " and _id <?", new Object[]{entry.getKey(), entry.getValue()});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Emits the whole list once, then completes.
     */
    private void emitBroadcastMessageList(ObservableEmitter<List<BroadcastBaseMessage>> e) {
        e.onNext(getBroadcastMessageList());
        e.onComplete();
    }

    /**
     * Preload task state. status is one of the three status strings, and removePreloadTask keeps a
     * task only while it is "fetching".
     */
    public static class PreloadTask {
        public Akeychat.ChatSessionInfo sessionInfo;
        public long createdTime = 0;
        /**
         * One priority is shared by all tasks. It starts at 100 and each reducePriority lowers it
         * by one, so after three calls getCurrentPriority returns 97; no lower bound is enforced.
         */
        private static volatile int priority = 100;
        public String status;
        public static String statusPrepared = "prepared";
        public static String statusFetching = "fetching";
        public static String statusFinished = "finished";
        public int errorCount;
        public int retryCount;

        public static synchronized int getCurrentPriority() {
            return priority;
        }

        public static synchronized void reducePriority() {
            priority--;
        }
    }
}
