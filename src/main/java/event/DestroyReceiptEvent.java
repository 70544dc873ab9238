package event;

/**
 * A destroy receipt was handled for the user at this time.
 */
public class DestroyReceiptEvent {
    public final String username;
    public final long timestamp;

    public DestroyReceiptEvent(String username, long timestamp) {
        this.username = username;
        this.timestamp = timestamp;
    }
}
