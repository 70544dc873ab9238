package event;

/**
 * The user's own role changed (for example the right to send voice messages).
 */
public class MyRoleChangedEvent {
}
