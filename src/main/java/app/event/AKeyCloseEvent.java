package app.event;

/**
 * The hardware key was closed.
 */
public class AKeyCloseEvent {
}
