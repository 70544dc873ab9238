/*
 * Completes the enable-biometric-unlock flow after the passcode check. A String reply means the
 * passcode passed, and biometric data is created from it. An OpBaseResult, a thrown error or a
 * failed creation closes the dialogs and reports false to the watcher's callback.
 */
package im.utils;

import androidx.fragment.app.FragmentActivity;

import com.asim.protobuf.Akeychat;

import app.event.ToastEvent;

class EnableBiometricObserver extends observer.ObservableCallback {
    final PasscodeTextWatcher outer;
    final String passcode;

    EnableBiometricObserver(PasscodeTextWatcher outer, String passcode)
    {
        this.outer = outer;
        this.passcode = passcode;
    }

    @Override
    public void onError(Throwable e) {
        outer.baseActivity.dismissPGDialog();
        super.onError(e);
        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(outer.activity));
        outer.baseActivity.dismissFullWindowDialog();
        if (outer.callback != null) {
            outer.callback.invoke(false);
        }
    }

    @Override
    public void onNext(Object o) {
        outer.baseActivity.dismissPGDialog();
        outer.baseActivity.dismissFullWindowDialog();
        if (o instanceof Akeychat.OpBaseResult) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(((Akeychat.OpBaseResult) o).getDescription()));
            if (outer.callback != null) {
                outer.callback.invoke(false);
            }
        } else if(o instanceof String) {
            try {
                // The callback is handed on here rather than invoked with true, so its success
                // result comes from createBiometricData. An activity that is not a
                // FragmentActivity ends in the catch below.
                AkeyChatUtils.createBiometricData((FragmentActivity) outer.activity, passcode, outer.callback);
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
                if (outer.callback != null) {
                    outer.callback.invoke(false);
                }
            }
        }
    }
}
