package event;

/**
 * The number of pending box connection requests changed.
 */
public class ConnectReqCountEvent {
    public final int count;

    public ConnectReqCountEvent(int count) {
        this.count = count;
    }
}
