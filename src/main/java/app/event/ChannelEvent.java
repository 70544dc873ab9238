package app.event;

/**
 * A channel was followed, unfollowed or updated; action names the change.
 */
public class ChannelEvent {
    public final String name;
    public final String action;

    public ChannelEvent(String name, String action) {
        this.name = name;
        this.action = action;
    }
}
