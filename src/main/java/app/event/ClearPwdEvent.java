package app.event;

/**
 * A password was reset; password input screens close.
 */
public class ClearPwdEvent {
}
