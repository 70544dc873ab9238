package event;

/**
 * The conference call ends because nobody joined.
 */
public class FinishConferenceEvent {
}
