/*
 * Sends one control stanza telling the server's message-status service that a single group message
 * was burned. The constructor captures the message and the connection. execute builds a stanza
 * addressed to the mucmessagestatus subdomain, tags it with control properties, and puts the room
 * name and the message's unique id into a JSON body. If a later step throws after the stanza
 * exists, the stanza is set to chat type and handed to MessageReliabilityManager's offline queue
 * rather than dropped.
 */
package app.callback;

import ak.im.module.ChatMessage;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtil;
import app.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class GroupBurnReceiptHandler implements Handler
{
    private XMPPConnection connection;
    private ChatMessage message;

    public GroupBurnReceiptHandler(ChatMessage msg)
    {
        message = msg;
        // The connection is read once, at construction, so execute uses the connection that was
        // current when the handler was built, not when it runs.
        connection = ConnectionManager.Companion.getInstance().getConnection();
    }

    @Override
    public void execute()
    {
        Log.d("GroupMessageBurnReceiptsHandler", "Handler execute");
        String cur_date = TimeUtil.getCurDateStr();

        Message msg_ctrl = null;
        try
        {
            // The stanza is created first and declared outside the try so the catch can queue it.
            // If this line itself throws, msg_ctrl stays null and nothing is queued.
            msg_ctrl = new Message("mucmessagestatus." + AppConfigManager.getInstance().getServer().getXmppDomain(), null);
            // One generated id serves as both the stanza id and the message.prop.id property.
            String id = StringUtils.genMessageUniqueId();
            msg_ctrl.setStanzaId(id);
            MessageManager.addProperty(msg_ctrl, "message.prop.id", id);
            MessageManager.addProperty(msg_ctrl, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(msg_ctrl, "message.prop.time", cur_date);
            MessageManager.addProperty(msg_ctrl, "message.prop.with", message.getFrom());
            MessageManager.addProperty(msg_ctrl, "message.prop.type.chat", "group");
            MessageManager.addProperty(msg_ctrl, "message.prop.ctrl.msgtype", "muc_destroy_receipts");

            JSONObject json = new JSONObject();
            json.put("mucroom", message.getWith().split("@")[0]);
            JSONArray filters = new JSONArray();
            // The id list always holds exactly one entry, the burned message's unique id.
            filters.add(message.getUniqueId());
            json.put("messageidlist", filters);
            msg_ctrl.setBody(json.toString());

            connection.sendStanza(msg_ctrl);

        }
        catch(Exception e)
        {
            Log.w("GroupMessageBurnReceiptsHandler", "send group chat message read receipt excp, at unique id:" + message.getUniqueId());
            e.printStackTrace();

            if(msg_ctrl != null)
            {
                // The stanza is switched to chat type before it is put on the offline queue.
                msg_ctrl.setType(Message.Type.chat);
                MessageReliabilityManager.getInstance().addOFFLineMessage(msg_ctrl);
            }
        }
    }
}
