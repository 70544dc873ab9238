package event;

/**
 * A group changed. Posted without arguments when the group list as a whole changed, or with the
 * name of the group whose session changed and its chat type.
 */
public class GroupChangedEvent {
    public final String name;
    public final String type;

    public GroupChangedEvent() {
        this.name = null;
        this.type = null;
    }

    public GroupChangedEvent(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
