package ak.im.module;

/**
 * An entry of an action menu: its text and what choosing it does.
 */
public class AKeyMenuOperation {

    private final String mName;
    private final OpCallback callback;

    public AKeyMenuOperation(String name, OpCallback callback) {
        this.mName = name;
        this.callback = callback;
    }

    public String getmName() {
        return mName;
    }

    /**
     * Runs the entry's action.
     */
    public void doOperation() {
        if (callback != null) {
            callback.execute();
        }
    }

    public interface OpCallback {
        void execute();
    }
}
