package event;

/**
 * The full sync after login finished.
 */
public class SyncAllDoneEvent {
}
