/*
 * Sends one file chat message over XMPP, either after its attachment has been uploaded or straight
 * away when the message already carries remote storage data and a valid file key. execute resolves
 * the connection and target JID, defers when the connection is not ready, and maps the chat type
 * to an upload path and retry count. It then either calls onFileUploadDone directly or hands off
 * to handleAttachmentUpload. onFileUploadDone builds the stanza through prepareMessage, whose
 * result "send", "finish" or "error" decides in sendStanzaResult whether the stanza goes out. The
 * connection, entityJid, chatType and transmitting fields are set in execute and read by the later
 * steps, so execute must run first.
 */
package app.worker;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.Server;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.text.TextUtils;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import app.config.AppConfig;

import app.event.BurnMessageEvent;
import app.event.ChatMessageEvent4;
import app.event.ToastEvent;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

/**
 * Handler for one outgoing file message; the inherited message, attachment, xmppMessage and
 * encryptKeyInfo fields are shared between the build and send steps.
 */
public class SendFileMsgHandler extends BaseSendMsgHandler {

    /**
     * Connection, recipient JID and chat type are captured once in execute and reused when the
     * stanza is built and sent.
     */
    private XMPPConnection connection;
    private BareJid entityJid;
    private Akeychat.ChatType chatType;

    /**
     * Set from the constructor; when true, execute reports the message as errored and finishes
     * without building or sending anything.
     */
    private final boolean failed;
    /**
     * True when the message already has storage data and a valid file key, so the upload and the
     * local-file check are skipped and only storage is persisted again.
     */
    private boolean transmitting;

    public SendFileMsgHandler(boolean isSent, boolean isMessageError, ChatMessage message, ProgressReporter progressReporter) {
        super(isSent, message, progressReporter);
        failed = isMessageError;
    }

    /**
     * Returns the result of deferSendUntilReconnect, with the stage label, when the manager
     * reports no effective connection, a field is unset, or getUser is null or throws; otherwise
     * returns false.
     */
    private boolean deferIfConnectionNotReady(String stage) {
        if (!ConnectionManager.XmppConnectionManager.getInstance().isEffective()) {
            return deferSendUntilReconnect(stage);
        }
        if (connection == null || entityJid == null) {
            return deferSendUntilReconnect(stage);
        }
        try {
            if (connection.getUser() == null) {
                return deferSendUntilReconnect(stage);
            }
        } catch (Exception e) {
            return deferSendUntilReconnect(stage);
        }
        return false;
    }

