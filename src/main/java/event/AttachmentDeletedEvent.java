package event;

import ak.im.module.ChatMessage;

/**
 * The attachment of this message was deleted.
 */
public class AttachmentDeletedEvent {
    public final ChatMessage message;

    public AttachmentDeletedEvent(ChatMessage message) {
        this.message = message;
    }
}
