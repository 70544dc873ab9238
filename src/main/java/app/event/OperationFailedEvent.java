package app.event;

/**
 * A settings change failed on the server.
 */
public class OperationFailedEvent {
}
