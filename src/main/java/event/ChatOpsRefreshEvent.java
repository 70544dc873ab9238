package event;

/**
 * Asks the broadcast screen to show its tool dialog again.
 */
public class ChatOpsRefreshEvent {
}
