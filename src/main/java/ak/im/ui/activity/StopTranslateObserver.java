/*
 * Receives the reply to a request that turns sent-message translation off. It always closes the
 * progress dialog. An error shows a generic failure toast, and any reply other than "success" is
 * shown as the toast text itself; nothing else on the screen is changed here.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import app.event.ToastEvent;

import rx.RxObserver;

class StopTranslateObserver extends RxObserver<String> {
    final NewBroadcastActivity activity;

    StopTranslateObserver(NewBroadcastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        activity.getIBaseActivity().dismissPGDialog();
        EventBusHelper.sendEvent(
                ToastEvent.newToastEvent(ResourceUtils.getString(activity, StringResourceIds.add_new_user_failure))
        );
    }

    @Override
    public void onNext(String it) {
        activity.getIBaseActivity().dismissPGDialog();
        if (!"success".equals(it)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(it));
        }
    }
}
