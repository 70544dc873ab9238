package app.event;

/**
 * The sign-in message of the group changed.
 */
public class ValueEvent {
    public final String value;

    public ValueEvent(String value) {
        this.value = value;
    }
}
