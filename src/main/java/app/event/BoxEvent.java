package app.event;

/**
 * A box was added.
 */
public class BoxEvent {
}
