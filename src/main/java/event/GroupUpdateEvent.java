package event;

/**
 * Groups were updated.
 */
public class GroupUpdateEvent {
}
