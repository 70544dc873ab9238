package event;

/**
 * Whether the user may send (and forward) files changed.
 */
public class FileSendAllowEvent {
    private final boolean allow;

    public FileSendAllowEvent(boolean allow) {
        this.allow = allow;
    }

    public boolean getAllow() {
        return allow;
    }
}
