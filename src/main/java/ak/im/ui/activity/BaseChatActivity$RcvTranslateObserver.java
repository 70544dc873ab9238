/*
 * Handles the result of toggling the receive-translation switch, where newChecked is the state the
 * user chose. On success it refreshes the translation status and, if no receive language has been
 * set yet, sends the stored language through setRcvTranslateLan. A non-success reply or an error
 * sets the switch back to !newChecked without an event and posts a toast.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import rx.RxObserver;

import app.event.ToastEvent;

class BaseChatActivity$RcvTranslateObserver extends RxObserver<String> {
    final BaseChatActivity chatActivity;
    final boolean newChecked;

    BaseChatActivity$RcvTranslateObserver(BaseChatActivity chatActivity, boolean newChecked) {
        this.chatActivity = chatActivity;
        this.newChecked = newChecked;
    }

    @Override
    public void onNext(String result) {
        chatActivity.getIBaseActivity().dismissPGDialog();
        if ("success".equals(result)) {
            chatActivity.refreshTranslateStatus();
            // The follow-up language request uses a bare subscribe(), so its outcome is not
            // reported back through this observer.
            if (!AppConfigManager.getInstance().hadSetRcvTranslate()) {
                //如果还未设置接收翻译，则设置接收翻译语言
                chatActivity.setRcvTranslateLan(AppConfigManager.getInstance().getRcvTranslateLan()).subscribe();
            }
        } else {
            // The switch returns to its previous state, and the server's reply text becomes the
            // toast message.
            chatActivity.rcvTranslateSwitch.setCheckedImmediatelyNoEvent(!newChecked);
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(result));
        }
    }

    @Override
    public void onError(Throwable e) {
        chatActivity.getIBaseActivity().dismissPGDialog();
        // Same revert as the failed-reply branch. Because there is no reply text here, the fixed
        // add_new_user_failure string is shown instead.
        chatActivity.rcvTranslateSwitch.setCheckedImmediatelyNoEvent(!newChecked);
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(chatActivity,StringResourceIds.add_new_user_failure)));
    }
}
