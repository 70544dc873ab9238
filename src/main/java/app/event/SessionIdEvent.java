package app.event;

/**
 * Carries the upload key of an attachment (shown in test builds).
 */
public class SessionIdEvent {
    public final String key;

    public SessionIdEvent(String key) {
        this.key = key;
    }
}
