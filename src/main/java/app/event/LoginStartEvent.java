package app.event;

/**
 * A login request is about to be sent.
 */
public class LoginStartEvent {
}
