package app.event;

/**
 * The member count of a group changed.
 */
public class GroupChangeEvent {
}
