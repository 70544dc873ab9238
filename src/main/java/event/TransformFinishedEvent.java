package event;

/**
 * Forwarding to the chosen chats finished.
 */
public class TransformFinishedEvent {
}
