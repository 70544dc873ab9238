/*
 * Reports to the server's message-status service that a batch of group messages has been read.
 * execute looks up the first id locally to find the room; if no such message is stored, it falls
 * back to the local part of the jid given to the constructor. The ids become a JSON list beside
 * the room name, wrapped in a control stanza of msgtype muc_read_receipts. A live connection sends
 * it at once. A null or disconnected connection puts it on MessageReliabilityManager's offline
 * queue as a chat stanza, while an exception is only logged.
 */
package app.callback;

import ak.im.module.IMMessage;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtil;
import app.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class GroupReadReceiptHandler implements Handler
{

    /**
     * Raw list of message unique ids. Elements are cast to String when read, so each must be a
     * String.
     */
    private ArrayList messageIds;
    private XMPPConnection connection;
    /**
     * JID of the group the receipts are for. It is the room fallback and the value of
     * message.prop.with.
     */
    private String jid;

    public GroupReadReceiptHandler(ArrayList<String> unique,String jid)
    {
        messageIds = unique;
        connection=ConnectionManager.Companion.getInstance().getConnection();
        this.jid=jid;
    }

    @Override
    public void execute()
    {
        Log.d("GroupMessageReadReceiptsHandler", "Handler execute");
        String cur_date = TimeUtil.getCurDateStr();

        // A null or empty list ends the call with a warning and no stanza.
        if(messageIds != null && messageIds.size() > 0)
        {
            // The room is taken from the first id alone and used for the whole batch.
            IMMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId((String) messageIds.get(0));
            String roomJid=chatMessage!=null?chatMessage.getWith().split("@")[0]:jid.split("@")[0];
            JSONObject json = new JSONObject();
            json.put("mucroom", roomJid);
            // The conversion may yield null or an empty array; either ends the call before any
            // stanza is built.
            JSONArray filters = StringUtils.arrayListToJsonArray(messageIds);
            if(filters == null || filters.size() <= 0)
            {
                Log.w("GroupMessageReadReceiptsHandler", "invalid messages");
                return;
            }

            json.put("messageidlist", filters);

                try
                {
                    Message msg_ctrl = new Message("mucmessagestatus." + AppConfigManager.getInstance().getServer().getXmppDomain(), null);
                    String id;
                    if (chatMessage != null)
                        id=StringUtils.genMessageUniqueId();
                    else
                        id=StringUtils.genMessageUniqueId();
                    MessageManager.addProperty(msg_ctrl, "message.prop.type", "message.prop.type.ctrl");
                    msg_ctrl.setStanzaId(id);
                    MessageManager.addProperty(msg_ctrl, "message.prop.time", cur_date);

                    MessageManager.addProperty(msg_ctrl, "message.prop.id", id);
                    MessageManager.addProperty(msg_ctrl, "message.prop.with", jid);
                    MessageManager.addProperty(msg_ctrl, "message.prop.type.chat", "group");
                    MessageManager.addProperty(msg_ctrl, "message.prop.ctrl.msgtype", "muc_read_receipts");
                    msg_ctrl.setBody(json.toString());
                    // Checking connectivity first sends the offline case to the retry queue
                    // instead of the catch block, which only logs.
                    if(connection!=null&&connection.isConnected())
                    connection.sendStanza(msg_ctrl);
                    else
                    {
                        Log.w("GroupMessageReadReceiptsHandler", "connection is null,msg:"+messageIds.toString()+"'s read receipt send failed.");
                        // The stanza is retyped as chat before it is queued for later sending.
                        msg_ctrl.setType(Message.Type.chat);
                        MessageReliabilityManager.getInstance().addOFFLineMessage(msg_ctrl);
                    }
                }
                catch(Exception e)
                {
                    Log.w("GroupMessageReadReceiptsHandler", "send group chat message read receipt excp, at unique id:" + messageIds.toString());
                    e.printStackTrace();
                }
        }
        else
        {
            Log.w("GroupMessageReadReceiptsHandler", "messages is invalid,");
        }
    }
}
