package app.event;

/**
 * The talbe-vo settings changed after a sync.
 */
public class TalbeVoChangedEvent {
}
