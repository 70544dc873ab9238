/*
 * Closes the progress dialog whenever an OpBaseResult or an error arrives. On return code 0 it
 * also closes the activity's full-window dialog. On a non-zero code it toasts the server's
 * description, and on an error it toasts a generic error built from the stored context.
 */
package im.utils;

import app.event.ToastEvent;

import ak.im.ui.activity.IBaseActivity;

import android.content.Context;

import com.asim.protobuf.Akeychat;

import observer.ObservableCallback;

class DismissDialogObserver extends ObservableCallback {

    final IBaseActivity baseActivity;
    /**
     * context is used only to build the generic error toast.
     */
    final Context context;

    DismissDialogObserver(IBaseActivity s, Context c) {
        baseActivity = s;
        context = c;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        baseActivity.dismissPGDialog();
        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(context));
    }

    @Override
    public void onNext(Object response) {
        this.onNext((Akeychat.OpBaseResult) response);
    }

    public void onNext(Akeychat.OpBaseResult retIQ) {
        baseActivity.dismissPGDialog();
        // Only code 0 closes the full-window dialog; on failure the user stays on it and sees the
        // description.
        if (retIQ.getReturnCode() == 0) {
            baseActivity.dismissFullWindowDialog();
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(retIQ.getDescription()));
        }
    }
}
