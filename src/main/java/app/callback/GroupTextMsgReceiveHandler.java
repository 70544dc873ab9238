/*
 * Handles one incoming group chat message. If its message.prop.id already matches a locally stored
 * message, the message is dropped. Otherwise it is parsed, the session's unread count is updated,
 * pullChatMessageIfNecessary is called with type group, and the parsed message is passed to the
 * listener.
 */
package app.callback;

import ak.im.module.ChatMessage;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.utils.Log;

import android.text.TextUtils;

import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class GroupTextMsgReceiveHandler implements Handler {
    private final Message message;
    private final RecvResultListener listener;

    public GroupTextMsgReceiveHandler(Message message, RecvResultListener listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void execute() {
        Log.d("RecvGroupTextMsgHandler", "Handler execute");
        if (message != null) {
            boolean dup = false;
            //1.检测消息是否已经存在
            Map prop = JivePropertiesManager.getProperties(message);
            String id = (String) prop.get("message.prop.id");
            // A missing or empty id skips the duplicate check, so such a message is always handled
            // as new.
            if (!TextUtils.isEmpty(id)) {
                ChatMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(id);
                dup = chatMessage != null;
            }

            if (dup) {
                //此消息为重复,则通联无需再处理
                Log.i("RecvGroupTextMsgHandler", "rcv msg,local is exist,drop it,id is " + id);
                return;
            }
        }

        Log.i("RecvGroupTextMsgHandler", "rcv a new message");
        ChatMessage msg = MessageManager.parseGroupChatMessage(message, true);
        // A null parse result is only logged; the listener is not called, so the caller gets no
        // result for this message.
        if (msg != null) {
            SessionManager.getInstance().updateSessionUnreadCountByDefault(msg);
            MessageManager.pullChatMessageIfNecessary(msg, "group");
            listener.onRecvResult(msg);
        } else {
            Log.w("RecvGroupTextMsgHandler", " get null message ,ignore you may lose this msg");
        }

    }

}
