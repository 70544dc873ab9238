package app.event;

/**
 * The messages of this session were loaded.
 */
public class SessionEvent {
    public final String sessionId;

    public SessionEvent(String sessionId) {
        this.sessionId = sessionId;
    }
}
