package app.event;

/**
 * The security phone changed.
 */
public class SecurityPhoneChangedEvent {
}
