package app.event;

/**
 * The message storage days of groups changed.
 */
public class GroupStorageEvent {
}
