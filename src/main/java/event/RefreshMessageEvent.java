package event;

/**
 * Messages of this chat type changed.
 */
public class RefreshMessageEvent {
    public final String chatType;

    public RefreshMessageEvent(String chatType) {
        this.chatType = chatType;
    }
}
