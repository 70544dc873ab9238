package app.event;

/**
 * Result of changing the special attention list, with the hint to show; comes names the screen
 * that asked.
 */
public class ResultHintEvent {
    private final String addResult;
    private final String resultHint;
    private final String groupSimpleName;
    private final String name;
    private final String comes;

    public ResultHintEvent(String addResult, String resultHint, String groupSimpleName, String name, String comes) {
        this.addResult = addResult;
        this.resultHint = resultHint;
        this.groupSimpleName = groupSimpleName;
        this.name = name;
        this.comes = comes;
    }

    public String getmAddResult() {
        return addResult;
    }

    public String getmResultHintConet() {
        return resultHint;
    }

    public String getComes() {
        return comes;
    }
}
