package app.event;

/**
 * The special attention (ban) state of a member changed in the group; src names where the change
 * came from.
 */
public class AttentionEvent {
    public final String operatorName;
    public final String targetName;
    public final String groupSimpleName;
    public final String src;

    public AttentionEvent(String operatorName, String targetName, String groupSimpleName, String src) {
        this.operatorName = operatorName;
        this.targetName = targetName;
        this.groupSimpleName = groupSimpleName;
        this.src = src;
    }
}
