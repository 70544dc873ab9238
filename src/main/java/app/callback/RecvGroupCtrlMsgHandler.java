/*
 * Parses an incoming group screenshot control message, pulls related group messages if needed, and
 * passes the result to the listener. A message that fails to parse is logged and dropped.
 */
package app.callback;

import ak.im.module.ChatMessage;
import im.sdk.manager.MessageManager;
import im.utils.Log;

import android.content.Context;

import org.jivesoftware.smack.packet.Message;

public class RecvGroupCtrlMsgHandler implements Handler {
    private final Message message;
    private final RecvResultListener callback;
    private final Context context;

    public RecvGroupCtrlMsgHandler(Message message, Context context, RecvResultListener callback) {
        this.message = message;
        this.callback = callback;
        this.context = context;
    }


    @Override
    public void execute() {
        Log.d("RecvGroupCtrlMsgHandler", "Handler execute");
        ChatMessage cm = MessageManager.parseGroupScreenShotMessage(message);
        if (cm == null) {
            Log.w("RecvGroupCtrlMsgHandler", "parse group screen shot messag failed");
            return;
        }

        // No duplicate check or unread-count update happens on this path.
        MessageManager.pullChatMessageIfNecessary(cm, "group");

        callback.onRecvResult(cm);

    }
}
