package event;

/**
 * Asks to make member the owner of the group.
 */
public class GroupOwnerTransferEvent {
    public final String groupSimpleName;
    public final String member;

    public GroupOwnerTransferEvent(String groupSimpleName, String member) {
        this.groupSimpleName = groupSimpleName;
        this.member = member;
    }
}
