package app.event;

/**
 * Result of changing the searchable id of a group: result is "success", "failed" or the server
 * text.
 */
public class AkeyIdModifyEvent {
    public final String result;
    public final String akeyId;
    public final String simpleName;

    public AkeyIdModifyEvent(String result, String akeyId, String simpleName) {
        this.result = result;
        this.akeyId = akeyId;
        this.simpleName = simpleName;
    }
}
