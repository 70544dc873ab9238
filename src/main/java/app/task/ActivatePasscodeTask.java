/*
 * Runs AKey passcode activation as a background task and hands an integer status code to a
 * ResultCallback. doInBackground passes its string arguments to activatePasscode, which skips
 * verification for the "akey.passcode.secmode_2" purpose and otherwise asks AKeyManager to
 * activate with the first argument. A successful result switches secure mode on. onPreExecute
 * builds the progress dialog, and finishActivation cancels that dialog before forwarding the code.
 * The codes are 1 for a rejected passcode, 2 for a network failure or exception, and 3 for
 * success.
 */
package app.task;

import app.im.StringResourceIds;
import app.ui.callback.ResultCallback;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.XmppConnectionManager;
import im.utils.AutoSizeHelper;
import im.utils.Log;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class ActivatePasscodeTask extends BaseTask {

    private Context context;
    private ProgressDialog progressDialog;
    private String purpose;
    private ResultCallback callback;

    /**
     * 激活密码方案
     */
    public ActivatePasscodeTask(Context context, String purpose, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.purpose = purpose;
    }

    /**
     * Turns secure mode on through AKeyManager and returns 3, which finishActivation passes to the
     * callback as the success code.
     */
    private Integer enableSecMode() {
        AKeyManager.getInstance().setSecMode(context, "running_switch_on");
        return 3;
    }

    /**
     * Unless purpose is the secmode_2 value, params[0] must hold the passcode. With an empty
     * array, params[0] throws inside the try, and the method returns 2. A null purpose is not
     * allowed, because equals is called on it.
     */
    protected Integer activatePasscode(String... params) {
        boolean validate;
        if (purpose.equals("akey.passcode.secmode_2")) {
            validate = true;
        } else {
            try {
                validate = AKeyManager.getInstance().active(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        }
        if (!validate) {
            // After a failed activation, the connection state separates the two failure codes. A
            // connection that is not effective gives 2; an effective one means the passcode was
            // refused, which gives 1.
            if (!XmppConnectionManager.Companion.getInstance().isEffective()) {
                Log.w("ActivateAKeyPasscodeTask", "activate passcodeSwitch failed for newwork failed");
                return 2;
            } else {
                Log.w("ActivateAKeyPasscodeTask", "activate passcodeSwitch failed for error passcode ");
                return 1;
            }
        } else {
            return enableSecMode();
        }

    }

    protected void finishActivation(Integer result) {
        super.onPostExecute(result);
        // The cancel is wrapped so that a failure there is only printed and the callback still
        // gets the result.
        try {
            progressDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return activatePasscode((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        finishActivation((Integer) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(StringResourceIds.akey_status);
        // The dialog message depends on purpose. Purposes other than the three checked leave the
        // dialog without a message.
        if (purpose.equals("akey.passcode.secmode_2"))
            progressDialog.setMessage(context.getText(StringResourceIds.waiting_open_secmode));
        else if (purpose.equals("akey.passcode.secmode") ||
                purpose.equals("akey.passcode.binding"))
            progressDialog.setMessage(context.getText(StringResourceIds.waiting_verify_passcode));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown only when plain mode is supported. Otherwise it is built but never
        // shown, and finishActivation later cancels a dialog that was never shown.
        if (!AppConfigManager.getInstance().isSupportPlainMode()) return;
        // Auto-sizing is cancelled on the Activity before the dialog is shown, but only when the
        // context is an Activity.
        if (context instanceof Activity) {
            Activity act = (Activity) this.context;
            AutoSizeHelper.cancelAutoSize(act);
        }

        progressDialog.show();
    }


}
