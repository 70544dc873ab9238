package event;

import ak.im.module.ChatMessage;

/**
 * The send state of this message changed and the UI shows it again.
 */
public class UiUpdateEvent {
    public final ChatMessage message;
    public String action;

    public UiUpdateEvent(ChatMessage message) {
        this.message = message;
    }
}
