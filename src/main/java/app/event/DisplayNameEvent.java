package app.event;

/**
 * The display name or last-seen state of the named user changed.
 */
public class DisplayNameEvent {
    private final String name;

    public DisplayNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
