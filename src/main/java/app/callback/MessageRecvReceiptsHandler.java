/*
 * Sends a delivery receipt for one received chat message back to its sender as an XMPP control
 * stanza whose id and body are the message's unique id. Feedback-type chats get no receipt. The
 * recipient is resolved the same way as for read receipts: assistant contacts go to the
 * customerservice domain JID, others to their entity JID. Flags mark online delivery and, when the
 * privacy switch is off, unstable chats; with no connection the stanza is queued on
 * MessageReliabilityManager instead.
 */
package app.callback;

import ak.im.module.ChatMessage;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.TimeUtil;
import app.worker.MessageReliabilityManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

public class MessageRecvReceiptsHandler implements Handler {
    private final ChatMessage chatMessage;
    /**
     * Unboxed in execute; a null value throws there, the catch only prints it, and no receipt is
     * sent or queued.
     */
    private final Boolean online;
    BareJid receiverJid;
    XMPPConnection connection;

    public MessageRecvReceiptsHandler(ChatMessage message, Boolean isOnline) {
        this.chatMessage = message;
        online = isOnline;
    }

    @Override
    public void execute() {
        Log.d("MessageRecvReceiptsHandler","Handler execute");
        if ("feedback".equals(chatMessage.getChatType())) return;
        String curTime = TimeUtil.getCurDateStr();
        // Fetched on each execute rather than in the constructor, so the connection current at
        // send time is used.
        this.connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        try {
            Message message = new Message();
            message.setType(Message.Type.chat);
            MessageManager.addProperty(message, "message.prop.id", chatMessage.getUniqueId());
            MessageManager.addProperty(message, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(message, "message.prop.time", curTime);
            MessageManager.addProperty(message, "message.prop.timestamp", TimeUtil.getRightTime());
            String tmp = chatMessage.getWith();
            if (AkeyChatUtils.isAKeyAssistant(tmp)) {
                tmp = "customerservice." + tmp.split("@")[1];
                receiverJid = UserManager.getDomainJid(tmp);
            } else {
                tmp = chatMessage.getWith();
                receiverJid = UserManager.getEntityJid(tmp);
            }
            MessageManager.addProperty(message, "message.prop.with", tmp);
            MessageManager.addProperty(message, "message.prop.ctrl.msgtype", "recv_receipts");
            if (online)
                MessageManager.addProperty(message, "message.prop.ctrl.recvreceiptstype", "online");
            if ("unstable".equals(chatMessage.getChatType())) {
                // The unstable marker is added only when the receipt privacy switch is off.
                if(!AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch())
                {
                    MessageManager.addProperty(message, "message.prop.chattype", "unstable");
                }
            }
            message.setBody(chatMessage.getUniqueId());
            message.setTo(receiverJid);
            // Only a missing connection leads to queuing; an exception from sendStanza is printed
            // by the catch and the receipt is not queued.
            if (connection == null) {
                MessageReliabilityManager.getInstance().addOFFLineMessage(message);
                return;
            }
            connection.sendStanza(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
