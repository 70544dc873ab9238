/*
 * Handles an incoming single-chat file message. If a message with the same unique id is already
 * stored, it is dropped. Otherwise it is parsed, and unless its chat type is "unstable", the
 * session's unread count is updated and related messages are pulled. Finally the parsed
 * ChatMessage is handed to the RecvResultListener.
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

public class RecvFileMsgHandler implements Handler {

    private final Message message;
    private final RecvResultListener callback;

    public RecvFileMsgHandler(Context context, Message message, RecvResultListener callback) {
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // A null message skips the duplicate check and goes straight to parsing.
        if (message != null) {
            // Duplicate detection relies on the message.prop.id property. An empty or absent id
            // also skips the check.
            Map ack = JivePropertiesManager.getProperties(message);
            String id = (String) ack.get("message.prop.id");
            if (!TextUtils.isEmpty(id)) {
                ChatMessage cm = MessageManager.getInstance().getOneMessageByUniqueId(id);
                if (cm != null) {
                    Log.i("RecvFileMsgHandler", "rcv msg,local is exist,drop it,id is " + id);
                    return;
                }
            }
        }
        Log.i("RecvFileMsgHandler", "rcv a new message");
        ChatMessage cm = MessageManager.parseSingleChatMessage(message, true);
        if (cm == null) {
            Log.w("RecvFileMsgHandler", "parse message failed");
            return;
        }
        String type = cm.getChatType();
        if (!"unstable".equals(type)) {
            SessionManager.getInstance().updateSessionUnreadCountByDefault(cm);
            MessageManager.pullChatMessageIfNecessary(cm, type);
        }
        // The callback must be non-null. Every successfully parsed message reaches it, unstable
        // ones included.
        callback.onRecvResult(cm);
    }
}
