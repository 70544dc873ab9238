package app.event;

/**
 * Result of a request to join a group: status is "success" or the failure text.
 */
public class JoinGroupResultEvent {
    public final long requestTime;
    public final String status;
    public final String groupName;

    public JoinGroupResultEvent(long requestTime, String status, String groupName) {
        this.requestTime = requestTime;
        this.status = status;
        this.groupName = groupName;
    }
}
