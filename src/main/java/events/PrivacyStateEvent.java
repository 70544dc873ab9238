package events;

/**
 * The privacy state changed.
 */
public class PrivacyStateEvent {
}
