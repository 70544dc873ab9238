/*
 * Receives on the main thread the stranger count that UserInfoActivity's add-button flow computes
 * in the background. It turns that count into the next step on that activity: a block alert, a
 * role-based chat request, or a logged-out toast.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.sdk.manager.UserManager;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;

import androidx.annotation.NonNull;

import rx.RxObserver;

import app.event.ToastEvent;

class StrangerCountObserver extends RxObserver<Integer> {

    @Override
    public void onError(Throwable e) {
        // Any failure in the background lookup lands here, including an exception thrown while
        // counting inside the map step, and is shown as a generic operation-failed network toast.
        owner.getIBaseActivity().showToast(ResourceUtils.getString(owner.context,StringResourceIds.net_err_op_failed));
        e.printStackTrace();
    }

    @Override
    public void onNext(@NonNull Integer count) {
        // A count of zero means the server lookup found no user for that name, or returned nothing
        // at all. Either way it is reported as an account that was logged out.
        if (count > 0) {
            Log.d("UserInfoActivity", "the stranger is exits");
            // Block-list membership is checked by user name, so a blocked user gets a toast event
            // and no chat request is made.
            if (UserManager.getInstance().getBlockData().getData().contains(owner.user.getName())) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(owner.context, StringResourceIds.lng_account_block_alert_1)));
            } else {
                owner.userPresenter.chatByRole(owner.role, owner.getIBaseActivity());
                if (UserManager.getInstance().isMyFriend(owner.user.getJID()))
                    owner.startChat(owner.user.getJID());
            }
        } else {
            Log.d("UserInfoActivity", "the stranger is empty");
            owner.getIBaseActivity().showToast(ResourceUtils.getString(owner.context, StringResourceIds.the_account_was_logout));
        }
    }

    private final UserInfoActivity owner;

    StrangerCountObserver(UserInfoActivity o) {
        super();
        owner = o;
    }
}
