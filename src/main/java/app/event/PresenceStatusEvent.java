package app.event;

/**
 * Carries a presence status to send (for example "update.info" or "feedback").
 */
public class PresenceStatusEvent {
    public final String status;

    public PresenceStatusEvent(String status) {
        this.status = status;
    }
}
