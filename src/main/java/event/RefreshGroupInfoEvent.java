package event;

/**
 * The group info must be loaded again.
 */
public class RefreshGroupInfoEvent {
}
