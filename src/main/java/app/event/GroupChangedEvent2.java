package app.event;

/**
 * The members of the group changed.
 */
public class GroupChangedEvent2 {
    public final String simpleName;

    public GroupChangedEvent2(String simpleName) {
        this.simpleName = simpleName;
    }
}
