package app.event;

/**
 * Last-seen times of friends were updated.
 */
public class FriendLastSeenUpdateEvent {
}
