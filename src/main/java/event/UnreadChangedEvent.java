package event;

/**
 * The unread count of the chat with this jid changed.
 */
public class UnreadChangedEvent {
    public final String jid;

    public UnreadChangedEvent(String jid) {
        this.jid = jid;
    }
}
