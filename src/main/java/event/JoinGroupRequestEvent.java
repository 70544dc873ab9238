package event;

/**
 * Asks to send a request to join the group, with the tips text; requestTime pairs it with its
 * result.
 */
public class JoinGroupRequestEvent {
    public final long requestTime;
    public final String simpleName;
    public final String tips;

    public JoinGroupRequestEvent(long requestTime, String simpleName, String tips) {
        this.requestTime = requestTime;
        this.simpleName = simpleName;
        this.tips = tips;
    }
}
