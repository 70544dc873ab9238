package ak.im.ui.activity.lock;

/**
 * A lock screen that may or may not be left with the back key; its fragments read and change
 * that.
 */
public interface CanBackActivity {
    boolean isCanBack();

    void setCanBack(boolean canBack);
}
