package event;

/**
 * Closes the unstable (burn) chat.
 */
public class UnstableChatCloseEvent {
}
