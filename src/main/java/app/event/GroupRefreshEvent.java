package app.event;

/**
 * The groups were reloaded.
 */
public class GroupRefreshEvent {
}
