package event;

/**
 * Closes the user list with a result.
 */
public class FinishEvent {
}
