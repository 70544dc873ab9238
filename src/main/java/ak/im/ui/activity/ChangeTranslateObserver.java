/*
 * Receives the reply to a request that turns sent-message translation on or off. It always closes
 * the progress dialog. On an error, or on any reply other than "success", it shows a toast and
 * flips the switch back without firing its listener.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import app.event.ToastEvent;

import rx.RxObserver;

class ChangeTranslateObserver extends RxObserver<String> {
    final NewBroadcastActivity activity;
    final boolean isChecked;

    ChangeTranslateObserver(NewBroadcastActivity activity, boolean checked) {
        this.activity = activity;
        this.isChecked = checked;
    }

    @Override
    public void onError(Throwable e) {
        activity.getIBaseActivity().dismissPGDialog();
        // isChecked is the state that was requested, so !isChecked restores what the switch showed
        // before the tap.
        activity.transformSentSwitch.setCheckedImmediatelyNoEvent(!isChecked);
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                ResourceUtils.getString(activity, StringResourceIds.add_new_user_failure)));
    }

    @Override
    public void onNext(String response) {
        activity.getIBaseActivity().dismissPGDialog();
        if (!"success".equals(response)) {
            activity.transformSentSwitch.setCheckedImmediatelyNoEvent(!isChecked);
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(response));
        }
    }
}
