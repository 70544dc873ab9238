package im.sdk.manager;

import app.im.StringResourceIds;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Group;
import ak.im.module.TranslateConfigData;
import ak.im.module.User;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.worker.MessageReliabilityManager;
import app.worker.TaskWorker;
import app.callback.MessageRecvReceiptsHandler;
import app.smack.Base64Codec;
import app.event.ChatMessageEvent3;
import app.event.ComplainEvent;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

// This excerpt of the message manager covers handling of incoming messages: parsing chat and
// attachment stanzas, unstable-chat routing, read status, and deletion of broadcast and local files.
// Members used here but declared elsewhere in the class:
//   private static long parseRefSeq(Map map)
//   private static void fillReplyAttachment(ChatMessage message, Attachment attachment, String s, String s1, String s2, String s3, String s4, long l)
//   public static void addHandlerIntoSender(...)
//   public static ChatMessage generateOneImageMessage(ChatMessageBuilder builder)
//   public ChatMessage generateOneImageMessage(Uri uri, String s, String s1, String s2, String s3, int i2, String s4, ChatMessage message, ChatMessage message1)
//   public static String getJid(Stanza stanza, boolean z)
//   public static String getStringProperty(Stanza stanza, String s)
//   public static void setSecurity(ChatMessage message, boolean z)
//   private static ChatMessage parseXmppChatMessage(Message message)
//   private static ChatMessage parseXmppTextMessage(Message message)
//   private void deleteAttachment(ChatMessage message)
//   public int deleteByCondition(String s, String s1, String[] ss)
//   public ChatMessage getOneMessageByUniqueId(String s)
//   public long saveIMMessageWithoutSession(ChatMessage message)
//   public int update(String s, ContentValues values, String s1, String[] ss)
//   public int updateIMMessage(ChatMessage message)
public class MessageManager {

    public static class PreloadTask {
        public Akeychat.ChatSessionInfo sessionInfo;

        public static String statusPrepared = "prepared";
        public static String statusFetching = "fetching";
        public static String statusFinished = "finished";

        public String status;
        public int errorCount;
        public int retryCount;
        public long createdTime = 0;

        private static volatile int priority = 100;

        /**
         * Priority is shared by all tasks, starts at 100 and only decreases. The synchronized
         * accessors make the decrement atomic, which volatile alone would not.
         */
        public synchronized static int getCurrentPriority() {
            return priority;
        }

        public synchronized static void reducePriority() {
            priority--;
        }
    }

    private static TaskWorker xmppSender = null;
    private static TaskWorker xmppRecver = null;
    private static MessageReliabilityManager reliabilityManager = null;
    private static PriorityBlockingQueue preloadQueue;
    private JSONObject extraJson = null;

    /**
     * A null message leaves the attachment untouched. For media types the reply body becomes the
     * serialized attachment, but only if that serialization parses back. Otherwise the text
     * content set above is kept.
     */
    public static void inflateReplyContent(Attachment attachment, ChatMessage chatMessage) {
        if (chatMessage == null)
            return;
        attachment.setRefUid(chatMessage.getUniqueId());
        attachment.setRefSeq(chatMessage.getmSeqNO());
        String refSrc = chatMessage.getFrom();
        if ("feedback".equals(chatMessage.getChatType())) {
            refSrc = UserManager.getFeedBackWithByJid(refSrc);
        }
        attachment.setRefSrc(refSrc);
        attachment.setRefBody(chatMessage.getContent());
        attachment.setRefMsgType(chatMessage.getType());
        if ("image".equals(chatMessage.getType())
                | "video".equals(chatMessage.getType())
                | "audio".equals(chatMessage.getType())
                | "file".equals(chatMessage.getType())) {
            Attachment imageAtt = chatMessage.getAttachment();
            //有时候这里的image castle解析不出来，因此需要判定一下
            if (imageAtt != null) {
                String msg = imageAtt.dumps(false);
                Attachment tmp = Attachment.loads(msg);
                if (tmp != null) {
                    attachment.setRefBody(msg);
                    attachment.setRefMsgHead(chatMessage.getE2EHead().toByteArray());
                }
            }
        }
    }

