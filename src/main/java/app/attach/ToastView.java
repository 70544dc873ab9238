/*
 * Shows a toast from either a string resource id or literal text.
 */
package app.attach;

public interface ToastView {
    void showToast(int resId);

    void showToast(String msgStr);
}
