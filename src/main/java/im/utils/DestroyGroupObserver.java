/*
 * Handles the OpBaseResult of a request that wipes a group's messages. A return code of 0 clears
 * the group's message notification, deletes its local session messages and posts a success toast.
 * A non-zero code posts the server's description. Errors go to the shared IQException handling or
 * become a toast of their message.
 */
package im.utils;

import app.event.ToastEvent;

import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.IQException;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.MessageManager;

import com.asim.protobuf.Akeychat;

import observer.ObservableCallback;

class DestroyGroupObserver extends ObservableCallback {

    final Group group;

    DestroyGroupObserver(Group g) {
        group = g;
    }

    @Override
    public void onError(Throwable e) {
        // IQException gets the app's shared handling; any other throwable shows its message text.
        if (e instanceof IQException) {
            AkeyChatUtils.handleIQException((IQException) e);
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(e.getMessage()));
        }
    }

    @Override
    public void onNext(Object response) {
        // The cast expects an Akeychat.OpBaseResult; any other type throws ClassCastException.
        this.onNext((Akeychat.OpBaseResult) response);
    }

    public void onNext(Akeychat.OpBaseResult retIQ) {
        int code = retIQ.getReturnCode();
        // Any non-zero code counts as failure and leaves local notifications and messages
        // untouched.
        if (code != 0) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(retIQ.getDescription()));
        } else {
            // The notification and the session messages are both keyed by the group name.
            NoticeManager.getInstance().clearIMMessageNotify(group.getName());
            MessageManager.getInstance().deleteSessionMessage(group.getName(), true);
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.destroy_group_all_messages_success));
        }
    }

    @Override
    public void onComplete() {
    }
}
