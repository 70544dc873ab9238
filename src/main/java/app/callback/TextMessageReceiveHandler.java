/*
 * Processes an incoming single-chat text stanza. If a message with the same message.prop.id is
 * already stored, the stanza is dropped. Otherwise it is parsed into a ChatMessage, the session's
 * unread count is updated, messages are pulled when needed, and the result is passed to the
 * listener. Messages whose chat type is "unstable" skip the unread-count and pull steps but still
 * reach the listener.
 */
package app.callback;

import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.utils.Log;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class TextMessageReceiveHandler implements Handler
{
    private final Message message;
    private final RecvResultListener listener;

    public TextMessageReceiveHandler(Message tmpMessage, RecvResultListener l)
    {
        this.message = tmpMessage;
        this.listener = l;
    }

    @Override
    public void execute()
    {
        Log.d("RecvTextMsgHandler", "Handler execute");

        if(message == null)
        {
            //do nothing
        }
        else
        {
            String unique = (String) JivePropertiesManager.getProperties(message).get("message.prop.id");
            // A stanza without an id skips the duplicate check and is treated as new.
            if (!TextUtils.isEmpty(unique))
            {
                IMMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(unique);
                if(chatMessage != null)
                {
                    Log.i("RecvTextMsgHandler", "rcv msg,local is exist,drop it,id is " + unique);
                    return;
                }
            }
        }
        //else 继续往下
        {
            Log.i("RecvTextMsgHandler", "rcv a new message");
            ChatMessage chatMessage=null;
                chatMessage=MessageManager.parseSingleChatMessage(message, true);
            // A parse failure ends the call without notifying the listener.
            if(chatMessage == null)
            {
                Log.i("RecvTextMsgHandler", "recv a message but some err happened");
                return;
            }
            String chatType = chatMessage.getChatType();
            if (!"unstable".equals(chatType))
            {
                SessionManager.getInstance().updateSessionUnreadCountByDefault(chatMessage);
                MessageManager.pullChatMessageIfNecessary(chatMessage, chatType);
            }
            // listener must be non-null whenever a message parses successfully.
            listener.onRecvResult(chatMessage);
        }
    }
}
