package app.event;

/**
 * A login starts.
 */
public class LoginBeginEvent {
}
