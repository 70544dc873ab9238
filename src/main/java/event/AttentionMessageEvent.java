package event;

/**
 * A message of the group was marked (or unmarked, when cancel) as needing attention.
 */
public class AttentionMessageEvent {
    public final String groupName;
    public final long seqNo;
    public final boolean cancel;

    public AttentionMessageEvent(String groupName, long seqNo, boolean cancel) {
        this.groupName = groupName;
        this.seqNo = seqNo;
        this.cancel = cancel;
    }
}
