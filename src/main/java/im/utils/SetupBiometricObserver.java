/*
 * Handles the reply to setting a new passcode. An OpBaseResult or an error reports false along
 * with a toast. Any other reply reports true and, where the device supports biometrics, offers a
 * dialog that stores biometric data for the new passcode.
 */
package im.utils;

import app.im.StringResourceIds;
import app.im.ResourceIds;
import app.im.LayoutResourceIds;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.asim.protobuf.Akeychat;

import app.event.ToastEvent;

class SetupBiometricObserver extends observer.ObservableCallback {
    final PasscodeTextWatcher outer;
    final String passcode;

    SetupBiometricObserver(PasscodeTextWatcher outer, String passcode)
    {
        this.outer = outer;
        this.passcode = passcode;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        outer.baseActivity.dismissPGDialog();
        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(outer.activity));
        outer.baseActivity.dismissFullWindowDialog();
        if (outer.callback != null) {
            outer.callback.invoke(false);
        }
    }

    @Override
    public void onNext(Object o) {
        outer.baseActivity.dismissPGDialog();
        // Both dialogs close before the reply is inspected, so every onNext outcome leaves them
        // closed.
        outer.baseActivity.dismissFullWindowDialog();
        if (o instanceof Akeychat.OpBaseResult) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(((Akeychat.OpBaseResult) o).getDescription()));
            if (outer.callback != null) {
                outer.callback.invoke(false);
            }
        } else {
            if (outer.callback != null) {
                // Success is reported before the optional biometric dialog opens, so the caller's
                // result does not depend on the user's choice there.
                outer.callback.invoke(true);
            }
            if (AkeyChatUtils.isBiometricAvailable(outer.activity)) {
                Dialog dialog = new Dialog(outer.activity);
                View view = outer.activity.getLayoutInflater().inflate(LayoutResourceIds.open_biometric_dialog, null);
                (view.findViewById(ResourceIds.btn_submit)).setOnClickListener(view2 -> {
                    outer.baseActivity.showPGDialog(ResourceUtils.getString(outer.activity, StringResourceIds.waiting));
                    try {
                        // A null callback is passed, so this path reports nothing further. The
                        // progress dialog is shown and hidden within the same click, and the log
                        // line runs even when creation throws.
                        AkeyChatUtils.createBiometricData((FragmentActivity) outer.activity, passcode, null);
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    outer.baseActivity.dismissPGDialog();
                    dialog.dismiss();
                    Log.i(AkeyChatUtils.logTag, "set biometric data success");
                });
                (view.findViewById(ResourceIds.btn_cancel)).setOnClickListener(view22 -> {
                    dialog.dismiss();
                });

                dialog.setContentView(view);
                dialog.show();
                // Makes the dialog window's own background transparent, so only what the inflated
                // layout draws is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
