/*
 * Handles an incoming group file message the same way as the single-chat file handler. It drops
 * stored duplicates by id, parses the message, updates the unread count, pulls related group
 * messages, and then notifies the listener.
 */
package app.callback;

import ak.im.module.ChatMessage;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.utils.Log;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class RecvGroupFileMsgHandler implements Handler{
    private final Message message;
    private final RecvResultListener callback;

    public RecvGroupFileMsgHandler(Context context, Message message, RecvResultListener callback) {
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void execute() {
        Log.d("RecvGroupFileMsgHandler", "Handler execute");
        // A stored message with the same message.prop.id ends processing, and the callback is not
        // called.
        if (message != null) {
            Map ack = JivePropertiesManager.getProperties(message);
            String id = (String) ack.get("message.prop.id");
            if (!TextUtils.isEmpty(id)) {
                ChatMessage cm = MessageManager.getInstance().getOneMessageByUniqueId(id);
                if (cm != null) {
                    Log.i("RecvGroupFileMsgHandler", "rcv msg,local is exist,drop it,id is " + id);
                    return;
                }
            }
        }
        Log.i("RecvGroupFileMsgHandler", "rcv a new message");
        ChatMessage cm = MessageManager.parseGroupChatMessage(message, true);
        if (cm == null) {
            Log.w("RecvGroupFileMsgHandler", "parse message failed");
            return;
        }
        // Every parsed group message updates the unread count and triggers the pull with type
        // "group". Unlike the single-chat handler, there is no exemption for unstable chats.
        SessionManager.getInstance().updateSessionUnreadCountByDefault(cm);
        MessageManager.pullChatMessageIfNecessary(cm, "group");
        callback.onRecvResult(cm);
    }
}
