package event;

/**
 * A chat was refreshed by the source with the given id.
 */
public class ChatRefreshEvent {
    public final Source source;

    public ChatRefreshEvent(Source source) {
        this.source = source;
    }

    /**
     * Whatever refreshed the chat.
     */
    public interface Source {
        String getId();
    }
}
