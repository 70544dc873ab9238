package app.event;

import ak.im.module.ChatMessage;

/**
 * Sign result of a message sent with a reminder; e is the error, if any.
 */
public class SignResultEvent {
    private final ChatMessage sign;
    private final Exception e;

    public SignResultEvent(ChatMessage sign, Exception e) {
        this.sign = sign;
        this.e = e;
    }

    public ChatMessage getSign() {
        return sign;
    }

    public Exception getE() {
        return e;
    }
}
