package app.event;

/**
 * The passcode switch changed after a sync.
 */
public class PasscodeSwitchChangedEvent {
}
