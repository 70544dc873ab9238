/*
 * Handles the reply to a language picked in the translation-language dialog, reaching the activity
 * and the dialog through the owning listener. On "success" it clears the chat input, sets the
 * activity's translateState to 0 and dismisses the dialog. Other replies and errors only close the
 * progress dialog and post a toast, so the language dialog stays open.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import rx.RxObserver;

import app.event.ToastEvent;

class BaseChatActivity$LanTranslateItemClickListener$TranslateConfigObserver extends RxObserver<String> {
    final BaseChatActivity$LanTranslateItemClickListener listener;
    BaseChatActivity$LanTranslateItemClickListener$TranslateConfigObserver(
            BaseChatActivity$LanTranslateItemClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onNext(String result) {
        listener.chatActivity.getIBaseActivity().dismissPGDialog();
        if ("success".equals(result)) {
            // These three steps run only on success. A failed change leaves the input text,
            // translateState and the open dialog untouched.
            listener.chatActivity.clearInputText();
            listener.chatActivity.translateState = 0;
            listener.dialog.dismiss();
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(result));
        }
    }

    @Override
    public void onError(Throwable thr) {
        listener.chatActivity.getIBaseActivity().dismissPGDialog();
        // An error has no reply text, so the toast uses the fixed add_new_user_failure resource.
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(listener.chatActivity,StringResourceIds.add_new_user_failure)));
    }
}
