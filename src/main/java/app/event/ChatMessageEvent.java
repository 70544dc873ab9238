package app.event;

import ak.im.module.ChatMessage;

/**
 * Posted with a message the user has just composed; MessageManager picks it up on a background
 * thread and sends it.
 */
public class ChatMessageEvent {
    public final ChatMessage message;

    public ChatMessageEvent(ChatMessage message) {
        this.message = message;
    }
}
