/*
 * Click handler that closes the host view's alert dialog through the presenter it holds, with no
 * other effect.
 */
package app.presenter.impl;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final IManualLoginPresenterImpl presenter;

    DismissClickListener(IManualLoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.hostView.dismissAlertDialog();
    }
}
