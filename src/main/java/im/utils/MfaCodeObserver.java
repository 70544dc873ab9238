/*
 * Performs the second step of the MFA flow that MfaCodeWatcher starts, taking all its inputs from
 * that watcher's fields. A verify response with return code 0 starts a night-clock update using
 * the watcher's enabled flag, its time and the returned token. That update runs on the io
 * scheduler, is observed on the main thread and is disposed with the activity's lifecycle. A
 * non-zero code or an error closes the progress dialog and shows a toast.
 */
package im.utils;

import app.event.ToastEvent;

import im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.OldActivity;

import com.asim.protobuf.Akeychat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import observer.ObservableCallback;

/**
 * Handles the MFA reply. On success it uses the returned token to update the night clock and hands
 * that result to TalbeVoResponseObserver.
 */
class MfaCodeObserver extends ObservableCallback {

    /**
     * The watcher holds the shared state: the activity for lifecycle binding and toasts, the
     * dialog owner, and the values to send.
     */
    final MfaCodeWatcher watcher;

    MfaCodeObserver(MfaCodeWatcher w) {
        watcher = w;
    }

    @Override
    public void onError(Throwable e) {
        // The dialog is closed here because the success path never closes it in this class.
        watcher.baseActivity.dismissPGDialog();
        Log.e(AkeyChatUtils.logTag, "CheckMfaCodeIQ error is " + e.getMessage());
        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(watcher.activity));
    }

    @Override
    public void onNext(Object response) {
        this.onNext((Akeychat.MFAVerifyCodeResponse) response);
    }

    public void onNext(Akeychat.MFAVerifyCodeResponse response) {
        int resultCode = response.getResult().getReturnCode();
        if (resultCode == 0) {
            // The progress dialog stays open on this path while the second request runs. The
            // activity must be an ActivitySupport or an OldActivity, or the cast throws
            // ClassCastException.
            UserManager.getInstance().setUserNightClock(watcher.enabled, watcher.time, response.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(watcher.activity instanceof ActivitySupport
                            ? ((ActivitySupport) watcher.activity).bindAutoDispose()
                            : ((OldActivity) watcher.activity).bindAutoDispose())
                    .subscribe(new TalbeVoResponseObserver(this));
        } else {
            // A rejected code closes the dialog and shows the server's description; the night
            // clock is not changed.
            watcher.baseActivity.dismissPGDialog();
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(response.getResult().getDescription()));
        }
    }
}
