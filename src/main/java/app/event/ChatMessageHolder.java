/*
 * Wraps a single ChatMessage in a public, mutable field.
 */
package app.event;

import ak.im.module.ChatMessage;

public class ChatMessageHolder {
    public ChatMessage message;
    public ChatMessageHolder(ChatMessage message){
        this.message = message;
    }

}
