package app.event;

/**
 * A session (user, group, bot or channel) was stuck to or unstuck from the top; label names which
 * kind.
 */
public class StickChannelEvent {
    public final String label;

    public StickChannelEvent(String label) {
        this.label = label;
    }
}
