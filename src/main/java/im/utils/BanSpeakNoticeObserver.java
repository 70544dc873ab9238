/*
 * Handles the string reply to a request that bans one group member from speaking or lifts that
 * ban. It closes the progress dialog on every reply and on errors. When the reply is "success", it
 * updates the local Group for that member and posts a success toast, then a GroupHolder event and
 * a NameHolder event. Otherwise it posts a failure toast or shows the server's own text. It
 * matches BanSpeakObserver except for the extra NameHolder event.
 */
package im.utils;

import app.event.GroupHolder;
import app.event.NameHolder;
import app.event.ToastEvent;

import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.ui.activity.IBaseActivity;

import observer.ObservableCallback;

class BanSpeakNoticeObserver extends ObservableCallback {

    final IBaseActivity baseActivity;
    /**
     * cancel chooses the direction: false bans the member and true lifts the ban.
     */
    final boolean cancel;
    final Group group;
    final GroupUser user;

    BanSpeakNoticeObserver(IBaseActivity s, boolean b, Group g, GroupUser u) {
        baseActivity = s;
        cancel = b;
        group = g;
        user = u;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        baseActivity.dismissPGDialog();
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.failed));
    }

    @Override
    public void onNext(Object response) {
        // The cast expects the upstream to emit a String; any other type throws ClassCastException
        // here.
        this.onNext((String) response);
    }

    public void onNext(String result) {
        baseActivity.dismissPGDialog();
        // Only the exact string "success" changes local state; the member is looked up in the
        // Group by user name.
        if ("success".equals(result)) {
            if (!cancel) {
                group.banSpeakForMember(user.getName());
            } else {
                group.cancelBanSpeakForMember(user.getName());
            }
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.success));
            EventBusHelper.sendEvent(new GroupHolder(group));
            EventBusHelper.sendEvent(new NameHolder(group.getName()));
        } else if (result == null || "failed".equals(result)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.failed));
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(result));
        }
    }

    /**
     * Left empty because onNext and onError already close the dialog and post the result.
     */
    @Override
    public void onComplete() {
    }
}
