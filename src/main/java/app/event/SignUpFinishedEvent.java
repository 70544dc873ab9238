package app.event;

/**
 * Sign-up finished; input screens opened for sign-up close.
 */
public class SignUpFinishedEvent {
}
