package app.event;

/**
 * Closes the screens of the phone-change and verification flow.
 */
public class CloseEvent {
}
