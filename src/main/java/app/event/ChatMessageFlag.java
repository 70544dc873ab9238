/*
 * Pairs a ChatMessage with one boolean; both fields are public and mutable.
 */
package app.event;

import ak.im.module.ChatMessage;

public class ChatMessageFlag {
    public ChatMessage message;
    public boolean flag ;

    public ChatMessageFlag(ChatMessage message, boolean flag) {
        this.message = message;
        this.flag = flag;
    }
}
