package event;

/**
 * The user's own info changed.
 */
public class UserInfoEvent {
}
