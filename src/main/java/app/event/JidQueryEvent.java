package app.event;

/**
 * Asks to look up the relation with a stranger, by jid.
 */
public class JidQueryEvent {
    public final String text;

    public JidQueryEvent(String text) {
        this.text = text;
    }
}
