package app.event;

/**
 * Carries a presence status to send (for example "update.info" or "feedback").
 */
public class StringEvent2 {
    public final String status;

    public StringEvent2(String status) {
        this.status = status;
    }
}
