package event;

/**
 * The security mode changed.
 */
public class SecModeChangedEvent {
}
