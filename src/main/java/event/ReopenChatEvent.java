package event;

/**
 * Asks the chat to open again with its peer.
 */
public class ReopenChatEvent {
}
