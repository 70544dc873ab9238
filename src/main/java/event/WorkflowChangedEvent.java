package event;

/**
 * The workflow apps changed; support tells whether to show the tip.
 */
public class WorkflowChangedEvent {
    private final boolean support;

    public WorkflowChangedEvent(boolean support) {
        this.support = support;
    }

    public boolean getSupport() {
        return support;
    }
}
