/*
 * Receives the result of toggling the send-translation switch, where newChecked is the state the
 * user switched to. Success refreshes the translation status. A non-success reply or an error sets
 * the switch back to !newChecked without firing its listener and posts a toast.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import rx.RxObserver;

import app.event.ToastEvent;

class BaseChatActivity$CheckedSwitchObserver extends RxObserver<String> {
    final BaseChatActivity chatActivity;
    final  boolean newChecked;
    BaseChatActivity$CheckedSwitchObserver(BaseChatActivity chatActivity, boolean newChecked) {
        this.chatActivity = chatActivity;
        this.newChecked = newChecked;
    }

    @Override
    public void onError(Throwable thr) {
        chatActivity.getIBaseActivity().dismissPGDialog();
        // The revert uses the no-event setter, and newChecked is fixed at construction. For
        // example, a failed attempt to switch on (newChecked true) puts the switch back to off.
        chatActivity.sentTranslateSwitch.setCheckedImmediatelyNoEvent(!newChecked);
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(chatActivity,StringResourceIds.add_new_user_failure)));
    }

    @Override
    public void onNext(String result) {
        chatActivity.getIBaseActivity().dismissPGDialog();
        if ("success".equals(result)) {
            chatActivity.refreshTranslateStatus();
        } else {
            // Same revert as onError, but here the toast shows the server's reply text instead of
            // the fixed resource string.
            chatActivity.sentTranslateSwitch.setCheckedImmediatelyNoEvent(!newChecked);
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(result));
        }
    }
}
