/*
 * Combines ToastView and ProgressDialogView, redeclaring their methods unchanged, and adds
 * getContext so callers can reach an Android Context.
 */
package app.attach;

import android.content.Context;

public interface BaseDialogView extends ToastView, ProgressDialogView {

    @Override
    void dismissPGDialog();

    Context getContext();

    @Override
    void showPGDialog(String title, String msg);

    @Override
    void showPGDialog(String title, String msg, boolean cancelable);

    @Override
    void showToast(int resId);

    @Override
    void showToast(String msgStr);

}
