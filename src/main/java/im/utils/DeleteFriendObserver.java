package im.utils;

import ak.im.ui.activity.IBaseActivity;
import app.event.ToastEvent;
import app.im.StringResourceIds;
import observer.ObservableCallback;

/**
 * Closes the progress dialog once a friend is deleted; deleteFriend has already told the result.
 * An error tells that the deletion failed.
 */
class DeleteFriendObserver extends ObservableCallback {

    final IBaseActivity baseActivity;

    DeleteFriendObserver(IBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onNext(Object deleted) {
        baseActivity.dismissPGDialog();
    }

    @Override
    public void onError(Throwable e) {
        baseActivity.dismissPGDialog();
        AkeyChatUtils.logException(e);
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.delete_failed)));
    }
}
