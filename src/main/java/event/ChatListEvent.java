package event;

import ak.im.module.ChatMessage;
import java.util.List;

/**
 * Messages pulled from the server and saved.
 */
public class ChatListEvent {
    public List<ChatMessage> messages;

    public ChatListEvent() {
    }
}
