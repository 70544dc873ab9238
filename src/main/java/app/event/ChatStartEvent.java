package app.event;

/**
 * Asks to open the chat of the given type with the given peer (for example after a group was
 * copied or joined).
 */
public class ChatStartEvent {
    private final String type;
    private final String with;

    public ChatStartEvent(String type, String with) {
        this.type = type;
        this.with = with;
    }

    public String getType() {
        return type;
    }

    public String getWith() {
        return with;
    }
}
