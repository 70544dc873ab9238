package app.event;

/**
 * A feedback message arrived.
 */
public class ReceiveFeedbackMsgEvent {
}
