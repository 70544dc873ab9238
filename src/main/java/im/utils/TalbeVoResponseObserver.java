/*
 * Handles the reply to a night-lock setting request, reaching the activity, dialogs and callback
 * through the MfaCodeObserver's watcher. Unlike the boolean callbacks elsewhere, this callback
 * receives the raw response, or null on error.
 */
package im.utils;

import com.asim.protobuf.Akeychat;

import app.event.ToastEvent;

class TalbeVoResponseObserver extends observer.ObservableCallback {
    final MfaCodeObserver mfaObserver;
    TalbeVoResponseObserver(MfaCodeObserver mfaCodeObserver) {
        this.mfaObserver = mfaCodeObserver;
    }

    @Override
    public void onError(Throwable e) {
        mfaObserver.watcher.baseActivity.dismissPGDialog();
        if(mfaObserver.watcher.callback != null) {
            mfaObserver.watcher.callback.invoke(null);
        }
        Log.e(AkeyChatUtils.logTag, "setUserNightClock error is " + e.getMessage());
        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(mfaObserver.watcher.activity));
    }

    @Override
    public void onNext(Object o) {
        onNext((Akeychat.UserTalbeVoSetResponse) o);
    }

    public void onNext(Akeychat.UserTalbeVoSetResponse iq) {
        mfaObserver.watcher.baseActivity.dismissPGDialog();
        // A return code of 0 closes the full-window dialog; otherwise the dialog stays open with a
        // toast of the server's description, and the callback gets the response either way.
        if (iq.getResult().getReturnCode() == 0) {
            mfaObserver.watcher.baseActivity.dismissFullWindowDialog();
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(iq.getResult().getDescription()));
        }
        if(mfaObserver.watcher.callback != null) {
            mfaObserver.watcher.callback.invoke(iq);
        }
    }
}
