package app.event;

/**
 * The maximum member count of groups changed.
 */
public class GroupCountChangeEvent {
    private final int count;

    public GroupCountChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
