package app.event;

/**
 * Posted when the list of groups changed, so the contact screens reload it.
 */
public class GroupListRefreshEvent {
}
