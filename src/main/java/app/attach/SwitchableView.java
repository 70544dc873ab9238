/*
 * Switches the view by a mode string and shows toast messages.
 */
package app.attach;

import ak.im.ui.activity.IBaseActivity;

public interface SwitchableView {
    void switchView(String mode);

    IBaseActivity getIBaseActivity();

    void showToastMessage(String mStr);
}
