package event;

/**
 * The peer destroyed the messages before this time.
 */
public class RemoteDestroyEvent {
    public final String peerJid;
    public final long beforeTime;

    public RemoteDestroyEvent(String peerJid, long beforeTime) {
        this.peerJid = peerJid;
        this.beforeTime = beforeTime;
    }
}
