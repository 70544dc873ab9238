package event;

/**
 * The sync after a relogin finished.
 */
public class ReloginSyncedEvent {
}
