/*
 * Sends read receipts for a list of message ids to one peer, one control stanza per id, all
 * sharing one time string taken before the loop. execute resolves the recipient once: an assistant
 * contact is redirected to the customerservice domain JID, any other peer to its own entity JID.
 * When there is no live connection each stanza is queued with MessageReliabilityManager instead of
 * being sent.
 */
package app.callback;

import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.TimeUtil;
import app.worker.MessageReliabilityManager;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

public class MessageReadReceiptsHandler implements Handler {
    private ArrayList uniqueIds;
    private String withId;
    private BareJid receiptJid;

    public MessageReadReceiptsHandler(String withId, ArrayList<String> unIds) {
        this.uniqueIds = unIds;
        this.withId = withId;
    }


    @Override
    public void execute() {
        Log.d("MessageReadReceiptsHandler","Handler execute");
        XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (AkeyChatUtils.isAKeyAssistant(withId)) {
            receiptJid = UserManager.getDomainJid("customerservice." + withId.split("@")[1]);
        } else {
            receiptJid = UserManager.getEntityJid(withId);
        }
        String curTime = TimeUtil.getCurDateStr();
        for (String tmp : (ArrayList<String>) uniqueIds) {
            try {
                Message message = new Message();
                message.setType(Message.Type.chat);
                MessageManager.addProperty(message, "message.prop.id", tmp);
                MessageManager.addProperty(message, "message.prop.type", "message.prop.type.ctrl");
                MessageManager.addProperty(message, "message.prop.time", curTime);
                MessageManager.addProperty(message, "message.prop.with", withId);
                MessageManager.addProperty(message, "message.prop.timestamp", TimeUtil.getRightTime());
                MessageManager.addProperty(message, "message.prop.ctrl.msgtype", "read_receipts");
                //make body as id
                message.setBody(tmp);
                message.setTo(receiptJid);
                // Connection state is checked for each message, so a drop midway sends the earlier
                // ids and queues the rest.
                if (conn != null && conn.isConnected()) {
                    conn.sendStanza(message);
                } else {
                    message.setType(Message.Type.chat);
                    MessageReliabilityManager.getInstance().addOFFLineMessage(message);
                }
            } catch (Exception e) {
                // An exception for one id is printed and the loop moves on, so one bad id does not
                // stop the remaining receipts.
                e.printStackTrace();
            }
        }
    }
}
