/*
 * Sends one chat message to a group as an XMPP groupchat stanza through the group's multi-user
 * chat room, and reports the result to a SentResultListener. The constructor resolves the target
 * Group from a name. execute() then fetches the room and may pause for the forward interval. It
 * drops sensitive text locally and builds the stanza properties. It encrypts the body and any
 * quoted reference when the message is not plain and a key is bound. It applies ban, owner-only,
 * blackboard, speak-frequency and role limits before sending. Blocked or failed sends go to the
 * reliability manager as offline messages. A handed-off message is marked in progress.
 */
package app.worker;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.GroupManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.event.ObjectCheck;
import app.event.ChatMessageEvent4;
import app.event.ToastEvent;
import app.event.BanSpeakEvent;

import app.callback.SentResultListener;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

import app.config.AppConfig;

/**
 * Each instance sends a single message: textMessage and callback are fixed at construction, group
 * is resolved in the constructor, and mucChat is looked up anew on every execute().
 */
public class SendGroupTextMsgHandler extends BaseSendMsgHandler {
    private final ChatMessage textMessage;
    private final SentResultListener callback;
    private MultiUserChat mucChat;
    private Group group;


    public SendGroupTextMsgHandler(ChatMessage textMessage, boolean waitForXmpp, SentResultListener listener, String name) {
        // A null message yields an empty unique id for the base class, so construction itself does
        // not dereference the message.
        super(waitForXmpp, textMessage != null ? textMessage.getUniqueId() : "");
        this.textMessage = textMessage;
        this.callback = listener;
        // The given name is first reduced to a simple name and then looked up, so group is null
        // when no matching group is known; execute() treats that as a missing room and reports an
        // error.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(name));
    }

    @Override
    protected AKeyManager.AttachEncryptInfo getEncryptKeyInfo() {
        // Text is encrypted inline by encryptGroupText further down, so no attachment key info is
        // supplied to the base handler.
        return null;
    }

