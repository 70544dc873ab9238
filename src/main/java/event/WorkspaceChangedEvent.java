package event;

/**
 * The workspace changed.
 */
public class WorkspaceChangedEvent {
}
