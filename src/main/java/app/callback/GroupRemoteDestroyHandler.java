/*
 * Sends a remote_destroy control stanza for one group message to the gremotedestroy service
 * subdomain. The stanza reuses the message's own unique id as message.prop.id. Its JSON body names
 * the room's local part and that message id. The Message object is created before the try, so if
 * any later step throws, the stanza as built so far is handed to MessageReliabilityManager's
 * offline queue.
 */
package app.callback;

import ak.im.module.ChatMessage;
import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;
import im.utils.TimeUtil;
import app.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class GroupRemoteDestroyHandler implements Handler
{
    private final ChatMessage chatMessage;

    public GroupRemoteDestroyHandler(ChatMessage chat)
    {
        chatMessage = chat;

    }

    @Override
    public void execute()
    {
        Log.d("GroupRemoteDestroyMessageHandler", "Handler execute");
        Log.d("GroupRemoteDestroyMessageHandler", "send remote destroy ,destoried msg id:" + chatMessage.getUniqueId());
        String cur_date = TimeUtil.getCurDateStr();
        Message message = new Message();

        try
        {
            XMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
            // No new id is generated here: the property carries the destroyed message's own unique
            // id.
            MessageManager.addProperty(message, "message.prop.id", chatMessage.getUniqueId());
            MessageManager.addProperty(message, "message.prop.type", "message.prop.type.ctrl");

            MessageManager.addProperty(message, "message.prop.time", cur_date);
            MessageManager.addProperty(message, "message.prop.with", chatMessage.getWith());
            MessageManager.addProperty(message, "message.prop.ctrl.msgtype", "remote_destroy");
            message.setType(Message.Type.chat);
            Server mCurrentServer = AppConfigManager.getInstance().getServer();
            // The target is the gremotedestroy subdomain of the configured server's XMPP domain;
            // for domain "example.org" the stanza goes to "gremotedestroy.example.org".
            if (mCurrentServer != null)
            {
                message.setTo("gremotedestroy." + mCurrentServer.getXmppDomain());
            }
            else
            {
                message.setTo("gremotedestroy.");
            }
            // The sender is set to the user of the current connection.
            message.setFrom(ConnectionManager.Companion.getInstance().getConnection().getUser());

            String room = chatMessage.getWith().split("@")[0];
            JSONObject json = new JSONObject();
            json.put("mucroom", room);
            json.put("messageid", chatMessage.getUniqueId());
            message.setBody(json.toString());
            connection.sendStanza(message);

        }
        catch(Exception e)
        {
            // A failed send is queued for the offline sender, as the other remote destroys are.
            e.printStackTrace();
            MessageReliabilityManager.getInstance().addOFFLineMessage(message);
        }

    }

}
