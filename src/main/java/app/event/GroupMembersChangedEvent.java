package app.event;

/**
 * The members of the group changed.
 */
public class GroupMembersChangedEvent {
    public final String simpleName;

    public GroupMembersChangedEvent(String simpleName) {
        this.simpleName = simpleName;
    }
}
