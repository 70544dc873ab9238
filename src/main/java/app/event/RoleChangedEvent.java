package app.event;

/**
 * The user's role changed.
 */
public class RoleChangedEvent {
}
