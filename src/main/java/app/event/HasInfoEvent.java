package app.event;

/**
 * New info arrived.
 */
public class HasInfoEvent {
}
