package event;

/**
 * The call ends normally, so no floating window is opened.
 */
public class CallNormalFinishEvent {
}
