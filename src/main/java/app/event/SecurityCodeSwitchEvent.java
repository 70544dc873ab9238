package app.event;

/**
 * The security code switch changed.
 */
public class SecurityCodeSwitchEvent {
}
