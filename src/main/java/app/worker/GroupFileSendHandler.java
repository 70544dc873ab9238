/*
 * Sends a file message to a group chat through the group's XMPP room. execute resolves the room,
 * decides whether this is a forward that can reuse stored file data (transmit), checks that the
 * group and room exist, waits for the connection and caches the key info. sendWithCloudFs then
 * either calls onFileUploadDone at once for forwards or asks the base class to upload to one of
 * four storage backends. onFileUploadDone builds the stanza through buildFileMessage, which
 * returns "send", "finish", "error" or null. It then passes that verdict to handleBuildResult on
 * the io scheduler, which sends through the room or cleans up. The fields muc, transmit and group,
 * plus the inherited xmppMessage, attachment and encryptKeyInfo, carry state between these steps.
 */
package app.worker;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.Server;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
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

import app.event.BanSpeakEvent;
import app.event.BurnMessageEvent;
import app.event.ChatMessageEvent4;
import app.event.ToastEvent;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupFileSendHandler extends BaseSendMsgHandler {
    /**
     * Room handle set by loadMuc at the start of execute. It stays null when the group is unknown
     * or GroupManager returns no room, and isSendBlocked and handleConnectionFailure both check
     * for that.
     */
    private MultiUserChat muc;
    /**
     * True when the message already has msgStorage and hasValidFileKey passes. It skips the
     * upload, skips the local file existence check in buildFileMessage, and chooses
     * updateMsgStorage over updateMsgStorageAndAttachment.
     */
    private boolean transmit;
    /**
     * Resolved once in the constructor and may be null, which isSendBlocked turns into an error
     * result.
     */
    private final Group group;

    public GroupFileSendHandler(boolean bForward, ChatMessage message, ProgressReporter listener, String to) {
        super(bForward, message, listener);
        // The recipient is first mapped to a simple name, and the group is then looked up by that
        // simple name.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(to));
    }

    /**
     * Returns true when deferSendUntilReconnect has taken over the failure, so the caller must
     * stop. Returns false only when the connection is effective, both muc and group exist, and a
     * logged-in user is present.
     */
    private boolean handleConnectionFailure(String errorInfo) {
        if (!ConnectionManager.Companion.getInstance().isEffective()) {
            return deferSendUntilReconnect(errorInfo);
        }
        if (muc == null || group == null) {
            return deferSendUntilReconnect(errorInfo);
        }
        // Any exception thrown while reading the connection or its user is handled the same way as
        // a missing connection or user.
        try {
            if (ConnectionManager.Companion.getInstance().getConnection() == null || ConnectionManager.Companion.getInstance().getConnection().getUser() == null) {
                return deferSendUntilReconnect(errorInfo);
            }
        } catch (Exception e) {
            return deferSendUntilReconnect(errorInfo);
        }
        return false;
    }

    private void sendWithCloudFs() {
        Server server = AppConfigManager.getInstance().getServer();
        if (transmit) {
            // 转发消息时通过onFileUploadDone，跳过上传
            onFileUploadDone();
            return;
        } else if (server == null) {
            Log.i("SendGroupFileMsgHandler", "server is null");
            return;
        }
        String cloudFsType = server.getCloudFS();
        // Only these four backend names lead to an upload, and the chat type values tell
        // handleAttachmentUpload that this is a group chat. Any other value is logged, and the
        // send stops without a result callback.
        if ("seaweedfs".equals(cloudFsType) || "aliyun".equals(cloudFsType) || "aws".equals(cloudFsType) || "qiniu".equals(cloudFsType)) {
            handleAttachmentUpload("groupchat", Akeychat.ChatType.GroupChat, cloudFsType);
        } else {
            Log.w("SendGroupFileMsgHandler", "unknown cloudfs type:" + cloudFsType);
        }
    }

    /**
     * Fills xmppMessage and returns a verdict. It returns "finish" when the message is dropped or
     * has ended on its own, and "send" when the stanza is ready. Policy refusals (blackboard, ban,
     * mute, rate limit, role tip) throw instead, and buildFileMessageSafely maps them to "error"
     * unless the reconnect path takes over.
     */
    private String buildFileMessage() throws Exception {
        String xmppMsgId = message.getUniqueId();
        // A message the user destroyed before it went out is burned in the view and deleted from
        // the database instead of being sent.
        if (MessageManager.isInDestroy(xmppMsgId)) {
            EventBusHelper.sendEvent(new BurnMessageEvent(message));
            MessageManager.getInstance().delMessageByUniqueId(xmppMsgId);
            Log.w("SendGroupFileMsgHandler", "you destroy msg so we burn it and del it in db:" + xmppMsgId);
            return "finish";
        }
        // The attachment field may already be set during the upload step. Otherwise it falls back
        // to the message's own attachment, and with neither the send ends without a result
        // callback.
        if (this.attachment == null) {
            attachment = message.getAttachment();
            if (attachment == null) {
                Log.i("SendGroupFileMsgHandler", "error msg do not continue");
                return "finish";
            }
        }

        if (AppConfigManager.getInstance().checkSensitive(message)) {// 敏感词不发送
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(AppContextHolder.getResource(),
                    StringResourceIds.lng_sensitive_file_fobid_send_info)));
            // The local row is deleted, the session's last message is recomputed, and
            // ChatMessageEvent4 refreshes the view.
            Log.i("SendGroupFileMsgHandler", "checkSensitive del msg is " + MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId()));
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(message);
            EventBusHelper.sendEvent(new ChatMessageEvent4(message));
            return "finish";
        }
        xmppMessage = new Message();
        MessageManager.addProperty(xmppMessage, "message.prop.id", xmppMsgId);
        MessageManager.addProperty(xmppMessage, "message.prop.type", ("message.prop.type.ctrl"));
        String msgTime = getMessageTime();
        // An empty message time falls back to TimeUtils.getRightTime here. The rate-limit bucket
        // later uses msgTime itself, even if it is empty.
        MessageManager.addProperty(xmppMessage, "message.prop.time", StringUtils.isEmptyString(msgTime) ? TimeUtils.getRightTime() : msgTime);
        MessageManager.addProperty(xmppMessage, "message.prop.timestamp", message.getTimestamp());
        MessageManager.addProperty(xmppMessage, "message.prop.with", message.getWith());
        MessageManager.addProperty(xmppMessage, "message.prop.destroy", message.getDestroy());
        MessageManager.addProperty(xmppMessage, "message.prop.attention", message.getmAttention());
        MessageManager.addProperty(xmppMessage, "message.prop.chattype", "group");
        if (message.getmBeAtJidsList() != null) {
            MessageManager.addProperty(xmppMessage, "message.prop.at", message.getmBeAtJidsList().toString());
        }
        if (message.isNewTransform()) {
            MessageManager.addProperty(xmppMessage, "message.prop.sign.type", "bulk_forward");
        }
