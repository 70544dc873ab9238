package app.event;

import ak.im.module.ChatMessage;

/**
 * A message arrived that the chat must drop from its pool.
 */
public class ChatMessageArrivedEvent {
    private final ChatMessage chatMessage;

    public ChatMessageArrivedEvent(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
