/*
 * Handles the string result of an add-user request for BaseChatActivity. Both the next and error
 * paths close the progress dialog, then a "success" reply refreshes the translation status and
 * anything else posts a toast event.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import rx.RxObserver;

import app.event.ToastEvent;

class BaseChatActivity$AddUserResultObserverAlt extends RxObserver<String> {
    final BaseChatActivity chatActivity;
    BaseChatActivity$AddUserResultObserverAlt(BaseChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }
    @Override
    public void onError(Throwable e) {
        chatActivity.getIBaseActivity().dismissPGDialog();
        // An error has no server text, so the toast falls back to the add_new_user_failure string
        // resource.
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                ResourceUtils.getString(chatActivity,StringResourceIds.add_new_user_failure)));
    }

    @Override
    public void onNext(String result) {
        chatActivity.getIBaseActivity().dismissPGDialog();
        // The match is exact and case-sensitive: "Success" or a null result goes to the toast
        // branch.
        if ("success".equals(result)) {
            chatActivity.refreshTranslateStatus();
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(result));
        }
    }
}
