package app.event;

/**
 * The member rights of a group changed.
 */
public class MemberChangeEvent {
}
