/*
 * Sends one XMPP control message asking the server to remove a batch of messages from a group or
 * one-to-one conversation. The constructor takes the connection at creation time. execute builds
 * the stanza from shared control properties, a sender and recipient chosen by conversation type,
 * and a JSON body listing every id. Any failure while building or sending hands the message to
 * MessageReliabilityManager as an offline message.
 */
package app.callback;

import ak.im.module.Group;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.utils.Log;
import im.utils.TimeUtil;
import app.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class BulkRemoteDestroyHandler implements Handler {
    /**
     * Captured once in the constructor, so execute uses the connection that existed when the
     * handler was created, not one obtained later.
     */
    private XMPPConnection connection;
    private List msgIds; //消息id集合
    private String withJid; //接收人
    private String destroyType; //会话类型

    /**
     * 批量远程销毁消息
     *
     * @param destroyType 会话类型
     * @param withJid     接收人jid(群或者单聊jid)
     * @param msgIds      消息id集合
     */
    public BulkRemoteDestroyHandler(String destroyType, String withJid, List<String> msgIds) {
        this.destroyType = destroyType;
        this.withJid = withJid;
        this.msgIds = msgIds;
        this.connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
    }

    @Override
    public void execute() {
            Log.i("SendBuckRemoteDestroyHandler","Handler execute with is:"+withJid +" destroy type:"+destroyType);
        // A missing argument ends the call with only a log entry; nothing is queued for later.
        if (destroyType == null || withJid == null || msgIds == null) {
            Log.e("SendBuckRemoteDestroyHandler", "value is null");
            return;
        }
        String curTime = TimeUtil.getCurDateStr();
        Message message = new Message();
        JSONObject valueObject = new JSONObject();
        JSONArray msgIdArray = new JSONArray();
        try {
            // The first id in the list doubles as the id of the control message itself.
            MessageManager.addProperty(message, "message.prop.id", msgIds.get(0));
            MessageManager.addProperty(message, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(message, "message.prop.time", curTime);
            MessageManager.addProperty(message, "message.prop.with", withJid);
            MessageManager.addProperty(message, "message.prop.ctrl.msgtype", "bulk_remote_destroy");
            MessageManager.addProperty(message, "message.prop.timestamp", TimeUtil.getRightTime());
            message.setType(Message.Type.chat);
            String serviceName = "";
            // Group destroys go to the gremotedestroy service on the XMPP domain and are sent from
            // the group owner's full JID, built from the configured domain and resource.
            if ("session_groupchat".equals(destroyType)) {
                serviceName = "gremotedestroy.";
                Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(withJid));
                // Without a local group record there is no owner to send as, so the request is
                // dropped without being queued.
                if (group == null) {
                    Log.e("SendBuckRemoteDestroyHandler", "group is null");
                    return;
                }
                String from = group.getOwner() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain() + "/" + AppConfigManager.getInstance().getResource();
                message.setFrom(from);
            } else if ("session_singlechat".equals(destroyType)) {
                // For a single chat the local part of the peer JID is kept, e.g. withJid "u1@host"
                // gives "u1@remotedestroy." followed by the configured domain.
                serviceName = withJid.split("@")[0] + "@remotedestroy.";
                message.setFrom(ConnectionManager.XmppConnectionManager.getInstance().getConnection().getUser());
            }
            String to = serviceName + AppConfigManager.getInstance().getServer().getXmppDomain();
            message.setTo(to);
            msgIdArray.clear();
            valueObject.clear();
            msgIdArray.addAll(msgIds);
            // The two services expect differently keyed bodies: groups get the room name plus
            // "messageidlist", single chats only "destroy_msgs_id_list_key".
            if ("session_groupchat".equals(destroyType)) {
                valueObject.put("mucroom", withJid.split("@")[0]);
                valueObject.put("messageidlist", msgIdArray);
            } else if ("session_singlechat".equals(destroyType)) {
                valueObject.put("destroy_msgs_id_list_key", msgIdArray);
            }
            message.setBody(valueObject.toString());
            connection.sendStanza(message);
        } catch (Exception e) {
            // Errors while building and errors from sendStanza both end here, so the message is
            // queued even if it was only partly filled.
            MessageReliabilityManager.getInstance().addOFFLineMessage(message);
            e.printStackTrace();
        }
    }
}
