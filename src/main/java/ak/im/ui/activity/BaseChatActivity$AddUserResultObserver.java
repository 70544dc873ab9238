/*
 * Handles the string result of an add-user request made from BaseChatActivity: both the next and
 * error paths close the progress dialog first, then success refreshes the translation status and
 * anything else posts a toast event.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import rx.RxObserver;

import app.event.ToastEvent;

class BaseChatActivity$AddUserResultObserver extends RxObserver<String> {
    final BaseChatActivity chatActivity;
    BaseChatActivity$AddUserResultObserver(BaseChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onError(Throwable e) {
        chatActivity.getIBaseActivity().dismissPGDialog();
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(chatActivity,StringResourceIds.add_new_user_failure)));
    }

    @Override
    public void onNext(String result) {
        chatActivity.getIBaseActivity().dismissPGDialog();
        // Only the exact string "success" counts as success. Any other value, null included, takes
        // the toast branch and is passed unchanged as the message.
        if ("success".equals(result)) {
            chatActivity.refreshTranslateStatus();
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(result));
        }
    }
}
