package app.event;

/**
 * The list of blocked users changed.
 */
public class BlockDataChangedEvent {
}
