package ak.im.module;

/**
 * One row of a chat list: its type (the message type, or "time", "unread_tips",
 * "history_msg_hint") and its value (the message, a time stamp, or nothing).
 */
public class ChatMessageItem {

    private String type;
    private Object value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
