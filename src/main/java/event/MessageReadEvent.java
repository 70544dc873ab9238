package event;

/**
 * The messages of the chat with this peer were read.
 */
public class MessageReadEvent {
    public final String with;

    public MessageReadEvent(String with) {
        this.with = with;
    }
}
