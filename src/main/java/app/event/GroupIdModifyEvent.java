package app.event;

/**
 * Asks to change the searchable id of the group to newId.
 */
public class GroupIdModifyEvent {
    public final String group;
    public final String newId;

    public GroupIdModifyEvent(String group, String newId) {
        this.group = group;
        this.newId = newId;
    }
}
