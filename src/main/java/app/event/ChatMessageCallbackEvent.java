package app.event;

import ak.im.module.ChatMessage;

/**
 * Carries a message to show again.
 */
public class ChatMessageCallbackEvent {
    public final ChatMessage chatMessage;

    public ChatMessageCallbackEvent(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
}
