package app.event;

/**
 * A bot was followed, unfollowed or updated; type names the change.
 */
public class BotEvent {
    public final String name;
    public final String type;

    public BotEvent(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
