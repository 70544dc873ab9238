package app.event;

/**
 * Result of removing a member from the special attention list: result is "success" and hint is the
 * text to show; comes names the screen that asked.
 */
public class ResultEvent {
    public final String result;
    public final String hint;
    public final String groupSimpleName;
    public final String name;
    private final String comes;

    public ResultEvent(String result, String hint, String groupSimpleName, String name, String comes) {
        this.result = result;
        this.hint = hint;
        this.groupSimpleName = groupSimpleName;
        this.name = name;
        this.comes = comes;
    }

    public String getComes() {
        return comes;
    }
}
