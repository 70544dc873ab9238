package app.event;

/**
 * Whether feedback is supported may have changed after a server update.
 */
public class ChangeSupportFeedbackEvent {
}
