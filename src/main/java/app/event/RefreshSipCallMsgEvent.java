package app.event;

import ak.im.module.ChatMessage;

/**
 * A call record message was created or updated.
 */
public class RefreshSipCallMsgEvent {
    public final ChatMessage message;

    public RefreshSipCallMsgEvent(ChatMessage message) {
        this.message = message;
    }
}
