/*
 * Bundles a ChatMessage, its NotificationBean and a text string into one object with public
 * fields.
 */
package app.event;

import ak.im.module.ChatMessage;
import ak.im.module.NotificationBean;

public class ChatMessageNotice {
    public ChatMessage message;
    public NotificationBean notification;
    public String text;
    /**
     * derivedText is stored as given in text; no text is computed from the message.
     */
    public ChatMessageNotice(ChatMessage message, NotificationBean notification, String derivedText){
        this.message = message;
        this.notification = notification;
        this.text = derivedText;
    }
}
