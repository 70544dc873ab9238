package app.event;

/**
 * Carries the id of an enterprise (server) whose update state should be checked.
 */
public class IdEvent2 {
    public final String id;

    public IdEvent2(String id) {
        this.id = id;
    }
}
