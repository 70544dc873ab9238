/*
 * Asks the server to destroy the group room named by jid. It sends a control message to the
 * gremotedestroy service of the current XMPP domain, carrying control properties and a JSON body
 * with the room id. One generated id serves as both the stanza id and message.prop.id. The room's
 * local messages are marked on_destroy before the stanza is sent.
 */
package app.callback;

import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;

public class RoomDestroyHandler implements Handler {

    private final String tag;
    private final String jid;

    public RoomDestroyHandler(String jid) {
        tag = this.getClass().getName();
        this.jid = jid;
    }

    @Override
    public void execute() {
        String time = TimeUtils.getCurDateStr();
        long timestamp = TimeUtils.getRightTime();

        JSONObject bodyJson = new JSONObject();
        Message msg = new Message();
        msg.setType(Message.Type.groupchat);
        try {
            MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(msg, "message.prop.time", time);
            MessageManager.addProperty(msg, "message.prop.timestamp", "" + timestamp);
            MessageManager.addProperty(msg, "message.prop.with", jid);
            MessageManager.addProperty(msg, "message.prop.ctrl.msgtype", "room_remote_destroy");
            msg.setType(Message.Type.chat);
            Server server = AppConfigManager.getInstance().getServer();
            // Without a server config, the address is just the "gremotedestroy." prefix.
            String msgTo = server != null ? "gremotedestroy." + server.getXmppDomain() : "gremotedestroy.";
            msg.setTo(msgTo);
            ConnectionManager.Companion companion = ConnectionManager.Companion;
            msg.setFrom(companion.getInstance().getConnection().getUser());
            // The room id is the part before "@", so "r1@conf" gives "r1".
            String[] jids = jid.split("@");
            String roomid = jids[0];
            bodyJson.clear();
            bodyJson.put("mucroom", roomid);
            msg.setBody(bodyJson.toString());
            String ui = StringUtils.genCtrlMessageUniqueId();
            msg.setStanzaId(ui);
            MessageManager.getInstance().updateMessagesBySession(jid, "on_destroy");
            MessageManager.addProperty(msg, "message.prop.id", ui);
            companion.getInstance().getConnection().sendStanza(msg);
        } catch (Exception e) {
            e.printStackTrace();
            MessageReliabilityManager.getInstance().addOFFLineMessage(msg);
        }

    }
}
