package app.event;

/**
 * The automatic account cancellation settings changed after a sync.
 */
public class AutoCancelChangedEvent {
}