    /**
     * Builds xmppMessage from the chat message and attachment; returns "send" when the stanza is
     * ready, or "finish" when the message was dropped, deleted or marked as errored along the way.
     */
    private String prepareMessage() {
        String uniqueId = message.getUniqueId();
        // A message already scheduled for destruction is burnt in the UI and deleted from the
        // database instead of being sent.
        if (MessageManager.isInDestroy(uniqueId)) {
            EventBusHelper.sendEvent(new BurnMessageEvent(message));
            MessageManager.getInstance().delMessageByUniqueId(uniqueId);
            Log.w("SendFileMsgHandler", "you destroy msg so we burn it and del it in db:" + uniqueId);
            return "finish";
        }
        // Keeps an attachment already set on the handler and falls back to the one stored on the
        // message.
        attachment = attachment != null ? attachment : message.getAttachment();
        if (attachment == null) {
            Log.i("SendFileMsgHandler", "error msg do not continue");
            return "finish";
        }
        // A sensitive file is deleted, the session's last message is recomputed, and the chat view
        // is notified.
        if (AppConfigManager.getInstance().checkSensitive(message)) {//检查消息合法性
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.lng_sensitive_file_fobid_send_info)));
            Log.i("SendFileMsgHandler", "checkSensitive del msg is1 " + MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId()));
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(message);
            EventBusHelper.sendEvent(new ChatMessageEvent4(message));
            return "finish";
        }
        //构建xmppMessage
        xmppMessage = new org.jivesoftware.smack.packet.Message();
        xmppMessage.setType(org.jivesoftware.smack.packet.Message.Type.chat);
        MessageManager.addProperty(xmppMessage, "message.prop.id", uniqueId);
        MessageManager.addProperty(xmppMessage, "message.prop.type", "message.prop.type.ctrl");
        String timeString = getMessageTime();
        MessageManager.addProperty(xmppMessage, "message.prop.time", timeString);
        MessageManager.addProperty(xmppMessage, "message.prop.timestamp", message.getTimestamp());
        String target = message.getWith();
        // The assistant is addressed through its domain service, so "x@host" becomes
        // "customerservice.host"; a target without '@' throws, which prepareMessageSafe turns into
        // "error".
        if (AkeyChatUtils.isAKeyAssistant(target)) {
            target = "customerservice." + target.split("@")[1];
        }
        if (message.isNewTransform()) {
            MessageManager.addProperty(xmppMessage, "message.prop.sign.type", "bulk_forward");
        }
        MessageManager.addProperty(xmppMessage, "message.prop.with", target);
        MessageManager.addProperty(xmppMessage, "message.prop.destroy", message.getDestroy());
        // The part after '/' of the full JID is sent as the source device, so "u@d/res" yields
        // "res"; a bare JID adds no property.
        String device = ConnectionManager.XmppConnectionManager.getInstance().getConnection().getUser().toString();
        if (device.contains("/")) {
            MessageManager.addProperty(xmppMessage, "message.prop.source_device", device.split("/")[1]);
        }
        MessageManager.addProperty(xmppMessage, "message.prop.chattype", message.getChatType());
        fixGifType();
        String refUid = attachment.getRefUid();
        long refSeq = attachment.getRefSeq();
        String refSrc = attachment.getRefSrc();
        String refBody = attachment.getRefBody();
        String refType = attachment.getRefMsgType();
        String refMsgHead = null;
        // ref body as it is put into the outgoing stanza (encrypted when the message is secure)
        String sentRefBody = null;
        byte[] refHead = attachment.getRefMsgHead();
        // Empty or null reference fields become "" so the notEmpty test further down sees a single
        // form of absence.
        if (StringUtils.empty(refUid)) {
            refUid = "";
        }
        if (StringUtils.empty(refSrc)) {
            refSrc = "";
        }
        if (StringUtils.empty(refBody)) {
            refBody = "";
        }
        if (StringUtils.empty(refType)) {
            refType = "";
        }

        // Every security value other than exactly "plain", null included, takes the encrypted
        // branch.
        boolean isSecurity = !"plain".equals(message.getSecurity());
        MessageManager.addProperty(xmppMessage, "message.prop.security", message.getSecurity());
        boolean isUnstable = "unstable".equals(message.getChatType());
        // In a read-only session, non-audio messages to the assistant, bots or channels are
        // deleted and replaced by a local tip message instead of being sent.
        if (AppConfigManager.getInstance().isOnlyReadSession() &&
                (AkeyChatUtils.isAKeyAssistant(target) || "bot".equals(message.getChatType()) ||
                        "channel".equals(message.getChatType())) && !"audio".equals(message.getType())) {
            MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId());
            MessageManager.getInstance().generateOneTipsMessage(message.getWith(), message.getWith(),
                    message.getChatType(), "recv_message", TimeUtils.getRightTime(),
                    ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.send_hint_content1), false);
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(message);
            EventBusHelper.sendEvent(new ChatMessageEvent4(message));
            return "finish";
        } else if (isSecurity) {
            String akeyType = message.getAKeyType();
            if (TextUtils.isEmpty(akeyType)) {
                akeyType = "akey.sw";
            }
            MessageManager.addProperty(xmppMessage, "message.prop.akey", akeyType);

            // With the new file encryption, a file key is derived by HKDF from the message key
            // material only when none is stored yet, so a resend keeps the same key.
            if (AppConfigManager.getInstance().isUseNewEncryptFile()) {
                if (TextUtils.isEmpty(attachment.getFileKeyBase64())) {
                    byte[] fileKey = AKCEncryptWrapper.getInstance().NativeHKDF(getEncryptKeyInfo().messageMf, AKCEncryptWrapper.getInstance().totalLen());
                    attachment.setFileKeyBase64(Base64Codec.encodeBytes(fileKey));
                }
                Log.d("dbg", "new key is set");
                attachment.setVerson(1);
            }
            // Unstable chats are never marked read-only; a read-only attachment is announced with
            // encryptVer 2, all others with 1.
            boolean isReadOnly = isSendBlocked(attachment, message) && !isUnstable;

            MessageManager.addProperty(xmppMessage, "message.prop.encryptVer", isReadOnly ? 2L : 1L);

            attachment.setReadOnly(isReadOnly);

            String contentJSON = attachment.dumps(false);

            Log.i("SendFileMsgHandler", "before sending size:" + contentJSON.length());
            AKeyManager.AttachEncryptInfo infoFile = getEncryptKeyInfo();
            String[] result = null;
            // Server file encryption version 1 encrypts for the recipient user looked up by
            // target; any other version uses the cached per-file key info.
            if (AppConfigManager.getInstance().getServer().getFile_encrypt_ver() == 1) {
                User receiver = UserManager.getInstance().getUserInfoByJid(target);
                result = AKeyManager.getInstance().encryptAttachment(receiver, contentJSON, refBody, refHead, message);
            } else {
                result = AKeyManager.getInstance().encryptAttachment(infoFile, contentJSON, refBody, refHead, message);
            }

            // A null encryption result marks the message as errored and reports it to the callback
            // before stopping.
            if (result == null) {
                message.setStatus("error");
                sendCallback.onSentResult(message, null);
                Log.w("SendFileMsgHandler", "encrypted data is null");
                return "finish";
            }

            // The result holds the encrypted body first, then the encrypted reference body and
            // reference head when present; shorter arrays leave those null.
            xmppMessage.setBody(result[0]);
            int length = result.length;
            sentRefBody = length > 1 ? result[1] : null;
            refMsgHead = length > 2 ? result[2] : null;
        } else {
            // Plain feedback messages carry the session's read-only flag in their attachment.
            if ("feedback".equals(message.getChatType())) {
                boolean readOnly = AppConfigManager.getInstance().isOnlyReadSession();
                attachment.setReadOnly(readOnly);
            }
            xmppMessage.setBody(message.getAttachment().dumps(false));
            refMsgHead = null;
            sentRefBody = StringUtils.notEmpty(refBody) ? refBody : null;
        }
        // Reference properties are added only when all five values exist; on the plain path
        // sentRefBody equals refBody, and refSeq is sent as its decimal string.
        if (StringUtils.notEmpty(refUid) && StringUtils.notEmpty(refSrc) && StringUtils.notEmpty(refBody) && StringUtils.notEmpty(sentRefBody) && StringUtils.notEmpty(refType)) {
            MessageManager.addProperty(xmppMessage, "message.prop.ref_uid", refUid);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_seq", "" + refSeq);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_src", refSrc);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_body", sentRefBody);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_original_msg_type", refType);
            if (!TextUtils.isEmpty(refMsgHead)) {
                MessageManager.addProperty(xmppMessage, "message.prop.ref_original_msg_head", refMsgHead);
            }
        }
        Log.w("SendFileMsgHandler", "mSendMsg the getTime is " + timeString);
        String msgType = message.getType();
        MessageManager.addProperty(xmppMessage, "message.prop.ctrl.msgtype", msgType);
        // The stanza id is the message unique id, the same value already sent as message.prop.id.
        xmppMessage.setStanzaId(message.getUniqueId());
        // Unstable chats also carry the chat owner and the currently active unstable session id.
        if (isUnstable) {
            Log.i("SendFileMsgHandler", "is unstable msg");
            MessageManager.addProperty(xmppMessage, "message.prop.unstablechatowner", message.getUnStableChatOwner());
            MessageManager.addProperty(xmppMessage, "message.prop.unstable.sessionid",
                    UnstableChatManager.getIntance().getmActiveUnstableChatID());
        }
        // A fresh send needs the local source file; if its path is invalid the user is told, the
        // message is errored and sending stops.
        if (!FileUtil.checkPathValid(message.getAttachment().getSrcUri()) && !transmitting) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.media_file_does_not)));
            message.setStatus("error");
            sendCallback.onSentResult(message, null);
            return "finish";
        }
        // After fillMsgStorage, a transmitting message persists only its storage, while a fresh
        // one also saves the full attachment JSON dumped with true.
        fillMsgStorage(xmppMessage, msgType, transmitting);
        if (transmitting) {
            MessageManager.getInstance().updateMsgStorage(message.getUniqueId(), message.getMsgStorage());
        } else {
            MessageManager.getInstance().updateMsgStorageAndAttachment(message.getUniqueId(), message.getMsgStorage(), message.getAttachment().dumps(true));
        }
        // The recipient is the JID resolved in execute, which for the assistant is the customer
        // service domain JID.
        xmppMessage.setTo(entityJid);
        return "send";
    }

    /**
     * Runs after the result handler has returned, even when sendStanzaResult deferred or failed,
     * so the send is always signalled as finished.
     */
    private void onSendComplete() {
        Log.d("dbg", "mSendMsg is " + message.getMsgStorage());
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    /**
     * Runs only if the result handler itself throws; it ends the send the same way as
     * onSendComplete.
     */
    private void onSendError(Throwable e) {
        e.printStackTrace();
        Log.d("dbg", "mSendMsg is " + message.getMsgStorage());
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    /**
     * Only "send" puts the stanza on the wire; "finish" and "error" just drop the waiting record,
     * and every path clears the transform-table entry.
     */
    private void sendStanzaResult(String s) {
        try {
            if ("send".equals(s)) {
                // The connection is checked again because it may have dropped while the stanza was
                // being built.
                if (connectionNotEffectiveBeforeSend()) {
                    return;
                }
                // "inprogress" is stored before the stanza leaves, so the server's receipt, which
                // may be handled at once, is not overwritten by it.
                message.setStatus("inprogress");
                sendCallback.onSentResult(message, null);
                connection.sendStanza(xmppMessage);
                Log.i("SendFileMsgHandler", "sendXMPPMessage " + s);
            } else {
                removeWaitingRecord();
            }

            Log.i("SendFileMsgHandler", "sendXMPPMessage " + s);
            MessageManager.getInstance().removeFromTransformTable(uniqueId);
        } catch (Exception e) {
            onSendException(e);
            return;
        }
    }

    /**
     * A send failure first tries to defer until reconnect; if that does not take over, the stanza
     * is queued as an offline message and the transform entry is cleared.
     */
    private void onSendException(Exception e) {
        e.printStackTrace();
        Log.w("SendFileMsgHandler", "send file msg error");
        if (deferSendUntilReconnect("send_stanza_exception:" + e.getClass().getSimpleName())) {
            return;
        }
        MessageReliabilityManager.getInstance().addOFFLineMessage(xmppMessage);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    /**
     * Thin callbacks used by the subscription in onFileUploadDone.
     */
    private void onResultReceived(String s) {
        sendStanzaResult(s);
    }

    private void onErrorReceived(Throwable throwable) {
        onSendError(throwable);
    }

    /**
     * Any exception while building is turned into "error", which sendStanzaResult handles like
     * "finish" by removing the waiting record.
     */
    private String prepareMessageSafe() {
        try {
            return prepareMessage();
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Same connection test as before sending; only the stage label passed to the deferral differs.
     */
    private boolean connectionNotEffectiveBeforeBuild() {
        if (!ConnectionManager.XmppConnectionManager.getInstance().isEffective()) {
            return deferSendUntilReconnect("connection_not_effective_before_build");
        }
        return false;
    }

    private boolean connectionNotEffectiveBeforeSend() {
        if (!ConnectionManager.XmppConnectionManager.getInstance().isEffective()) {
            return deferSendUntilReconnect("connection_not_effective_before_send");
        }
        return false;
    }

    @Override
    protected void onFileUploadDone() {
        if (connectionNotEffectiveBeforeBuild()) {
            return;
        }
        Observable.just(prepareMessageSafe())
                .observeOn(Schedulers.io())
                .subscribe(s -> SendFileMsgHandler.this.onResultReceived(s), throwable -> SendFileMsgHandler.this.onErrorReceived(throwable), () -> SendFileMsgHandler.this.onSendComplete());
    }

    /**
     * Returns the current user for a chat with oneself; otherwise the local part of the peer JID,
     * or its intranet name found as "local#serverId" when the domain maps to a known server, e.g.
     * "alice@d" with server id "7" looks up "alice#7".
     */
    protected User resolveSender() {
        User sender;
        if (UserManager.getInstance().isUserMebyJID(message.getWith())) {
            sender = UserManager.getInstance().getUserMe();
        } else {
            String[] chatInfo = message.getWith().split("@");
            String intranetName = "";
            if (chatInfo.length > 1) {
                String serverID = AppConfigManager.getInstance().getServerIdByDomain(chatInfo[1]);
                if (serverID != null) {
                    intranetName = UserManager.getInstance().getUserNameByJid(chatInfo[0] + "#" + serverID);
                }
            }
            String username = TextUtils.isEmpty(intranetName) ? chatInfo[0] : intranetName;
            sender = UserManager.getInstance().getUserInfoByName(username);
        }
        return sender;
    }

    // region execute
    @Override
    public void execute() {

        // Feedback chats log a checkpoint before sending; any exception in this logging is
        // swallowed so the send goes on.
        if (message != null && "feedback".equals(message.getChatType())) {
            try {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", AppConfigManager.getInstance().canDealFeedback() ? "1" : "0");
                        put("id", "feedback_" + (AppConfigManager.getInstance().canDealFeedback() ? UserManager.getInstance().getUserNameByJid(message.getWith()) : AppConfigManager.getInstance().getUsername()));
                        put("fr", AppConfigManager.getInstance().isLoginByFeedBack() ? AppConfigManager.getInstance().getCurrentFeedbackCode() + "" : "0");
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK.getValue());
                // The first reply to each feedback user logs the time since the earliest visible
                // message, e.g. 61000 minus 1000 gives "60000"; adding the user to the list stops
                // later replies from being logged.
                if (AppConfigManager.getInstance().canDealFeedback()) {
                    String uname = UserManager.getInstance().getUserNameByJid(message.getWith());
                    if (!AppConfigManager.getInstance().getFeedbackMasterReplyList().contains(uname)) {
                        long isFirst = Long.parseLong(MessageManager.getMinSeqVisibleMessage(message.getWith()).getTimestamp());
                        long reply = TimeUtils.getRightTime();
                        long timeS = reply - isFirst;
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("id", "feedback_" + UserManager.getInstance().getUserNameByJid(message.getWith()));
                                put("tt", "" + timeS);
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK_AVG.getValue());
                        AppConfigManager.getInstance().addToFeedbackMasterReplyList(uname);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("SendFileMsgHandler", "Handler execute");

        String target;

        // Both non-empty storage and a valid file key are needed to skip the upload.
        transmitting = !TextUtils.isEmpty(message.getMsgStorage()) && hasValidFileKey();
        Log.d("SendFileMsgHandler", message.getMsgStorage() + "is transmit " + transmitting);
        target = message.getWith();

        connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();

        // The assistant's messages go to the customer service domain JID instead of the user's
        // entity JID.
        if (AkeyChatUtils.isAKeyAssistant(target)) {
            entityJid = UserManager.getDomainJid("customerservice." + message.getWith().split("@")[1]);
        } else {
            entityJid = UserManager.getEntityJid(target);
        }
        // Stops before any sleep, status change or upload when the connection or resolved JIDs are
        // not usable.
        if (deferIfConnectionNotReady("single_connection_not_ready_execute")) {
            return;
        }

        // A positive forward interval pauses the calling thread before each send.
        if (AppConfig.INSTANCE.forwardInterval() > 0) {
            try {
                Thread.sleep(AppConfig.INSTANCE.forwardInterval());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String cType = message.getChatType();
        String chatTypePath = "channel";

        // Every chat type besides channel, bot and feedback, unstable and self-chats included,
        // uses SingleChat.
        if ("channel".equals(cType)) {
            chatType = Akeychat.ChatType.ChannelChat;
        } else if ("bot".equals(cType)) {
            chatType = Akeychat.ChatType.BotChat;
        } else if ("feedback".equals(cType)) {
            chatType = Akeychat.ChatType.FeedbackChat;
        } else {
            chatType = Akeychat.ChatType.SingleChat;
        }

        // An already failed message is reported as errored and finished without uploading.
        if (failed) {
            message.setStatus("error");
            sendCallback.onSentResult(message, null);
            Log.w("SendFileMsgHandler", "is error");
            MessageManager.remindSendEventFinish(message);
            MessageManager.getInstance().removeFromTransformTable(uniqueId);
            return;
        }
        waitForConnection();
        Server server = AppConfigManager.getInstance().getServer();
        // Self-chats use path "miyun" with 1 upload retry; feedback, single and unstable use
        // "chat" with 2; channels keep "channel" with 3; bots use "bot" with 5; any other chat
        // type is errored and finished.
        if (UserManager.getInstance().isUserMebyJID(message.getWith())) {
            uploadRetryCount = 1;
            chatTypePath = "miyun";
        } else if ("feedback".equals(message.getChatType()) || "single".equals(message.getChatType()) ||
                "unstable".equals(message.getChatType())) {
            uploadRetryCount = 2;
            chatTypePath = "chat";
        } else if ("channel".equals(message.getChatType())) {
            uploadRetryCount = 3;
        } else if ("bot".equals(message.getChatType())) {
            uploadRetryCount = 5;
            chatTypePath = "bot";
        } else {
            Log.w("SendFileMsgHandler", "illegal session");
            markSendError();
            MessageManager.remindSendEventFinish(message,null);
            MessageManager.getInstance().removeFromTransformTable(uniqueId);
            return;
        }
        // Transmitting messages go straight to building and sending; otherwise only the four
        // listed cloud storage types upload, and an unknown type or null server is logged with no
        // further action.
        if (transmitting) {
            onFileUploadDone();
        } else {
            if (server != null) {
                if ("seaweedfs".equals(server.getCloudFS()) ||
                        "aliyun".equals(server.getCloudFS()) ||
                        "aws".equals(server.getCloudFS()) ||
                        "qiniu".equals(server.getCloudFS())) {
                    handleAttachmentUpload(chatTypePath, chatType, server.getCloudFS());
                } else {
                    Log.w("SendFileMsgHandler", "unknown cloudfs type:" + server.getCloudFS());
                }
            } else {
                Log.i("SendFileMsgHandler", "server is null");
            }
        }
    }
    // endregion

    @Override
    protected AKeyManager.AttachEncryptInfo getEncryptKeyInfo() {
        // The key info is built once from the attachment source path and resolveSender, then
        // cached, so later calls return the same value even if the path changes.
        if (encryptKeyInfo == null) {
            String filePath = message.getAttachment().getSrcUri();
            User receiver = resolveSender();
            encryptKeyInfo = AKeyManager.getInstance().getSingleAttachEncryptInfo(receiver, filePath);
        }
        return encryptKeyInfo;
    }
}
