/*
 * Immutable event naming the kicked member and the group, both set once in the constructor and
 * read through getters.
 */
package app.event;

/**
 * A member was kicked out of the group.
 */
public class KickedEvent {
    private final String name;
    private final String groupSimpleName;

    /**
     * The member name comes first, then the group simple name; both are strings, so swapped
     * arguments still compile.
     */
    public KickedEvent(String name, String groupSimpleName) {
        this.name = name;
        this.groupSimpleName = groupSimpleName;
    }

    public String getmName() {
        return name;
    }

    public String getmGroupSimpleName() {
        return groupSimpleName;
    }
}
