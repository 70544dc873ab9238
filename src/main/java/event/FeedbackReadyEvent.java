package event;

/**
 * The feedback service is ready after login.
 */
public class FeedbackReadyEvent {
}
