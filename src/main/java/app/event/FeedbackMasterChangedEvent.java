package app.event;

/**
 * The user's feedback master role may have changed; old is the role before.
 */
public class FeedbackMasterChangedEvent {
    private final boolean old;

    public FeedbackMasterChangedEvent(boolean old) {
        this.old = old;
    }

    public boolean isOld() {
        return old;
    }
}
