/*
 * Sends one read-receipt control message per message id to a peer, each carrying that id as its
 * message.prop.id property and as its body. execute fetches the current connection when it runs.
 * Each stanza is sent if the connection is up, otherwise it is queued through the reliability
 * manager's offline queue. A failure for one id is printed and the loop moves on, and all stanzas
 * in a run share one timestamp taken before the loop.
 */
package app.callback;

import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.utils.Log;
import im.utils.TimeUtils;
import app.worker.MessageReliabilityManager;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

/**
 * 为每条消息反馈已读回执，每次生成新的控制消息
 */
public class UnstableReadReceiptsHandler implements Handler {
    private ArrayList messageIds;
    private XMPPConnection connection;
    private String peerJid;
    EntityBareJid peerEntityJid;

    public UnstableReadReceiptsHandler(String peerJid, ArrayList<String> messageIds) {
        this.messageIds = messageIds;
        this.peerJid = peerJid;
        // The entity JID is resolved once and used as the recipient, while the plain peerJid
        // string goes into message.prop.with.
        peerEntityJid = UserManager.getEntityJid(peerJid);
    }

    @Override
    public void execute() {
        Log.d("UnstableMessageReadReceiptsHandler", "Handler execute");
        String cur = TimeUtils.getCurDateStr();
        connection = ConnectionManager.Companion.getInstance().getConnection();
        for (String single_item : (ArrayList<String>) messageIds) {
            try {
                String id = single_item;    //获取该单一项，即消息的uniqueid
                // message.prop.id here holds the acknowledged message's own id rather than a
                // freshly generated one as in FeedbackReadReceiptsHandler.
                Message request = new Message(peerEntityJid, Message.Type.chat);
                MessageManager.addProperty(request, "message.prop.id", id);
                MessageManager.addProperty(request, "message.prop.type", "message.prop.type.ctrl");
                MessageManager.addProperty(request, "message.prop.time", cur);
                MessageManager.addProperty(request, "message.prop.with", peerJid);
                MessageManager.addProperty(request, "message.prop.ctrl.msgtype", "read_receipts");
                request.setBody(single_item);
                if (connection != null && connection.isConnected()) {
                    connection.sendStanza(request);
                } else {
                    //Send notification request when off line.
                    MessageReliabilityManager.getInstance().addOFFLineMessage(request);
                }
            } catch (Exception excp) {
                excp.printStackTrace();
            }
        }
    }

}
