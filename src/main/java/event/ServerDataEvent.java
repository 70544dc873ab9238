package event;

/**
 * Carries the data of the chosen server.
 */
public class ServerDataEvent {
    public final String data;

    public ServerDataEvent(String data) {
        this.data = data;
    }
}
