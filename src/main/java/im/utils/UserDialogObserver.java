/*
 * Closes the activity's progress dialog when a User result or an error arrives; the User value
 * itself is not used.
 */
package im.utils;

import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;

import observer.ObservableCallback;

class UserDialogObserver extends ObservableCallback {

    final IBaseActivity baseActivity;

    UserDialogObserver(IBaseActivity s) {
        baseActivity = s;
    }

    @Override
    public void onError(Throwable e) {
        // super.onError runs first, then the dialog is closed, so an error never leaves it
        // showing.
        super.onError(e);
        baseActivity.dismissPGDialog();
    }

    @Override
    public void onNext(Object response) {
        // The cast expects a User; any other type throws ClassCastException.
        this.onNext((User) response);
    }

    public void onNext(User user) {
        baseActivity.dismissPGDialog();
    }
}
