package event;

/**
 * Submitting feedback failed.
 */
public class SubmitFailedEvent {
}
