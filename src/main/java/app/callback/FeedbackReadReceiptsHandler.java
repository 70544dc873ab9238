/*
 * Sends one control message back to a peer saying that a batch of messages has been read, given as
 * a range of sequence numbers rather than one receipt per message. execute looks up each id in the
 * local store and reduces the messages it finds to their smallest and largest sequence number. It
 * serialises the two as JSON and wraps them in a chat stanza tagged as a feedback_read_receipts
 * control message. The stanza goes out on the connection if it is up; otherwise, or when building
 * or sending throws after the stanza exists, it goes to the reliability manager's offline queue.
 */
package app.callback;

import ak.im.module.ChatMessage;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 反馈"已读回执"的控制消息处理
 */
public class FeedbackReadReceiptsHandler implements Handler {
    private ArrayList messageIds;
    private XMPPConnection connection;
    private String peerJid;

    public FeedbackReadReceiptsHandler(ArrayList<String> messageIds, String peerJid) {
        this.messageIds = messageIds;
        // The connection is taken once at construction, and execute sends on this one rather than
        // fetching a connection at send time.
        connection = ConnectionManager.Companion.getInstance().getConnection();
        this.peerJid = peerJid;
    }

    @Override
    public void execute() {
        Log.d("FbMessageReadReceiptsHandler", "Handler execute");
        long start = 0;
        long end = 0;
        // first makes the first found message set start; start begins at 0, so the smaller-than
        // check alone would keep 0.
        boolean first = true;
        String cur = TimeUtils.getCurDateStr();
        JSONObject jsonObject = new JSONObject();
        for (String msgId : (ArrayList<String>) messageIds) {
            //遍历消息列表通过id获取消息的seqno算出保大保小
            ChatMessage oneMessageByUniqueId = MessageManager.getInstance().getOneMessageByUniqueId(msgId);
            // Ids with no local message are skipped. Example: found sequence numbers 7, 3, 9 move
            // end to 7 and then 9, and start to 7 and then 3, so the range sent is 3 to 9. If no
            // message is found, both bounds stay 0 and are still sent.
            if (oneMessageByUniqueId != null) {
                long seqNo = oneMessageByUniqueId.getmSeqNO();
                if (seqNo >= end) {
                    end = seqNo;
                }
                if (first || seqNo <= start) {
                    start = seqNo;
                }
                first = false;
            }
        }
        jsonObject.put("start_seq", start);
        jsonObject.put("end_seq", end);
        String body = jsonObject.toJSONString();
        Log.i("FbMessageReadReceiptsHandler", "body is " + body);
        // The same generated id serves as the stanza id and as the message.prop.id property.
        String id = StringUtils.genMessageUniqueId();
        Message request = null;
        try {
            request = new Message(peerJid, null);
            request.setType(Message.Type.chat);
            MessageManager.addProperty(request, "message.prop.type", "message.prop.type.ctrl");
            request.setStanzaId(id);
            MessageManager.addProperty(request, "message.prop.time", cur);
            MessageManager.addProperty(request, "message.prop.id", id);
            MessageManager.addProperty(request, "message.prop.with", peerJid);
            MessageManager.addProperty(request, "message.prop.ctrl.msgtype", "feedback_read_receipts");
            request.setBody(body);
            if (connection != null && connection.isConnected()) {
                connection.sendStanza(request);
            } else {
                Log.w("FbMessageReadReceiptsHandler", "connection is null,msg:" + messageIds.toString() + "'s read receipt send failed.");
                MessageReliabilityManager.getInstance().addOFFLineMessage(request);
            }
        } catch (Exception excp) {
            Log.w("FbMessageReadReceiptsHandler", "send feedback chat message read receipt excp, at unique id:" + messageIds.toString());
            excp.printStackTrace();
            // request is still null only when the Message constructor itself threw, and then
            // nothing is queued.
            if (request != null) {
                MessageReliabilityManager.getInstance().addOFFLineMessage(request);
            }
        }
    }
}
