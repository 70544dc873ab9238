package app.event;

/**
 * The attachment of the message with this unique id was downloaded.
 */
public class UidEvent {
    public final String uid;

    public UidEvent(String uid) {
        this.uid = uid;
    }
}
