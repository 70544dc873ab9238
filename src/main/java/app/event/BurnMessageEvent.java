package app.event;

import ak.im.module.ChatMessage;

/**
 * A message was burned (destroyed after reading) and must leave every screen showing it.
 */
public class BurnMessageEvent {
    public final ChatMessage message;

    public BurnMessageEvent(ChatMessage message) {
        this.message = message;
    }
}
