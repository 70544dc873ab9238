package app.event;

import ak.im.module.ChatMessage;

/**
 * Progress of encrypting or uploading an attachment of a message being sent. The state names the
 * stage and is one of the TYPE_ values, so views can compare either.
 */
public class AttachSendProgressEvent {
    private final String state;
    private final int percent;
    private final ChatMessage msg;

    public AttachSendProgressEvent(String state, int percent, ChatMessage msg) {
        this.state = state;
        this.percent = percent;
        this.msg = msg;
    }

    public String getState() {
        return state;
    }

    public int getPercent() {
        return percent;
    }

    public ChatMessage getMsg() {
        return msg;
    }

    public static final String TYPE_UPLOAD = "upload";
    public static final String TYPE_ENCRYPT = "encrypt";
    public static final String UPLOAD_STATE = TYPE_UPLOAD;
    public static final String ENCRYPT_STATE = TYPE_ENCRYPT;
}
