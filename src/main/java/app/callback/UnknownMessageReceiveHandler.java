/*
 * Handles a stanza of unrecognised type. MessageManager parses it into a ChatMessage; a parsed
 * message then updates its session's unread count, is pulled as a group chat, and is passed to the
 * listener.
 */
package app.callback;

import ak.im.module.ChatMessage;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.Message;

public class UnknownMessageReceiveHandler implements Handler
{
    private final Message message;
    private final RecvResultListener listener;


    public UnknownMessageReceiveHandler(Message tmpMessage, RecvResultListener l)
    {
        this.message = tmpMessage;
        this.listener = l;
    }

    @Override
    public void execute()
    {
        Log.d("RecvUnknownMsgHandler", "Handler execute");
            ChatMessage msg = MessageManager.parseUnknownMessage(message);
            // A null parse result drops the stanza, and the listener is not called.
            if(msg == null)
            {
                Log.w("RecvUnknownMsgHandler", " get null message ,ignore you may lose this msg");
                return;
            }
            SessionManager.getInstance().updateSessionUnreadCountByDefault(msg);
            // The chat type passed here is always "group", whatever type the parsed message itself
            // has.
            MessageManager.pullChatMessageIfNecessary(msg, "group");
            listener.onRecvResult(msg);
    }
}
