package event;

/**
 * The session of the group was destroyed remotely by this user.
 */
public class SessionRemoteDestroyEvent {
    public final String mucRoom;
    public final String srcJid;

    public SessionRemoteDestroyEvent(String mucRoom, String srcJid) {
        this.mucRoom = mucRoom;
        this.srcJid = srcJid;
    }
}
