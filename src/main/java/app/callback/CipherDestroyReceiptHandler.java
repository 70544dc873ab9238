/*
 * Sends a ciphertext-destroy receipt as a control message to the ciphertextdestroy service on the
 * configured XMPP domain, carrying the caller's body unchanged. The constructor captures the
 * connection. execute stamps the type, the time and the control type, then a freshly generated id.
 * A failure while sending passes the message to MessageReliabilityManager for later delivery.
 */
package app.callback;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtil;
import app.worker.MessageReliabilityManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.stringprep.XmppStringprepException;

public class CipherDestroyReceiptHandler implements Handler {

    private final String logTag = getClass().getName();
    private String body;
    private XMPPConnection connection;

    public CipherDestroyReceiptHandler(String body) {
        this.body = body;
        this.connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
    }

    @Override
    public void execute() {
        Log.i(logTag, "send Cipher destroy receipt");
        Message message = null;
        try {
            // The recipient is fixed to the service address; the body is attached later inside the
            // sending block.
            message = new Message("ciphertextdestroy." + AppConfigManager.getInstance().getServer().getXmppDomain(), null);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        try {
            String msgTime = TimeUtil.getCurDateStr();
            message.setBody(body);
            MessageManager.addProperty(message, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(message, "message.prop.time", msgTime);
            MessageManager.addProperty(message, "message.prop.ctrl.msgtype", "ciphertext_destroy_receipts");
            // One generated id serves as both packet id and message.prop.id, so the receipt can be
            // matched by either.
            String packetId = StringUtils.genCtrlMessageUniqueId();
            message.setPacketID(packetId);
            MessageManager.addProperty(message, "message.prop.id", packetId);
            connection.sendStanza(message);
        } catch (Exception e) {
            MessageReliabilityManager.getInstance().addOFFLineMessage(message);
            e.printStackTrace();
        }
    }
}