//source device
        if (ConnectionManager.Companion.getInstance().getConnection() != null && ConnectionManager.Companion.getInstance().getConnection().getUser() != null) {
            String fullJid = ConnectionManager.Companion.getInstance().getConnection().getUser().toString();
            if (fullJid.contains("/")) {
                MessageManager.addProperty(xmppMessage, "message.prop.source_device", fullJid.split("/")[1]);
            }
        }

        xmppMessage.setStanzaId(message.getUniqueId());
        xmppMessage.setType(Message.Type.groupchat);
        xmppMessage.setTo(message.getWith());

        Attachment attachment = this.attachment;
        fixGifType();
        // Any security value other than "plain" takes the encrypted branch.
        boolean isEncrypt = !message.getSecurity().equals("plain");
        String refUid = attachment.getRefUid();
        long refSeq = attachment.getRefSeq();
        String refSrc = attachment.getRefSrc();
        String refBody = attachment.getRefBody();
        byte[] refMsgHdr = attachment.getRefMsgHead();
        String refMsgType = attachment.getRefMsgType();
        // Empty reference fields become empty strings so the reference check further down treats
        // them uniformly.
        if (StringUtils.empty(refUid)) {
            refUid = "";
        }
        if (StringUtils.empty(refSrc)) {
            refSrc = "";
        }
        if (StringUtils.empty(refBody)) {
            refBody = "";
        }
        if (StringUtils.empty(refMsgType)) {
            refMsgType = "";
        }
        String InWhiteListTip = "";
        if (message.getAttachment() != null) {
            Attachment attachmentTemp = message.getAttachment();
            // A non-empty tip from the role check later blocks the send, and whether it is empty
            // also sets the last argument passed to CheckGroupSpeakBeans.
            InWhiteListTip = RoleManager.getInstance().judgeSpeakLimitByRole(attachmentTemp.getOriginTextLen(), attachmentTemp.getOriginTextRow());
        }
        String securityBody = null;
        boolean isEncryptFile = AppConfigManager.getInstance().isUseNewEncryptFile();
        if (isEncrypt) {
            AKeyManager.AttachEncryptInfo info = getEncryptKeyInfo();
            // Under the new file encryption setting, a file key is derived once through NativeHKDF
            // from the key info's messageMf. It is stored Base64 encoded on the attachment, and
            // the attachment is marked version 1.
            if (isEncryptFile) {
                if (TextUtils.isEmpty(this.attachment.getFileKeyBase64())) {
                    byte[] key = AKCEncryptWrapper.getInstance().NativeHKDF(getEncryptKeyInfo().messageMf,
                            AKCEncryptWrapper.getInstance().totalLen());
                    attachment.setFileKeyBase64(Base64Codec.encodeBytes(key));
                }
                attachment.setVerson(1);
            }
            boolean isReadOnly = isSendBlocked(this.attachment, message);
            // encryptVer is 2 when isSendBlocked(attachment, message) is true and 1 otherwise. The
            // same flag is set read-only on the attachment before the attachment is dumped.
            MessageManager.addProperty(xmppMessage, "message.prop.encryptVer", isReadOnly ? 2L : 1L);
            this.attachment.setReadOnly(isReadOnly);
            String content = attachment.dumps(false);
            Log.i("SendGroupFileMsgHandler", "test attachment is " + content);
            String securityBodies[] = null;
            // The new scheme encrypts against the group and the old one against the cached key
            // info. Element 0 becomes the body, and an optional element 1 is the encrypted
            // reference body.
            if (isEncryptFile) {
                securityBodies = AKeyManager.getInstance().encryptAttachment(group, content, refBody, refMsgHdr, message);
            } else {
                securityBodies = AKeyManager.getInstance().encryptAttachment(info, content, refBody, refMsgHdr, message);
            }
            // An encryption failure reports the error result right here and returns "finish", so
            // handleBuildResult only cleans up.
            if (securityBodies == null) {
                message.setStatus("error");
                sendCallback.onSentResult(message, null);
                Log.w("SendGroupFileMsgHandler", "encrypted data is null");
                return "finish";
            }
            xmppMessage.setBody(securityBodies[0]);
            MessageManager.addProperty(xmppMessage, "message.prop.security", message.getSecurity());
            String key_type = message.getAKeyType();
            // A missing key type defaults to "akey.sw".
            if (TextUtils.isEmpty(key_type)) {
                key_type = "akey.sw";
            }
            MessageManager.addProperty(xmppMessage, "message.prop.akey", key_type);
            if (securityBodies.length > 1) {
                securityBody = securityBodies[1];
            }
        } else {
            MessageManager.addProperty(xmppMessage, "message.prop.security", "plain");
            xmppMessage.setBody(attachment.dumps(false));
            // In plain mode the reference body is used unencrypted as the reference property.
            if (StringUtils.notEmpty(refBody)) {
                securityBody = refBody;
            }
        }

        // Reference properties are attached only when all five values are non-empty. For example,
        // an encrypted message whose encryptAttachment returned a single element has no
        // securityBody and sends no reference.
        if (StringUtils.notEmpty(refUid) && StringUtils.notEmpty(refSrc) && StringUtils.notEmpty(refBody) && StringUtils.notEmpty(securityBody)
                && StringUtils.notEmpty(refMsgType)) {
            MessageManager.addProperty(xmppMessage, "message.prop.ref_uid", refUid);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_seq", refSeq + "");
            MessageManager.addProperty(xmppMessage, "message.prop.ref_src", refSrc);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_body", securityBody);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_original_msg_type", refMsgType);
        }
        Log.i("SendGroupFileMsgHandler", "send file with attachment: " + xmppMessage.getBody());

        String ctrlMsgType = message.getType();
        MessageManager.addProperty(xmppMessage, "message.prop.ctrl.msgtype", ctrlMsgType);


        // The message must still exist in the database, and unless it is forwarded, its local
        // source file must still exist. Otherwise the send ends as an error.
        if ((transmit || FileUtil.isFileExist(message.getAttachment().getSrcUri()))
                && MessageManager.getInstance().getOneMessageByUniqueId(message.getUniqueId()) != null) {

        } else {
            message.setStatus("error");
            sendCallback.onSentResult(message, null);
            return "finish";
        }

        if ("attention".equals(message.getmAttention())) {
            // 禁止群关注时，只有群主和管理员才能发布群关注消息
            if (group.isForbiddenBlackBoard() && !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
                message.setStatus("error");
                MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
                        "group", "recv_message", TimeUtils.getRightTime(), StringUtils.getStrByResId(StringResourceIds.group_no_black_board), true);
                // The thrown exception reaches buildFileMessageSafely, which turns it into "error"
                // unless the reconnect path takes over.
                throw new Exception();
            }
        }

        group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername());
        // A banned member gets a BanSpeakEvent and a local tip attributed to the group owner, and
        // the build then fails by exception.
        if (group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
            EventBusHelper.sendEvent(new BanSpeakEvent());
            message.setStatus("error");
            MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
                    "group", "recv_message", TimeUtils.getRightTime(), ResourceUtils.getString(AKApplication.getResourceForString(),
                            StringResourceIds.you_had_ban) , true);
            throw new Exception();
        }

        // Owners and managers skip the whole-group mute check.
        if (!group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
            //如果群禁言，采用群tips提示方式
            if (group.isOnlyOwnerVoice()) {

                EventBusHelper.sendEvent(new BanSpeakEvent());

                message.setStatus("error");
                MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
                        "group", "recv_message", TimeUtils.getRightTime(), ResourceUtils.getString(AKApplication.getResourceForString()
                                , StringResourceIds.this_group_has_been_muted), true);


                throw new Exception();
            } else {
                Log.i("SendGroupFileMsgHandler", "group is no speak," + group.getName() + "version is " + group.getmVersionCode());
            }
        } else {
            Log.i("SendGroupFileMsgHandler", "user is manager," + group.getName());
        }
        // The rate limiter is given a record keyed by group name, message id and the message time
        // formatted by format2ymFormat. A false result means the limit is reached.
        boolean checkLimit = AppConfigManager.getInstance().CheckGroupSpeakBeans(new GroupSpeakBean(group.getName(), message.getUniqueId(),
                TimeUtils.format2ymFormat(msgTime)), true, TextUtils.isEmpty(InWhiteListTip));
        if (!checkLimit) {
            Log.d("dev", TimeUtils.format2ymFormat(msgTime) + "send time is " + msgTime);
            String role_send_message_limit = "10";
            String content = null;
            // The limit in the tip depends on the group's speak frequency: 1 shows "10", 0 uses
            // the current user's role limit, and any other value shows "5".
            if (group.getSpeakFrenquency() == 1) {
                role_send_message_limit = "10";
            } else if (group.getSpeakFrenquency() == 0) {
                role_send_message_limit = RoleManager.getInstance().getUserMeRole().getRole_send_message_limit();
                content = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.tips_group_speak_limite, role_send_message_limit).substring(2);
            } else {
                role_send_message_limit = "5";
            }
            // Only the frequency 0 branch builds its text in advance. The other branches format
            // the tip here with their limit.
            content = (content == null ? ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.tips_group_speak_limite, role_send_message_limit) : content);

            MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
                    "group", "recv_message", TimeUtils.getRightTime(), content, true);
            throw new Exception();
        }


        // A role tip from judgeSpeakLimitByRole is shown as a local group tip and stops the send.
        if (!TextUtils.isEmpty(InWhiteListTip)) {

            MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
                    "group", "recv_message", TimeUtils.getRightTime(), InWhiteListTip, true);

            throw new Exception();
        }
        /**add msg storage*/
        fillMsgStorage(xmppMessage, ctrlMsgType, transmit);
        // Forwarded messages only update msgStorage, while new sends also save the current
        // attachment dump alongside it.
        if (transmit) {
            MessageManager.getInstance().updateMsgStorage(message.getUniqueId(), message.getMsgStorage());
        } else {
            MessageManager.getInstance().updateMsgStorageAndAttachment(message.getUniqueId(), message.getMsgStorage(), message.getAttachment().dumps(true));
        }
        return "send";
    }

    /**
     * Marks the message failed, reports it, signals that sending has finished and removes it from
     * the transform table. It is used when the group or room is missing.
     */
    private void finishWithError() {
        message.setStatus("error");
        sendCallback.onSentResult(message, null);
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    /**
     * After a send failure the reconnect path gets the first chance. If it does not take over, the
     * stanza is added to MessageReliabilityManager as an offline message.
     */
    private void handleSendException(Exception e) {
        e.printStackTrace();

        Log.w("SendGroupFileMsgHandler", "send group file excp");
        String err = "group_send_exception:" + e.getClass().getSimpleName();
        if (handleConnectionFailure(err)) {
            return;
        }
        MessageReliabilityManager.getInstance().addOFFLineMessage(xmppMessage);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    /**
     * Completion callback of the send Observable: signals that sending has finished and clears the
     * transform table entry.
     */
    private void handleSendComplete() {
        Log.d("dev", "mSendMsg is " + message.getMsgStorage());
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    /**
     * Error callback of the send Observable. It does the same cleanup as completion, without
     * changing the message status.
     */
    private void onSendError(Throwable e) {
        e.printStackTrace();
        Log.d("dev", "mSendMsg is " + message.getMsgStorage());
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    /**
     * Runs on the io scheduler with the verdict from buildFileMessage, and null means there is
     * nothing to do. "send" re-checks the connection, sends through the room and reports
     * "inprogress". "error" reports failure, and "finish" or any other value only removes the
     * waiting record and transform entry.
     */
    private void handleBuildResult(String str) {
        if (str == null) {
            return;
        }
        try {
            switch (str) {
                case "send":
                    if (checkConnectionBeforeSend()) {
                        return;
                    }
                    // Exceptions from sendMessage and the steps after it go to
                    // handleSendException.
                    muc.sendMessage(xmppMessage);
                    removeWaitingRecord();
                    Log.i("SendGroupFileMsgHandler", "sendXMPPMessage " + str);
                    MessageManager.getInstance().removeFromTransformTable(uniqueId);
                    message.setStatus("inprogress");

                    sendCallback.onSentResult(message, null);
                    break;
                case "error":
                    removeWaitingRecord();
                    MessageManager.getInstance().removeFromTransformTable(uniqueId);
                    message.setStatus("error");
                    sendCallback.onSentResult(message, null);
                    break;
                default:
                    removeWaitingRecord();
                    MessageManager.getInstance().removeFromTransformTable(uniqueId);
                    break;
            }
        } catch (Exception e) {
            handleSendException(e);
        }
    }

    /**
     * Returns true when the send must stop, and by then each such path has either reported the
     * failure or handed it to the reconnect path.
     */
    private boolean isSendBlocked() {
        if (group == null) {
            Log.w("SendGroupFileMsgHandler", "group is null");
            finishWithError();
            return true;
        }
        // A missing room first tries the reconnect path. If that does not take over, the message
        // fails outright.
        if (muc == null) {
            String err = "group_muc_null_execute";
            if (handleConnectionFailure(err)) {
                return true;
            }
            Log.w("SendGroupFileMsgHandler", "muc is null");
            finishWithError();
            return true;
        }
        return false;
    }

    private void loadMuc() {
        if (group != null) {
            muc = GroupManager.getInstance().getMUC(group.getName());
        } else {
            Log.w("SendGroupFileMsgHandler", "group doesn't exist.");
            muc = null;
        }
    }

    /**
     * Turns a thrown build failure into "error", or into null when the reconnect path takes over,
     * so that onFileUploadDone stops.
     */
    private String buildFileMessageSafely() {
        try {
            return buildFileMessage();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SendGroupFileMsgHandler", "build group file message failed", e);
            String err = "group_build_exception:" + e.getClass().getSimpleName();
            if (handleConnectionFailure(err)) {
                return null;
            }
            return "error";
        }
    }

    private boolean checkConnectionBeforeBuild() {
        return handleConnectionFailure("group_connection_not_effective_before_build");
    }

    private boolean checkConnectionBeforeSend() {
        return handleConnectionFailure("group_connection_not_effective_before_send");
    }

    /**
     * Sleeps on the calling thread for the configured forward interval. A zero or negative
     * interval skips the pause, and an interruption is only logged.
     */
    private void waitForwardInterval() {
        if (AppConfig.INSTANCE.forwardInterval() > 0) {
            try {
                Thread.sleep(AppConfig.INSTANCE.forwardInterval());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starting point for building, reached directly for forwards. It checks the connection, builds
     * on the calling thread, then moves the verdict to the io scheduler with handleBuildResult,
     * onSendError and handleSendComplete as callbacks.
     */
    @Override
    protected void onFileUploadDone() {
        super.onFileUploadDone();
        if (checkConnectionBeforeBuild()) {
            return;
        }
        String res = buildFileMessageSafely();
        if (res == null) {
            return;
        }

        Observable.just(res).observeOn(Schedulers.io()).subscribe(this::handleBuildResult, this::onSendError, this::handleSendComplete);

    }


    @Override
    public void execute() {
        Log.d("SendGroupFileMsgHandler", "Handler execute");
        loadMuc();
        waitForwardInterval();

        transmit = !TextUtils.isEmpty(message.getMsgStorage()) && hasValidFileKey();
        Log.d("SendGroupFileMsgHandler", "is transmit " + transmit);
        if (isSendBlocked()) {
            return;
        }
        Log.i("SendGroupFileMsgHandler", "mGroup :" + group.getName());
        Log.i("SendGroupFileMsgHandler", "mGroup.isjion :" + group.isJoined());
        waitForConnection();
        getEncryptKeyInfo();
        uploadRetryCount = 4;
        sendWithCloudFs();
    }

    @Override
    protected AKeyManager.AttachEncryptInfo getEncryptKeyInfo() {
        if (encryptKeyInfo != null) {
            return encryptKeyInfo;
        } else {
            String qiniuKey = message.getAttachment().getSrcUri();
            encryptKeyInfo = AKeyManager.getInstance().getGroupAttachEncryptInfo(group, qiniuKey);
            return encryptKeyInfo;
        }
    }
}
