package event;

/**
 * The Bluetooth key state changed.
 */
public class ABKeyStateEvent {
}
