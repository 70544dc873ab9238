package ak.im.module;

/**
 * Thrown when the connection to a key device drops while a request waits for its answer.
 */
public class ConnectionDisconnectedException extends Exception {

    public ConnectionDisconnectedException() {
        super("connection disconnected");
    }
}
