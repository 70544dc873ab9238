package app.event;

/**
 * Collecting (favouriting) messages finished.
 */
public class CollectDoneEvent {
}
