package app.event;

/**
 * A member changed their nickname in the group.
 */
public class GroupNameEvent {
    public final String userName;
    public final String groupSimpleName;

    public GroupNameEvent(String userName, String groupSimpleName) {
        this.userName = userName;
        this.groupSimpleName = groupSimpleName;
    }
}
