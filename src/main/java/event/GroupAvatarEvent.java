package event;

/**
 * Result of uploading a group avatar: eventType is "success" or "failed".
 */
public class GroupAvatarEvent {
    public String groupSimpleName;
    public String eventType;

    public GroupAvatarEvent() {
    }
}
