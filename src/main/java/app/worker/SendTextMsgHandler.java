/*
 * Sends one ChatMessage as an XMPP chat stanza through Smack and reports its status to a
 * SentResultListener. execute first logs feedback metrics for feedback chats, can pause for a
 * forward interval, and drops sensitive messages and feedback cards locally. It then resolves the
 * target JID, waits for the connection, and fills in stanza properties: time, chat type,
 * quoted-message data, security mode and a plain or encrypted body. Before sendStanza the listener
 * gets "inprogress". On an encryption failure, a failed self-check or an exception it gets "error"
 * instead. An exception also queues the stanza with MessageReliabilityManager and, for
 * NotConnectedException, forces a reconnect.
 */
package app.worker;

import app.callback.SentResultListener;
import app.config.AppConfig;
import app.event.ChatMessageEvent4;
import app.event.ObjectCheck;
import app.event.ToastEvent;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.uitls.AKCCheckPoint;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

public class SendTextMsgHandler extends BaseSendMsgHandler {
    private final ChatMessage textMessage;
    private final SentResultListener callback;

    /**
     * Assigned in execute and used for sendStanza. The local at the connection-resource step
     * shadows it.
     */
    private XMPPConnection connection;
    /**
     * Resolved in execute before waitForConnection and used as the stanza's recipient.
     */
    BareJid targetJid;

    /**
     * The base handler gets the message's unique id, or an empty string when the message is null.
     */
    public SendTextMsgHandler(ChatMessage textMessage, boolean waitForXmpp, SentResultListener callback) {
        super(waitForXmpp, textMessage != null ? textMessage.getUniqueId() : "");
        this.textMessage = textMessage;
        this.callback = callback;

    }

