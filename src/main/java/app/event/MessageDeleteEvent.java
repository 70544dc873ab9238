package app.event;

import ak.im.module.ChatMessage;

/**
 * A message was deleted; a reply preview quoting it is cleared.
 */
public class MessageDeleteEvent {
    public final ChatMessage message;

    public MessageDeleteEvent(ChatMessage message) {
        this.message = message;
    }
}
