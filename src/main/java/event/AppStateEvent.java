package event;

/**
 * The app went to the background (true) or came to the front (false); timeDelay is the configured
 * leave time.
 */
public class AppStateEvent {
    public final boolean background;
    public final long timeDelay;

    public AppStateEvent(boolean background, long timeDelay) {
        this.background = background;
        this.timeDelay = timeDelay;
    }
}