    @Override
    public void execute() {
        // The try keeps any failure in feedback logging from stopping the send.
        if (null != this.textMessage && "feedback".equals(this.textMessage.getChatType())) {
            try {

                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        // t is "1" when this account can deal with feedback, else "0". id names
                        // the peer in the first case and the own account in the second.
                        put("t", AppConfigManager.getInstance().canDealFeedback() ? "1" : "0");
                        put("id", "feedback_" + (AppConfigManager.getInstance().canDealFeedback() ? UserManager.getInstance().getUserNameByJid(textMessage.getWith()) : AppConfigManager.getInstance().getUsername()));
                        put("fr", AppConfigManager.getInstance().isLoginByFeedBack() ? AppConfigManager.getInstance().getCurrentFeedbackCode() + "" : "0");
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK.getValue());

                if (AppConfigManager.getInstance().canDealFeedback()) {
                    String userNameByJid = UserManager.getInstance().getUserNameByJid(this.textMessage.getWith());
                    // Only the first reply to each feedback user is timed. Example: now 1000060000
                    // and earliest visible message 1000000000 give tt 60000. Adding the user to
                    // the list keeps later replies from being timed again.
                    if (!AppConfigManager.getInstance().getFeedbackMasterReplyList().contains(userNameByJid)) {
                        long currentTime = TimeUtils.getRightTime();
                        // A missing message or a non-numeric timestamp throws here and lands in
                        // the catch below, and the send goes on.
                        long lastMessageCurrentTime = Long.parseLong(MessageManager.getMinSeqVisibleMessage(this.textMessage.getWith()).getTimestamp());
                        long costTime = currentTime - lastMessageCurrentTime;

                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("id", "feedback_" + UserManager.getInstance().getUserNameByJid(textMessage.getWith()));
                                put("tt", costTime + "");
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK_AVG.getValue());
                        AppConfigManager.getInstance().addToFeedbackMasterReplyList(userNameByJid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i("SendTextMsgHandler", "Handler execute:" + textMessage.getWith());
        AppConfig appconfig =AppConfig.INSTANCE;
        // With a positive interval, the sending thread sleeps that many milliseconds before any
        // send work.
        if (appconfig.forwardInterval() > 0) {
            try {
                Thread.sleep(appconfig.forwardInterval());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String with = textMessage.getWith();
        connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        // A sensitive message is never sent. It is deleted from storage, the session's last
        // message is updated, a refresh event is posted, and the listener is not called.
        if (AppConfigManager.getInstance().checkSensitive(textMessage)) {
            //发消息不成功
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.lng_sensitive_text_fobid_send_info)));
            //将这条数据库中的数据不显示
            Log.i("SendTextMsgHandler", "checkSensitive del msg is " + MessageManager.getInstance().delMessageByUniqueId(textMessage.getUniqueId()));
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(textMessage);
            EventBusHelper.sendEvent(new ChatMessageEvent4(textMessage));
            return;
        }
        // Feedback cards are removed locally in the same way, and an "error" log upload is
        // triggered instead of a send.
        if ("feedback".equals(textMessage.getChatType()) && "card".equals(textMessage.getType())) //检查卡片，如果是卡片，就把消息删除
        {
            MessageManager.getInstance().delMessageByUniqueId(textMessage.getUniqueId());
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(textMessage);
            EventBusHelper.sendEvent(new ChatMessageEvent4(textMessage));
            try {
                FileUtil.uploadLogFile("error");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (AkeyChatUtils.isAKeyAssistant(with)) {
            with = "customerservice." + textMessage.getWith().split("@")[1];
            targetJid = UserManager.getDomainJid(with);
        } else if (!TextUtils.isEmpty(textMessage.getMimoTalkChatType())) {
            String jid = textMessage.getWith();
            jid = jid.split("@")[0] + "@ptn." + jid.split("@")[1];
            targetJid = UserManager.getEntityJid(jid);
        } else {
            targetJid = UserManager.getEntityJid(with);
        }
        // Runs after the target is resolved and before the stanza is built.
        waitForConnection();
        Message mSendMsg = new Message();
        // Set to true just before sendStanza, so the offline queue learns whether the send call
        // had been reached.
        boolean sendXMPPMessageSuccess = false;
        try {
            // Any security value other than "plain" takes the encrypted path.
            boolean encrypt = !"plain".equals(textMessage.getSecurity());
            //text采用 单聊XEP
            mSendMsg.setType(Message.Type.chat);
            MessageManager.addProperty(mSendMsg, "message.prop.id", textMessage.getUniqueId());
            String time = textMessage.getTime();
            // Without a stored time, the timestamp is formatted. A non-numeric timestamp throws
            // into the outer catch and ends as "error".
            if (TextUtils.isEmpty(time)) {
                time = TimeUtils.getDate(Long.parseLong(textMessage.getTimestamp()));
            }

            if (textMessage.isNewTransform()) {
                MessageManager.addProperty(mSendMsg, "message.prop.sign.type", "bulk_forward");
            }
            MessageManager.addProperty(mSendMsg, "message.prop.time", time);
            MessageManager.addProperty(mSendMsg, "message.prop.timestamp", textMessage.getTimestamp());
            MessageManager.addProperty(mSendMsg, "message.prop.chattype", textMessage.getChatType());

            MessageManager.addProperty(mSendMsg, "message.prop.destroy", textMessage.getDestroy()); //发送消息的时候添加destroy 属性
            MessageManager.addProperty(mSendMsg, "message.prop.with", with);
            // These defaults are kept unless the chat is single or feedback and has an attachment
            // carrying quote data.
            long refSeq = -1L;
            String refUid = null;
            String refBody = null;
            byte[] refHead = null;
            String refMsgType = null;
            String refSrc = null;
            String refHeadText = null;


            if ("single".equals(textMessage.getChatType())
                    || "feedback".equals(textMessage.getChatType())) {
                if (textMessage.getAttachment() != null) {
                    refUid = textMessage.getAttachment().getRefUid();
                    refSrc = textMessage.getAttachment().getRefSrc();
                    refBody = textMessage.getAttachment().getRefBody();
                    refHead = textMessage.getAttachment().getRefMsgHead();
                    refSeq = textMessage.getAttachment().getRefSeq();
                    refMsgType = textMessage.getAttachment().getRefMsgType();
                } else {
                    refSeq = -1L;
                }
            } else if ("unstable".equals(textMessage.getChatType())) {
                MessageManager.addProperty(mSendMsg, "message.prop.unstablechatowner",
                        textMessage.getUnStableChatOwner());
                MessageManager.addProperty(mSendMsg, "message.prop.unstable.sessionid",
                        UnstableChatManager.getIntance().getmActiveUnstableChatID());
            }
            // The plain path sends the content as the body. An empty refBody is made null so the
            // quote properties below are skipped.
            if (!encrypt) {
                MessageManager.addProperty(mSendMsg, "message.prop.security", "plain");
                String text = textMessage.getContent();
                mSendMsg.setBody(text);
                if (TextUtils.isEmpty(refBody)) {
                    refBody = null;
                }
                String originContent = textMessage.getOriginal_content();
                int translateStatus = textMessage.getTranslateStatus();
                // The untranslated original is attached only when translateStatus is 0.
                if (!TextUtils.isEmpty(originContent) && translateStatus == 0) {
                    MessageManager.addProperty(mSendMsg, "message.prop.original_text", originContent);
                }
            } else {
                // The key owner is the current user when the peer JID is the user's own, otherwise
                // the matching contact.
                User user = UserManager.getInstance().isUserMebyJID(textMessage.getWith()) ? UserManager.getInstance().getUserMe() : UserManager.getInstance().getUserIncontacters(textMessage.getWith());
                MessageManager.addProperty(mSendMsg, "message.prop.security", textMessage.getSecurity());
                // Assistant messages are sent plain even when the message asks for encryption, and
                // the security property is set again to "plain".
                if (AkeyChatUtils.isAKeyAssistant(textMessage.getWith())) {
                    Log.i("SendTextMsgHandler", "send to custom ");
                    MessageManager.addProperty(mSendMsg, "message.prop.security", "plain");
                    String text = textMessage.getContent();
                    mSendMsg.setBody(text);
                } else {
                    MessageManager.addProperty(mSendMsg, "message.prop.akey", AKeyManager.getInstance().getWorkingAKey().getType());
                    MessageManager.addProperty(mSendMsg, "message.prop.encryptVer", 1L);
                    String sContent = null;
                    String[] entripedText = null;
                    try {
                        // The result holds the body at [0], the encrypted quote body at [1] and
                        // the quote head text at [2] when present. An exception is logged and
                        // leaves the array null.
                        entripedText = AKeyManager.getInstance().encryptSingleText(user, textMessage.getContent(), refBody, refHead);
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    if (null != entripedText) {
                        mSendMsg.setBody(entripedText[0]);

                        if (entripedText.length > 1) {
                            sContent = entripedText[1];
                        }

                        if (entripedText.length > 2) {
                            refHeadText = entripedText[2];
                        }
                        String originText = textMessage.getOriginal_content();
                        int traslateStatus = textMessage.getTranslateStatus();
                        Log.debug("SendTextMsgHandler", "send translate " + originText + "," + traslateStatus);
                        // The original text is encrypted on its own, without quote data. If that
                        // fails, the whole send is aborted as "error".
                        if (!TextUtils.isEmpty(originText) && traslateStatus == 0) {
                            entripedText = null;
                            try {
                                entripedText = AKeyManager.getInstance().encryptSingleText(user, originText, null, null);
                            } catch (Exception e) {
                                AkeyChatUtils.logException(e);
                            }
                            if (null != entripedText) {
                                MessageManager.addProperty(mSendMsg, "message.prop.original_text", entripedText[0]);
                            } else {
                                Log.w("SendTextMsgHandler", "get illegal encrypted data cancel send");
                                textMessage.setStatus("error");
                                callback.onSentResult(textMessage, null);
                                return;
                            }
                        }

                    } else {
                        Log.w("SendTextMsgHandler", "get illegal encrypted data cancel send");
                        textMessage.setStatus("error");
                        callback.onSentResult(textMessage, null);
                        return;
                    }
                    // The encrypted quote body replaces the plain one. With a one-element result
                    // it becomes null and the quote is dropped.
                    refBody = sContent;
                }
            }
            // Quote properties are added only when uid, source and body are all non-empty.
            if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc) && !TextUtils.isEmpty(refBody)) {
                MessageManager.addProperty(mSendMsg, "message.prop.ref_uid", refUid);
                MessageManager.addProperty(mSendMsg, "message.prop.ref_seq", refSeq + "");
                MessageManager.addProperty(mSendMsg, "message.prop.ref_src", refSrc);
                MessageManager.addProperty(mSendMsg, "message.prop.ref_body", refBody);
                MessageManager.addProperty(mSendMsg, "message.prop.ref_original_msg_type", refMsgType);
            }
            if ("ak_call".equals(textMessage.getType())) {
                MessageManager.addProperty(mSendMsg, "message.prop.call_type", textMessage.getCallInfo().getCallType());
            }
            if (!TextUtils.isEmpty(refHeadText)) {
                MessageManager.addProperty(mSendMsg, "message.prop.ref_original_msg_head", refHeadText);
            }
            // Used only to read the full JID of the logged-in session.
            AbstractXMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
            if (null != connection && null != connection.getUser()) {
                String allResource = connection.getUser().toString();
                // The resource after "/" is sent as the source device, e.g. "a@b/phone" gives
                // "phone".
                if (allResource.contains("/")) {
                    MessageManager.addProperty(mSendMsg, "message.prop.source_device", allResource.split("/")[1]);
                }
            }
            // Every type other than "text" goes out as a control message naming its type. "text"
            // goes out as a chat message.
            if (!"text".equals(textMessage.getType())) {
                MessageManager.addProperty(mSendMsg, "message.prop.type", "message.prop.type.ctrl");
                MessageManager.addProperty(mSendMsg, "message.prop.ctrl.msgtype", textMessage.getType());
            } else {
                MessageManager.addProperty(mSendMsg, "message.prop.im.msgtype", textMessage.getType());
                MessageManager.addProperty(mSendMsg, "message.prop.type", "message.prop.type.chat");
            }
            // The stanza id equals the message's unique id, so the server's reply can be matched
            // to this message.
            mSendMsg.setStanzaId(textMessage.getUniqueId());// set packet id
            mSendMsg.setTo(targetJid);
            // With the encrypt check on, a message to a known contact is decrypted locally and
            // compared with its content before sending. A message with no matching contact is sent
            // unchecked.
            if (AppConfig.INSTANCE.MesssageEncryptCheck()) {
                User contacter = UserManager.getInstance().getContacterByUserName(StringUtils.getUserNameByJid(with));
                if (null == contacter) {
                    // "inprogress" is stored before the stanza leaves, so the server's receipt, which
                    // may be handled at once, is not overwritten by it.
                    textMessage.setStatus("inprogress");
                    callback.onSentResult(textMessage, null);
                    sendXMPPMessageSuccess = true;
                    this.connection.sendStanza(mSendMsg);
                    Log.i("SendTextMsgHandler", "end mSendMsg the getTime is " + textMessage.getTime());
                } else {
                    //发送前先本地解密一次，校验加密结果
                    boolean failFlag = false;
                    try {
                        // A mismatch or any parse exception counts as a failed check.
                        failFlag = !MessageManager.parseSingleTextChatMessage(mSendMsg, true).getContent().equals(textMessage.getContent());
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                        failFlag = true;
                    }
                    if (failFlag) {
                        JSONObject jsonObject = new JSONObject();
                        // The report carries the message content decoded from Base64, or its
                        // UTF-8 bytes when the content is not Base64.
                        byte[] data;
                        try {
                            data = Base64.decode(textMessage.getContent(), Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            data = textMessage.getContent().getBytes(StandardCharsets.UTF_8);
                        }
                        jsonObject.put("msg", data);
                        jsonObject.put("type", "single");
                        AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportException_CHECK_DECRYPT.getValue(), jsonObject.toJSONString());
                        // After a failed check the report is sent, an ObjectCheck event is posted
                        // for the contact, and the message ends as "error" without being sent.
                        EventBusHelper.sendEvent(new ObjectCheck(contacter, true));
                        textMessage.setStatus("error");
                        callback.onSentResult(textMessage, null);
                        return;
                    }
                    // Same order as the unchecked branch: "inprogress" is stored and reported
                    // before the stanza leaves.
                    textMessage.setStatus("inprogress");
                    callback.onSentResult(textMessage, null);
                    sendXMPPMessageSuccess = true;
                    this.connection.sendStanza(mSendMsg);
                    Log.i("SendTextMsgHandler", "end mSendMsg the getTime is " + textMessage.getTime());
                }
            } else {
                textMessage.setStatus("inprogress");
                callback.onSentResult(textMessage, null);
                sendXMPPMessageSuccess = true;
                this.connection.sendStanza(mSendMsg);
                Log.i("SendTextMsgHandler", "end mSendMsg the getTime is " + textMessage.getTime());
            }
        } catch (Exception e) {
            // Any failure from building or sending the stanza ends here. The stanza goes to the
            // offline queue together with the flag saying whether sendStanza had been reached.
            AkeyChatUtils.logException(e);
            Log.w("SendTextMsgHandler", "send message failure id is:" + textMessage.getUniqueId());
            textMessage.setStatus("error");
            MessageReliabilityManager.getInstance().addOFFLineMessage(mSendMsg, sendXMPPMessageSuccess);
            if (e instanceof SmackException.NotConnectedException) {
                //强制重连
                try {
                    // Only NotConnectedException forces a reconnect. A reconnect failure is logged
                    // and the error is still reported.
                    ConnectionManager.XmppConnectionManager.getInstance().reconnect(false);
                } catch (Exception e1) {
                    AkeyChatUtils.logException(e1);
                }
            }
            callback.onSentResult(textMessage, null);
            return;
        }
    }


    @Override
    protected AKeyManager.AttachEncryptInfo getEncryptKeyInfo() {
        return null;
    }
}
