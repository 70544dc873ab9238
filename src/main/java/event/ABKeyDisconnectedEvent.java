package event;

/**
 * The Bluetooth key was disconnected.
 */
public class ABKeyDisconnectedEvent {
}
