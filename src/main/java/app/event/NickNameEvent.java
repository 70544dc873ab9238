package app.event;

/**
 * The screenshot settings for the named user changed.
 */
public class NickNameEvent {
    private final String name;

    public NickNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
