package app.attach;

import app.smack.AKLoginException;

/**
 * The dialogs a login screen shows for the result of a login.
 */
public interface LoginDialogView {

    /**
     * @param des  the text to show
     * @param code the login result code it belongs to
     */
    void showLoginResultDialog(String des, int code);

    /** Shows the result with the details the exception carries. */
    void showLoginResultDialogHasDetailErrorInfo(AKLoginException exception, int code);

    /** Tells the user this app version is too old for the server. */
    void showUpgradeHintDialog(String hint);

    void dismissLoginResultDialog();
}
