/*
 * Parses an incoming single plain message, pulls related messages as a single chat if needed, and
 * delivers it to the listener. No duplicate check or unread-count update is done.
 */
package app.callback;

import ak.im.module.ChatMessage;
import im.sdk.manager.MessageManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.Message;

public class RecvPlainMsgHandler implements Handler {
    private final Message message;
    private final RecvResultListener callback;

    public RecvPlainMsgHandler(Message message, RecvResultListener callback) {
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void execute() {
        Log.d("RecvPlainMsgHandler", "Handler execute");
        ChatMessage cm = MessageManager.parseSinglePlainMessage(message);
        // A parse failure returns early, so the listener is not called.
        if (cm == null) {
            Log.w("RecvPlainMsgHandler", "message is null");
            return;
        }

        MessageManager.pullChatMessageIfNecessary(cm, "single");
        callback.onRecvResult(cm);
    }
}
