package app.event;

/**
 * Carries the id of an enterprise (server) whose update state should be checked.
 */
public class ServerUpdateCheckEvent {
    public final String id;

    public ServerUpdateCheckEvent(String id) {
        this.id = id;
    }
}
