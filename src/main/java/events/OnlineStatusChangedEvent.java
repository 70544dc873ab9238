package events;

/**
 * The online status setting changed.
 */
public class OnlineStatusChangedEvent {
}
