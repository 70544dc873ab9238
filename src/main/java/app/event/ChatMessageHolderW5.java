/*
 * Wraps one ChatMessage in a public field, as a type distinct from ChatMessageHolder.
 */
package app.event;

import ak.im.module.ChatMessage;

public class ChatMessageHolderW5 {
    public ChatMessage message;
    public ChatMessageHolderW5(ChatMessage message){
        this.message = message;
    }
}
