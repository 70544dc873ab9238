package attach;

import ak.im.ui.activity.IBaseActivity;

/**
 * The screen that edits the user's labels, as its presenter reports back to it.
 */
public interface UserLabelView {
    IBaseActivity getIBase();

    void handleUpdateSuccess();

    void handleUpdateFailed(Throwable throwable);
}
