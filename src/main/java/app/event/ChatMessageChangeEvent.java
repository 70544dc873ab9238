/*
 * Carries a changed ChatMessage plus three boolean flags; the two constructors set different
 * subsets of those flags.
 */
package app.event;

import ak.im.module.ChatMessage;

public class ChatMessageChangeEvent {
    public ChatMessage chatMessage;
    public boolean silent;
    public boolean notify;
    public boolean forward;

    /**
     * Leaves notify at its default false.
     */
    public ChatMessageChangeEvent(ChatMessage message, boolean silent, boolean forward){
        this.chatMessage = message;
        this.silent = silent;
        this.forward = forward;
    }

    /**
     * Sets silent and forward to false explicitly, so notify is the only flag taken from the
     * caller.
     */
    public ChatMessageChangeEvent(ChatMessage message, boolean notify){
        this.chatMessage = message;
        this.silent = false;
        this.notify = notify;
        this.forward = false;
    }
}
