package app.event;

/**
 * Asks to set the user's own nickname (alias) in the group.
 */
public class GroupAliasEvent {
    public final String simpleName;
    public final String alias;

    public GroupAliasEvent(String simpleName, String alias) {
        this.simpleName = simpleName;
        this.alias = alias;
    }
}
