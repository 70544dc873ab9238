/*
 * Sends a jid_remote_destroy control stanza about one contact JID to that contact's remotedestroy
 * address. The destination is made by inserting "remotedestroy." in front of the JID's domain. The
 * body is the current user's own JID, and the properties carry both a date string and a
 * millisecond timestamp. Send failures are only printed.
 */
package app.callback;

import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;
import im.utils.TimeUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

public class RemoteDestroyJidHandler implements Handler {
    EntityBareJid remoteJid;
    private final String jid;
    private String userJid = null;
    private final String tag = getClass().getName();

    public RemoteDestroyJidHandler(String jid) {

        this.jid = jid;
    }

    @Override
    public void execute() {
        Log.d(tag, "Handler execute");
        String[] array = jid.split("@");
        String localPart = array[0];
        String domain = array[1];
        String desJid = localPart + "@remotedestroy." + domain;
        XMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
        remoteJid = UserManager.getEntityJid(desJid);
        String cur_date = TimeUtil.getCurDateStr();
        long cur_time = TimeUtil.getRightTime();
        // remoteJid and userJid are stored in fields and overwritten on every execute.
        userJid = UserManager.getInstance().getUserMe().getJID();
        try {
            Message message = new Message(remoteJid, Message.Type.chat);
            MessageManager.addProperty(message, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(message, "message.prop.time", cur_date);
            // The timestamp is sent as a decimal string, because cur_time + "" turns the long into
            // text.
            MessageManager.addProperty(message, "message.prop.timestamp", cur_time + "");
            MessageManager.addProperty(message, "message.prop.with", jid);
            MessageManager.addProperty(message, "message.prop.ctrl.msgtype", "jid_remote_destroy");
            message.setBody(userJid);
            connection.sendStanza(message);
            Log.i(tag, "send jid remote destroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