    /**
     * Repeated calls keep the existing workers and reliability manager. Each one is created and
     * initialized once.
     */
    public static void initWorker() {
        if (xmppSender == null) {
            xmppSender = new TaskWorker();
            xmppSender.initilize("XMPP-SENDER");
        }
        if (xmppRecver == null) {
            xmppRecver = new TaskWorker();
            xmppRecver.initilize("XMPP-RECVER");
        }
        if (reliabilityManager == null) {
            reliabilityManager = MessageReliabilityManager.getInstance();
            reliabilityManager.initialize("message reliability");
        }
    }

    /**
     * check whether the jid has a server id, i.e. belongs to another box
     *
     * @param jid the jid to check
     * @return true if a server id is known for the jid
     */
    public static boolean isFromOtherBox(String jid) {
        // A null or empty server id both count as the local box.
        return !TextUtils.isEmpty(AppConfigManager.getInstance().getServerIdByJid(jid));
    }

    private static Map destroyingJids;

    /**
     * Returns false before the map exists and for a null or empty jid.
     */
    public static boolean isInDestroy(String jid) {
        if (destroyingJids == null)
            return false;

        if (TextUtils.isEmpty(jid))
            return false;

        return destroyingJids.containsKey(jid);
    }

    public static boolean isNewEncMsg(Attachment att) {
        // Only attachment version 1 counts as the new encryption. A null attachment is false.
        return att != null && 1 == att.getVerson();
    }

