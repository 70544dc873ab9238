package app.attach;

import app.smack.AKLoginException;

/**
 * The login screen as its presenter (IManualLoginPresenterImpl) drives it: the credentials typed,
 * the login category shown, the progress while a login runs and the dialogs for its results.
 */
public interface LoginView extends LoginDialogView {

    /** The phone number or account typed, trimmed. */
    String getLoginKey();

    String getPassword();

    /** Whether the screen asks for an SMS code instead of a password. */
    boolean isCodeLoginType();

    void selectLoginCategory(int category);

    /** Remembers the account (not a phone number) that a manual login uses. */
    void setCurrentAkey(String akey);

    void clearPwd();

    void refreshViewWhenStartLogin(boolean isAuto);

    void refreshViewWhenNetError();

    void hideLoginAnimation();

    void displayLoginView();

    void enableLoginView();

    void showToast(String msg);

    /** Checks for a new version; forced makes the check show its result in any case. */
    void showUpdateDialog(boolean check, boolean forced);

    /** The server asks for an SMS code (or refused the one sent): switches to code input. */
    void dealGetCodeForLogin(int code, String des);

    /** This device must be confirmed (trusted) before it may log in. */
    void showVerifyDialog(String msg, boolean trusted, String des);

    /** The account must be bound to a main device first. */
    void showBindDialog(String des);

    /** The account was deleted; the screen offers to report it. */
    void showReportView(AKLoginException exception);

    /** A feedback-mode session is running: the app restarts to leave it. */
    void quiteFeedbackRestart();
}
