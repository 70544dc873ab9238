/*
 * Shows a progress dialog with a title and message, optionally cancelable, and dismisses it.
 */
package app.attach;

public interface ProgressDialogView {
    void showPGDialog(String title,String msg);
    void showPGDialog(String title,String msg,boolean cancelable);
    void dismissPGDialog();
}
