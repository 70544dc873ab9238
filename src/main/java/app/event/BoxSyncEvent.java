package app.event;

/**
 * The box (server interconnection) data changed on the server; box screens reload.
 */
public class BoxSyncEvent {
}
