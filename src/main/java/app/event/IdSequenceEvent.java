package app.event;

/**
 * The message with this id got this server sequence number.
 */
public class IdSequenceEvent {
    public final String id;
    public final long seqNo;

    public IdSequenceEvent(String id, long seqNo) {
        this.id = id;
        this.seqNo = seqNo;
    }
}
