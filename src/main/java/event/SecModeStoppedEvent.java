package event;

/**
 * The security mode stopped.
 */
public class SecModeStoppedEvent {
}
