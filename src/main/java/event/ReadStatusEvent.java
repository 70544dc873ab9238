package event;

import ak.im.module.ChatMessage;

/**
 * The read state of this message changed.
 */
public class ReadStatusEvent {
    public final ChatMessage message;

    public ReadStatusEvent(ChatMessage message) {
        this.message = message;
    }
}
