package event;

/**
 * The leave (away) state of the app; leaveTime is the configured leave time.
 */
public class LeaveStateEvent {
    public final boolean leave;
    public final long leaveTime;

    public LeaveStateEvent(boolean leave, long leaveTime) {
        this.leave = leave;
        this.leaveTime = leaveTime;
    }
}
