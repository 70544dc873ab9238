package app.event;

/**
 * Carries what the user typed for the enterprise (server) to use.
 */
public class InputEvent {
    public final String input;

    public InputEvent(String input) {
        this.input = input;
    }
}