    /**
     * Only the first queued task with this session id decides. The result is true only while that
     * task is fetching. The queue iterator does not follow priority order.
     */
    public static boolean isPreloadSessionMessage(String sessionId) {
        if (preloadQueue == null) {
            Log.w("MessageManager", "preload queue is empty");
            return false;
        }
        Iterator it = preloadQueue.iterator();
        PreloadTask p;
        while (it.hasNext()) {
            p = (PreloadTask) it.next();
            if (p.sessionInfo.getSessionId().equals(sessionId)) {
                if (PreloadTask.statusFetching.equals(p.status)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 校验MessageType 返回消息状态是否是文本信息/名片
     *
     * @param messageType 消息类型
     * @return boolean 是否是有效消息
     */
    public static boolean isTxtMsg(String messageType) {
        boolean isTxt = "text".equals(messageType)
                | "card".equals(messageType)
                | "ak_call".equals(messageType)
                | "articles".equals(messageType)
                | "webpage".equals(messageType)
                | "redpocket".equals(messageType);
        // tips_redpocket is also treated as text, in addition to the types above.
        return "tips_redpocket".equals(messageType) | isTxt;
    }

    private void deleteBroadcastMsg(long broadcastRowID, ObservableEmitter emitter) {
        String whereCl = "_id=?";
        // Emits the number of deleted rows, 0 when the id is absent, then completes.
        int ret = deleteByCondition("broadcast_msg", whereCl, new String[]{"" + broadcastRowID});
        emitter.onNext(ret);
        emitter.onComplete();
    }

    private void updateIMMessageOnTimer(final ChatMessage cmsg, Long time) {
        updateIMMessage(cmsg);
    }

    private void postProcessMessage(ChatMessage cmsg) {
        deleteAttachment(cmsg);
    }

    /**
     * uid is matched against the _id column of im_msg_his.
     */
    private void markReadStatus(String newStatus, String uid, Long millis) {
        ContentValues values = new ContentValues();

        values.put("readStatus", newStatus);
        String whereClause = "_id=?";
        update("im_msg_his", values, whereClause, new String[]{uid});
    }

    /**
     * Every branch that returns early skips dispatch, the UI event and receipts. A generalized
     * single message (single, channel, bot, approval_notice, session_type_notification, feedback)
     * is always saved. An unstable message is saved only when it matches the active unstable chat.
     * Any other chat type is not saved here, so id stays -1 and the message id becomes "-1".
     */
    private void onMessageReceived(String from, Message m, ChatMessage cmsg) {
        long id = -1;
        String chatType = cmsg.getChatType();
        boolean isUnstable = "unstable".equals(chatType);
        if ("single".equals(chatType)
                || "channel".equals(chatType)
                || "bot".equals(chatType)
                || "approval_notice".equals(chatType)
                || "session_type_notification".equals(chatType)
                || "feedback".equals(chatType)) {
            if (!UnstableChatManager.getIntance().hasActiveUnstableChat(UserManager.getInstance().getUserMe().getName(),
                    from)) {
                id = saveIMMessageWithoutSession(cmsg);
                Log.i("MessageManager", "message is single RECEIVE::" + cmsg.getId());
            } else {
                if (UnstableChatManager.getIntance().getmLastActiveMsgTime() == 0) {
                    id = saveIMMessageWithoutSession(cmsg);
                    Log.i("MessageManager", "message is single RECEIVE when unstable have not been accepted::" + cmsg.getId());
                } else {
                    // An active unstable chat with the same peer that has already seen traffic
                    // (last active time non-zero) takes over. The message is still stored and
                    // acknowledged, but it is not dispatched and no UI event is sent.
                    id = saveIMMessageWithoutSession(cmsg);
                    addHandlerIntoSender(new MessageRecvReceiptsHandler(cmsg, true));
                    Log.e("MessageManager", "a single message coming to a unstable chat with same from and to::"
                            + m.getStanzaId());
                    return;
                }
            }
        } else if (isUnstable) {
            String sessionId = getStringProperty(m, "message.prop.unstable.sessionid");
            String uid = UnstableChatManager.getIntance().getmActiveUnstableChatID();
            if (uid != null && uid.equals(sessionId)) {
                id = UnstableChatManager.getIntance().saveUnstableMessage(cmsg);
                Log.i("MessageManager", "receive unstable msg with new-new un-stable-chat");
                // Resetting the heartbeat count and stamping the last active time marks the
                // unstable chat as alive. The single-chat branch above treats a non-zero time as
                // an accepted chat.
                UnstableChatManager.getIntance().setRecvHeartCount(0);
                UnstableChatManager.getIntance().setmLastActiveMsgTime(System.currentTimeMillis());
            } else if (sessionId == null) {
                Log.w("MessageManager", "receive message session id is null");
                if ("auto_reply".equals(cmsg.getmAttention())) {
                    //if is auto reply,just return
                    Log.w("MessageManager", "receive auto reply message in and ignore");
                    return;
                }
                if (!UnstableChatManager.getIntance().hasActiveUnstableChat(UserManager.getInstance().getUserMe().getName(),
                        from)) {
                    User contact = UserManager.getInstance().getUserIncontacters(cmsg.getFrom());
                    if (contact.isSupportNewUnStableChat()) {
                        UnstableChatManager.getIntance().deleteAllUnstableMessage();
                    }
                    return;
                } else {
                    //如果目前有active的不稳定会话，则将老版本会话中的消息给存下来
                    Log.i("MessageManager", "recv unstable msg with new unstable" + "chat");
                    id = UnstableChatManager.getIntance().saveUnstableMessage(cmsg);
                    UnstableChatManager.getIntance().setRecvHeartCount(0);
                    UnstableChatManager.getIntance().setmLastActiveMsgTime(System.currentTimeMillis());
                }
            } else {
                // A non-null session id that differs from the active unstable chat is dropped
                // without saving or a receipt.
                return;
            }
        }
        //修正id
        cmsg.setId(Long.toString(id));
        /*
         * 分发消息
         */
        if ("channel".equals(chatType)) {
            // Channel, bot and feedback messages are dispatched by their own path. Everything
            // else, including unstable messages, goes through the single-chat dispatch.
            AkeyChatUtils.dispatchChannelMsg(from, true);
        } else if ("bot".equals(chatType)) {
            AkeyChatUtils.dispatchBotMsg(from, true);
        } else if ("approval_notice".equals(chatType)) {
            // approval notices are not dispatched
        } else if ("session_type_notification".equals(chatType)) {
            // Notifications are dispatched only when they carry a bean that asks to notify the
            // user.
            if (cmsg.getNotificationBean() != null) {
                if (cmsg.getNotificationBean().getNeedNoticeUser()) {
                    AkeyChatUtils.dispatchNotificationMsg(cmsg, true);
                }
            }
        } else if ("feedback".equals(chatType)) {
            AkeyChatUtils.dispatchFeedbackMsg(cmsg.getWith(), true);
        } else {
            AkeyChatUtils.dispatchSingleMsg(from, isUnstable, true);
        }
        // let ui know a new msg is coming
        // 消息会在界面呈现
        EventBusHelper.sendEvent(new ChatMessageEvent3(cmsg, true, false));
        String with = cmsg.getWith();
        Log.i("MessageManager", "we get message with:" + with + "," + chatType);
        // This notification type also triggers a connectivity probe event.
        if ("friendsandmucrooms_notification.complain".equals(cmsg.getType())) {
            EventBusHelper.sendEvent(new ComplainEvent());
        }

        //PrivacyRecvAndReadSwitch on is all chats in can send all refer
        //akeychat assistant ignore this switch
        //unstable chat always need refer
        boolean needSendReadRefer = AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() | isUnstable;
        if ((needSendReadRefer | AkeyChatUtils.isAKeyAssistant(with)) & "recv_message".equals(cmsg.getDir())) {
            addHandlerIntoSender(new MessageRecvReceiptsHandler(cmsg, true));
        }
    }

    /**
     * Chat type maps to "pt" as 0→"1", 1→"0", 7→"2", any other→"3". Every exception, including a
     * null config or a missing "with", is swallowed so logging never affects the caller.
     */
    private void logTranslateConfig(TranslateConfigData tc) {
        String chatType = "0";
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            //paramter "pn" is the single chat user name
            map.put("pn", tc.getWith().split("@")[0]);
            map.put("e", "0");
            int chansatType = tc.getChatType();
            switch (chansatType) {
                case 0:
                    chatType = "1";
                    break;
                case 1:
                    break;
                case 7:
                    chatType = "2";
                    break;
                default:
                    chatType = "3";
                    break;
            }
            map.put("pt", chatType);
            AkeyChatUtils.logForTranslate(map);
        } catch (Exception ex) {

        }
    }

    /**
     * generateOneImageMessage runs when the source is built, not when it is subscribed, because
     * Observable.just takes a ready value.
     */
    private static ObservableSource generateImageMessageSource(ChatMessageBuilder builder) {
        return Observable.just(
                generateOneImageMessage(builder)
        );
    }

    /**
     * Only files under the user root path are deleted. When no root is known, any given file is
     * deleted.
     */
    private void deleteLocalFile(File localFile) {
        if (localFile == null)
            return;
        String absPath = localFile.getAbsolutePath();
        String root = FileUtil.getUserRootPath();
        // Delete local file only if it's our own file.
        boolean shouldDel = false;
        if (root == null) {
            shouldDel = true;
        } else {
            if (absPath.startsWith(root))
                shouldDel = true;
        }
        if (shouldDel) {
            localFile.delete();
        }
    }

    private void emitImageMessage(Uri imageUri, String content, String withUser, String to, String from,
                                  int destroyTime, String messageType, ChatMessage replyMessage,
                                  ObservableEmitter emitter) {
        // Emits exactly one message and then completes. The last argument passes no extra message.
        emitter.onNext(
                generateOneImageMessage(imageUri, content, withUser, to, from,
                        destroyTime, messageType, replyMessage, null)
        );
        emitter.onComplete();
    }

    /**
     * If a message with the same unique id is already stored, the stored copy is returned, so a
     * duplicate stanza is never parsed twice. Stanzas that are not media and not text-like yield
     * null.
     */
    private ChatMessage parseChatMessage(Stanza packet) {
        if (!(packet instanceof Message)) {
            Log.w("MessageManager", "packet is not message, don't parse this message.");
            return null;
        }
        Message message = (Message) packet;
        Map<String, Object> map = JivePropertiesManager.getProperties(message);

        String uniqueID = (String) map.get("message.prop.id");
        ChatMessage chatMsg = getOneMessageByUniqueId(uniqueID);
        if (chatMsg != null) {
            return chatMsg;
        }
        String ctrlType = (String) map.get("message.prop.ctrl.msgtype");
        String chattype = (String) map.get("message.prop.chattype");
        String type = (String) map.get("message.prop.type");
        if ("image".equals(ctrlType) || "audio".equals(ctrlType) || "video".equals(ctrlType) ||
                "file".equals(ctrlType)) {
            // Media in a generalized single chat goes through the chat parser, and media in any
            // other chat type goes through parseAttachmentMessage.
            if (ChatMessage.isGeneralizedSingleMessage(chattype)) {
                chatMsg = parseXmppChatMessage(message);
            } else {
                chatMsg = parseAttachmentMessage(message);
            }
        } else if ("message.prop.type.chat".equals(type)
                || "card".equals(ctrlType)
                || "redpocket".equals(ctrlType)
                || "articles".equals(ctrlType)
                ) {
            chatMsg = parseXmppTextMessage(message);
        } else {
            Log.w("MessageManager", "ctrlType:" + ctrlType + " chatType:" + chattype + " type:" + type);
        }

        return chatMsg;
    }

    private static String getWithFromCursor(Cursor cur, int idx) {

        int columnIndex = cur.getColumnIndex("with");
        String with = cur.getString(columnIndex);
        return with;
    }


    /**
     * Returns null when the message must be ignored: the sender or group is unknown for an
     * encrypted message, group decryption yields nothing, any exception occurs while decrypting,
     * or the content does not parse as an Attachment. Callers must handle null.
     */
    private static ChatMessage parseAttachmentMessage(Message m) {
        Map<String, Object> pp = JivePropertiesManager.getProperties(m);

        String fromJid = getJid(m, true);
        String myName = AppConfigManager.getInstance().getUsername();
        String fName = fromJid.split("@")[0];

        String time = (String) pp.get("message.prop.time");
        String with = (String) pp.get("message.prop.with");
        String destu = (String) pp.get("message.prop.destroy");
        String attention = (String) pp.get("message.prop.attention");
        String security = (String) pp.get("message.prop.security");
        String chatType = (String) pp.get("message.prop.chattype");
        String type = (String) pp.get("message.prop.ctrl.msgtype");
        String uniqueId = (String) pp.get("message.prop.id");
        String groupVersion = (String) pp.get("message.prop.akey");
        String timestamp = (String) pp.get("message.prop.timestamp");
        String bat = (String) pp.get("message.prop.at");
        String sourceMT = (String) pp.get("message.prop.source_device");
        String refUid = (String) pp.get("message.prop.ref_uid");
        long refSeqNO = parseRefSeq(pp);
        String refSrc = (String) pp.get("message.prop.ref_src");
        String refBody = (String) pp.get("message.prop.ref_body");
        String refMsgHead = (String) pp.get("message.prop.ref_original_msg_head");
        String refMsgType = (String) pp.get("message.prop.ref_original_msg_type");
        String seqNO = (String) pp.get("message.prop.seqNo");
        String msgStorage = (String) pp.get("message.prop.storage");
        ChatMessage cm = new ChatMessage();
        cm.setUniqueId(uniqueId);

        // A stanza whose sender local part equals our username is our own message from another
        // device. It is stored as sent and already read.
        if (myName.equals(fName)) {
            cm.setDir("send_message");
            cm.setReadStatus("read");
        } else {
            cm.setDir("recv_message");
        }

        long encryptVersion = -1;
        Object v = pp.get("message.prop.encryptVer");
        if (v instanceof Long) {
            encryptVersion = (long) v;
        } else if (v instanceof String) {
            encryptVersion = Long.parseLong((String) v);
        }
        long seqL = -1;
        // A missing or non-numeric seqNo leaves the sequence at -1, and the stanza XML is logged.
        try {
            seqL = Long.parseLong(seqNO);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("MessageManager", "this message is:" + m.toXML());
        }

        // parse messageseq no
        cm.setmSeqNO(seqL);
        cm.setFrom(fromJid);
        cm.setWith(with);
        cm.setDestroy(destu);
        cm.setmAttention(attention);
        cm.setFromHD(sourceMT);
        cm.setMsgStorage(msgStorage);
        // parse be @ users list
        String targetAtList = null;
        // An "attention" message targets everyone, so the at-list becomes just our own username.
        // For username "u1" this gives ["u1"]. Invalid JSON is logged and the list is left unset.
        if ("attention".equals(attention)) {
            targetAtList = "[\"" + AppConfigManager.getInstance().getUsername() + "\"]";
        } else {
            targetAtList = bat;
        }

        try {
            cm.setmBeAtJidsList((JSONArray) JSON.parse(targetAtList));
        } catch (JSONException e) { // may be a illegal json...
            Log.w("MessageManager", "receive one at_message,parse be at jids failed");
        }

        cm.setChatType(chatType);
        cm.setSecurity(security);
        boolean needCheck = "encryption".equals(cm.getSecurity());
        setSecurity(cm, needCheck);


        cm.setContent("");


        String locTime;
        // A missing time falls back to the current local date. A missing timestamp is derived from
        // whichever time was chosen.
        if (time == null || time.length() == 0) {
            locTime = TimeUtils.getCurDateStr();
            Log.e("MessageManager", "time is error!  local time:" + locTime);
        } else {
            locTime = time;
        }

        String t = null;
        if (timestamp == null || timestamp.isEmpty()) {
            t = TimeUtils.dateToStr(locTime);
        } else {
            t = timestamp;
        }
        cm.setTime(locTime);
        cm.setTimestamp(t);

        cm.setType(type);
        if (security == null) {
            Log.w("MessageManager", "this illegal message" + m.toXML());
        }
        String content = m.getBody();
        String extra = null;
        if (needCheck) {
            try {
                //是否有该加密版本的key
                boolean hasKey = AKeyManager.getInstance().isIncluded(encryptVersion);
                User contact;
                if (myName.equals(fName)) {
                    contact = UserManager.getInstance().getUserMe();
                } else {
                    contact = UserManager.getInstance().getUserInfoByName(fName, hasKey,!hasKey);
                }
                // The group is looked up by the local part of "with". An unknown group drops the
                // message.
                String groupName = with.split("@")[0];
                Group g = GroupManager.getInstance().getGroupBySimpleName(groupName);

                if (contact == null) {
                    Log.w("MessageManager", "this guy do not in this group,ignore this message" + m.toXML());
                    return null;
                } else if (null == g) {
                    Log.w("MessageManager", "g is null so will ignore this msg");
                    return null;
                }
                cm.setSecurity(security);
                if (hasKey) {
                    cm.setEncryptVer(encryptVersion);
                    cm.setE2EMessage(Akeychat.E2EMessage.parseFrom(Base64Codec.decode(m.getBody())));
                    String[] s;
                    s = AKeyManager.getInstance().decryptGroup(g, cm, refBody, refMsgHead);
                    if (null == s) {
                        Log.w("MessageManager", "encrypted data is null so ignore this msg");
                        return null;
                    }
                    // The group decryption result is read positionally: [0] content, [1]
                    // replied-to body, [2] extra. Shorter arrays leave the missing parts null.
                    content = s[0];
                    refBody = s.length > 1 ? s[1] : null;
                    extra = s.length > 2 ? s[2] : null;
                } else { //no key for this version: decrypt with the working key if there is one
                    if (AKeyManager.getInstance().getWorkingAKey() != null) {
                        content = AKeyManager.getInstance().decryptData(contact, m.getBody(), groupVersion).trim();
                        if (!TextUtils.isEmpty(refBody)) {
                            refBody = AKeyManager.getInstance().decryptData(contact, refBody, groupVersion).trim();
                        }
                    } else {
                        Log.w("MessageManager", "working key is null parse g file");
                        content = m.getBody();
                        cm.setSecurity("raw_encryption");
                        cm.setStatus("hide");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.i("MessageManager", "not encryption");
            cm.setSecurity(security);
        }

        cm.setContent(content);
        if (!"raw_encryption".equals(security)) {
            Attachment att = Attachment.loads(content);
            // Attachment content must parse, otherwise the whole message is dropped.
            if (null == att) {
                Log.w("MessageManager", "att is null");
                return null;
            }
            boolean isTmp = att.isReadOnly();
            // Reply data is filled only when ref uid, source and body are all non-empty. replyMe
            // is set when the source local part equals our username.
            if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc) && !TextUtils.isEmpty(refBody)) {
                //if the reply user is me ,then mark message
                if (AppConfigManager.getInstance().getUsername().equals(refSrc.split("@")[0])) {
                    cm.setReplyInfo("replyMe");
                }
                fillReplyAttachment(cm, att, refUid, refSrc, refBody, refMsgType, extra, refSeqNO);
            }
            if ("image".equals(type) || "video".equals(type)) {
                String filePath;
                // The origin uri is kept only for antiShot 1. Such images are also named by their
                // origin key below, while others use the plain key.
                if (att.getAntiShot() != 1) {
                    att.setOriginUri("");
                }
                //是否是视频
                if ("video".equals(type)) {
                    //发往视频文件地址
                    filePath = FileUtil.getVideoPathByWith(with);

                    if ("recv_message".equals(cm.getDir())) {
                        cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_video));
                    } else {
                        cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_video));
                    }

                    //拼接解密后的本地视频uri
                    String srcUri = FileUtil.getVideoPathByWith(with) + att.getKey() + ".decr";
                    att.setSrcUri(srcUri);

                } else {
                    //发往图片文件地址
                    filePath = FileUtil.getImagePathByWith(with, isTmp);
                    //handle tmp picture
                    if (att.getOriginTextLen() != 0) {
                        if ("recv_message".equals(cm.getDir())) {
                            cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_burn_message));
                        } else {
                            cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_burn));
                        }
                    } else {
                        if ("recv_message".equals(cm.getDir())) {
                            cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_picture));
                        } else {
                            cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_picture));
                        }
                    }

                    String filename = ImageUtil.getLocalSrcImageNameByKey((1 == att.getAntiShot()) ? att
                            .getOriginKey() : att.getKey());
                    att.setSrcUri(FileUtil.getImagePathByWith(with, isTmp) + filename);
                }


                //拼接解密后的本地资源缩略图
                String path = ImageUtil.getLocalSrcImageNameByKey(att.getThumbKey());
                // The thumbnail lives in the same directory as the main file, for both image and
                // video.
                att.setThumbUri(filePath + path);

                cm.setAttachment(att);
                cm.setStatus("success");
                // Image and video return here with status success, so the audio and file handling
                // below never runs for them.
                return cm;
            }

            if ("audio".equals(type)) {
                if ("recv_message".equals(cm.getDir())) {
                    cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_voice));
                } else {
                    cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_voice));
                }
                // Encrypted audio is stored with a ".decr" suffix and plain audio without it. Any
                // other security value leaves the src uri unset.
                if ("encryption".equals(security)) {
                    String path = ImageUtil.getLocalSrcImageNameByKey(att.getKey());
                    att.setSrcUri(FileUtil.getAudioPathByWith(with) + path + ".decr");
                } else if ("plain".equals(security)) {
                    String path = ImageUtil.getLocalSrcImageNameByKey(att.getKey());
                    att.setSrcUri(FileUtil.getAudioPathByWith(with) + path);
                } else {
                    Log.w("MessageManager", "other security type:" + security);
                }
            } else if ("file".equals(type)) {
                if ("recv_message".equals(cm.getDir())) {
                    cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_file));
                } else {
                    cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_file));
                }
                // File attachments start as not downloaded. A thumbnail path is set only for
                // encryption or plain security.
                att.setFileStatus("undownload");
                if (!TextUtils.isEmpty(att.getThumbKey())) {
                    String path = ImageUtil.getLocalSrcImageNameByKey(att.getThumbKey());
                    if ("encryption".equals(security)) {
                        att.setThumbUri(FileUtil.getUserFilePath() + path);
                    } else if ("plain".equals(security)) {
                        att.setThumbUri(FileUtil.getUserFilePath() + path);
                    }
                }
            }
            cm.setAttachment(att);
        }

        // When the received security is raw_encryption, the status keeps whatever was set earlier.
        if (!"raw_encryption".equals(security)) {
            cm.setStatus("success");
        }

        return cm;
    }

}
