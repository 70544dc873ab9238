package event;

/**
 * The user's profile must be shown again.
 */
public class UserRefreshEvent {
}
