package app.event;

/**
 * Online states of users were refreshed.
 */
public class UserOnlineEvent {
}
