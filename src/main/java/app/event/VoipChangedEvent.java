package app.event;

/**
 * Whether voice calls are allowed changed.
 */
public class VoipChangedEvent {
}