    @Override
    public void execute() {
        Log.d("SendGroupTextMsgHandler", "Handler execute");
        if (this.group != null) {
            // The room is looked up by the group's full name; if none is found, mucChat stays null
            // and the send ends in the disconnected branch.
            this.mucChat = GroupManager.getInstance().getMUC(this.group.getName());
        } else {
            Log.w("SendGroupTextMsgHandler", "group doesn't exist.");
            this.mucChat = null;
        }
        // 消息转发的时候，需要间隔时间发送
        if (AppConfig.INSTANCE.forwardInterval() > 0) {
            try {
                Thread.sleep(AppConfig.INSTANCE.forwardInterval());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        // All three conditions are required; otherwise the message is marked error and reported
        // without being queued for retry.
        if ((mucChat != null) && (conn != null) && (conn.isConnected())) {
            // A sensitive message is deleted locally, the session's last message is refreshed, and
            // the UI is notified through ChatMessageEvent4; the callback is not invoked in this
            // case.
            if (AppConfigManager.getInstance().checkSensitive(textMessage)) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(AppContextHolder.getResource(),
                        StringResourceIds.lng_sensitive_text_fobid_send_info)));
                Log.i("SendGroupTextMsgHandler", "checkSensitive del msg is "
                        + MessageManager.getInstance().delMessageByUniqueId(textMessage.getUniqueId()));
                SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(textMessage);
                EventBusHelper.sendEvent(new ChatMessageEvent4(textMessage));
                return;
            }
            // Reached only once the sensitive check has passed, so rejected messages never wait on
            // the connection.
            waitForConnection();
            boolean sendSuccess = false;
            // Created outside the try so the catch block can hand the partly or fully built stanza
            // to the reliability manager.
            Message msg = new Message();
            String refOriginalHead = null;
            try {
                boolean needEncrypt;
                String paramUniqueId;
                paramUniqueId = textMessage.getUniqueId();
                // Any security value other than "plain" requests encryption; getSecurity() is
                // dereferenced directly here.
                needEncrypt = !textMessage.getSecurity().equals("plain");
                // The stanza id and the message.prop.id property both carry the unique id, tying
                // the stanza to the local record.
                msg.setStanzaId(paramUniqueId);
                msg.setTo(textMessage.getWith());
                MessageManager.addProperty(msg, "message.prop.id", paramUniqueId);
                String time = textMessage.getTime();
                if (TextUtils.isEmpty(time)) {
                    // With no formatted time, it is derived from the timestamp parsed as a long; a
                    // non-numeric timestamp throws and ends in the catch, which queues the stanza
                    // as offline.
                    time = TimeUtils.getDate(Long.parseLong(textMessage.getTimestamp()));
                }
                if (textMessage.isNewTransform()) {
                    MessageManager.addProperty(msg, "message.prop.sign.type", "bulk_forward");
                }
                MessageManager.addProperty(msg, "message.prop.time", time);
                MessageManager.addProperty(msg, "message.prop.timestamp", textMessage.getTimestamp());
                MessageManager.addProperty(msg, "message.prop.with", textMessage.getWith());
                MessageManager.addProperty(msg, "message.prop.destroy", textMessage.getDestroy());
                MessageManager.addProperty(msg, "message.prop.attention", textMessage.getmAttention());
                JSON list = textMessage.getmBeAtJidsList();
                if (list != null) {
                    MessageManager.addProperty(msg, "message.prop.at", list.toString());
                } else {
                    MessageManager.addProperty(msg, "message.prop.at", "");
                }
                MessageManager.addProperty(msg, "message.prop.chattype", "group");
                AbstractXMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
                // The source device is the second slash-separated segment of the full JID, e.g.
                // "user@host/phone" gives "phone"; a bare JID adds no property.
                if ((connection != null) && (connection.getUser() != null) && (connection.getUser().toString().contains("/"))) {
                    String device = connection.getUser().toString().split("/")[1];
                    MessageManager.addProperty(msg, "message.prop.source_device", device);
                }
                if ("ak_mcu_call".equals(textMessage.getType())) {
                    MessageManager.addProperty(msg, "message.prop.call_type", textMessage.getCallInfo().getCallType());
                }
                String referUid = null;
                String referSrc = null;
                String referBody = null;
                long referSeq = -1;
                String referMsgType = null;
                byte[] refMsgHead = null;
                // Without an attachment, the reference fields stay null and referSeq stays -1, so
                // the reference properties below are skipped.
                if (textMessage.getAttachment() != null) {
                    referUid = textMessage.getAttachment().getRefUid();
                    referSrc = textMessage.getAttachment().getRefSrc();
                    referBody = textMessage.getAttachment().getRefBody();
                    referSeq = textMessage.getAttachment().getRefSeq();
                    referMsgType = textMessage.getAttachment().getRefMsgType();
                    refMsgHead = textMessage.getAttachment().getRefMsgHead();
                }

                // Computed before encryption because it feeds both the speak-frequency check
                // (empty means no role limit) and the later tip shown when a limit applies.
                String speakLimitReason = RoleManager.getInstance().judgeSpeakLimitByRole(textMessage);
                if (needEncrypt) {
                    if (AKeyManager.getInstance().getAttachedBindingAKey() != null) {
                        // The result holds the encrypted body at index 0, then optionally the
                        // encrypted reference body and the original reference head; missing
                        // entries clear those values.
                        String[] encryptResult = AKeyManager.getInstance().encryptGroupText(group, textMessage.getContent(), referBody, refMsgHead);
                        // A null result marks the message as error and reports it through the
                        // callback, without queueing it for retry.
                        if (encryptResult == null) {
                            textMessage.setStatus("error");
                            callback.onSentResult(textMessage, null);
                            return;
                        }
                        msg.setBody(encryptResult[0]);
                        if (encryptResult.length > 1) {
                            referBody = encryptResult[1];
                        } else {
                            referBody = null;
                        }
                        if (encryptResult.length > 2) {
                            refOriginalHead = encryptResult[2];
                        } else {
                            refOriginalHead = null;
                        }

                        String originalContent = textMessage.getOriginal_content();
                        int translateStatus = textMessage.getTranslateStatus();
                        // The untranslated original is encrypted separately only when it is
                        // present and translateStatus is 0; a null result or an exception cancels
                        // the whole send.
                        if (!TextUtils.isEmpty(originalContent) && translateStatus == 0) {    //没有翻译之前的原文。
                            String[] encryptOrignalContent = null;
                            try {
                                encryptOrignalContent = AKeyManager.getInstance().encryptGroupText(group, originalContent, null, null);
                            } catch (Exception e) {
                                AkeyChatUtils.logException(e);
                            }
                            if (encryptOrignalContent == null) {
                                Log.w("SendGroupTextMsgHandler", "get illegal encrypted data cancel send");
                                textMessage.setStatus("error");
                                callback.onSentResult(textMessage, null);
                                return;
                            }
                            MessageManager.addProperty(msg, "message.prop.original_text", encryptOrignalContent[0]);
                        }
                        MessageManager.addProperty(msg, "message.prop.akey", AKeyManager.getInstance().getWorkingAKey().getType());
                        MessageManager.addProperty(msg, "message.prop.security", textMessage.getSecurity());
                        // The encryption version property is always 1 on this path.
                        MessageManager.addProperty(msg, "message.prop.encryptVer", 1L);
                    } else {
                        // With no bound key, the message goes out as plain text and the security
                        // property says "plain", even though encryption was requested.
                        MessageManager.addProperty(msg, "message.prop.security", "plain");
                        msg.setBody(textMessage.getContent());
                        // An empty reference body is normalized to null so the reference check
                        // below leaves out the reference properties.
                        if (TextUtils.isEmpty(referBody)) {
                            referBody = null;
                        }
                    }
                } else {
                    MessageManager.addProperty(msg, "message.prop.security", "plain");
                    msg.setBody(textMessage.getContent());
                    if (TextUtils.isEmpty(referBody)) {
                        referBody = null;
                    }
                }
                // Reference properties are added only when uid, src and body are all non-empty;
                // the sequence is sent as a decimal string, e.g. -1 becomes "-1".
                if (!(TextUtils.isEmpty(referUid) || TextUtils.isEmpty(referSrc) || TextUtils.isEmpty(referBody))) {
                    MessageManager.addProperty(msg, "message.prop.ref_uid", referUid);
                    MessageManager.addProperty(msg, "message.prop.ref_seq", "" + referSeq);
                    MessageManager.addProperty(msg, "message.prop.ref_src", referSrc);
                    MessageManager.addProperty(msg, "message.prop.ref_body", referBody);
                    MessageManager.addProperty(msg, "message.prop.ref_original_msg_type", referMsgType);
                }
                // A reference head can only come from the encryption result, so plain messages
                // never carry this property.
                if (!TextUtils.isEmpty(refOriginalHead)) {
                    MessageManager.addProperty(msg, "message.prop.ref_original_msg_head", refOriginalHead);
                }
                // Any type other than "text" is sent as a control message, with its real type in
                // ctrl.msgtype; "text" is sent as chat with im.msgtype.
                if (!"text".equals(textMessage.getType())) {
                    MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.ctrl");
                    MessageManager.addProperty(msg, "message.prop.ctrl.msgtype", textMessage.getType());
                } else {
                    MessageManager.addProperty(msg, "message.prop.im.msgtype", textMessage.getType());
                    MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.chat");
                }
                msg.setType(Message.Type.groupchat);
                // The sender is the bare JID built from the configured username, without a device
                // resource.
                msg.setFrom(UserManager.getBareJid(StringUtils.getJidByName(AppConfigManager.getInstance().getUsername())));
                // The member ban is checked first, then owner-only voice for senders who are
                // neither owner nor manager. Each failure sets error, posts a tip, and throws so
                // the catch queues the stanza with sendSuccess still false.
                if (group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
                    EventBusHelper.sendEvent(new BanSpeakEvent());
                    textMessage.setStatus("error");
                    MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(), "group", "recv_message", TimeUtils.getRightTime(), ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.you_had_ban), true);
                    throw new Exception();
                } else if (!group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
                    if (group.isOnlyOwnerVoice()) {
                        EventBusHelper.sendEvent(new BanSpeakEvent());
                        textMessage.setStatus("error");
                        MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(), "group", "recv_message", TimeUtils.getRightTime(), ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.this_group_has_been_muted), true);
                        throw new Exception();
                    } else {
                        Log.i("SendGroupTextMsgHandler", "group is no speak," + group.getName() + "version is " + group.getmVersionCode());
                    }
                } else {
                    Log.i("SendGroupTextMsgHandler", "user is manager," + group.getName());
                }

                // A blackboard ("attention") message is blocked when the group forbids blackboards
                // and the sender is neither owner nor manager.
                if ("attention".equals(textMessage.getmAttention()) && (group.isForbiddenBlackBoard() && !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID()))) {
                    textMessage.setStatus("error");
                    MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(), "group", "recv_message", TimeUtils.getRightTime(), StringUtils.getStrByResId(StringResourceIds.group_no_black_board), true);
                    throw new Exception();
                }

                // Each speak record is keyed by group name and unique id, with the send time
                // reduced by format2ymFormat.
                GroupSpeakBean bean = new GroupSpeakBean(group.getName(), textMessage.getUniqueId(), TimeUtils.format2ymFormat(time));
                // When the frequency check fails, the tip shows the limit: speak frequency 1 gives
                // "10", 0 uses the user's role send limit, and any other value gives "5".
                if (!AppConfigManager.getInstance().CheckGroupSpeakBeans(bean, true, TextUtils.isEmpty(speakLimitReason))) {
                    Log.d("jdoe", TimeUtils.format2ymFormat(time) + "send time is " + time);
                    String count = null;
                    String tips = null;
                    if (group.getSpeakFrenquency() == 1) {
                        count = "10";
                    } else if (group.getSpeakFrenquency() == 0) {
                        count = RoleManager.getInstance().getUserMeRole().getRole_send_message_limit();
                        tips = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.tips_group_speak_limite, count).substring(2);
                    } else {
                        count = "5";
                    }
                    if (tips == null) {
                        tips = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.tips_group_speak_limite, count);
                    }
                    MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(), "group", "recv_message", TimeUtils.getRightTime(), tips, true);
                    throw new Exception();
                }
                // A role limit reason that remains after the frequency check still blocks the
                // send, and the reason itself is shown as the tip.
                if (!TextUtils.isEmpty(speakLimitReason)) {
                    MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(), "group", "recv_message", TimeUtils.getRightTime(), speakLimitReason, true);
                    throw new Exception();
                }
                // The built stanza is parsed back as if it had been received, and its content is
                // compared with the original; a mismatch or parse error reports a checkpoint,
                // posts ObjectCheck, and returns an error without queueing.
                if(AppConfig.INSTANCE.MesssageEncryptCheck() && group != null){
                    boolean check = false;
                    try {
                        ChatMessage chatMessage = MessageManager.parseGroupTextChatMessage(msg, true);
                        check = chatMessage.getContent().equals(textMessage.getContent());
                    }catch (Exception e){
                        AkeyChatUtils.logException(e);
                        check = false;
                    }
                    if(!check){
                        JSONObject jsonObject = new JSONObject();
                        byte [] data;
                        try {
                            // The reported payload holds the content decoded as Base64 when it
                            // decodes, and otherwise its UTF-8 bytes.
                            data = Base64.decode(textMessage.getContent(), Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            data = textMessage.getContent().getBytes(StandardCharsets.UTF_8);
                        }
                        jsonObject.put("msg", data);
                        jsonObject.put("type", "group");
                        AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportException_CHECK_DECRYPT.getValue(), jsonObject.toJSONString());
                        EventBusHelper.sendEvent(new ObjectCheck(group, true));
                        textMessage.setStatus("error");
                        callback.onSentResult(textMessage, null);
                        return;
                    }
                }
                // set before sending: the message was fully built, only the transmission can still fail
                sendSuccess = true;
                mucChat.sendMessage(msg);
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
                Log.w("SendGroupTextMsgHandler", "send message failure id is:" + textMessage.getUniqueId());
                // The flag lets the reliability manager tell a failure before transmission (false:
                // a check or build step threw) from a failed sendMessage (true); the callback is
                // not invoked on this path.
                MessageReliabilityManager.getInstance().addOFFLineMessage(msg, sendSuccess);
                return;
            }
            // "inprogress" means the stanza was handed to the room; it does not confirm delivery.
            textMessage.setStatus("inprogress");
            callback.onSentResult(textMessage, null);
        } else {
            Log.w("SendGroupTextMsgHandler", "xmpp is disconnected");
            textMessage.setStatus("error");
            callback.onSentResult(textMessage, null);
        }
    }
}
