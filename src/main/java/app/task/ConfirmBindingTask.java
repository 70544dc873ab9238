package app.task;

import app.callback.OnResultCallback;
import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.utils.Log;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Checks the passcode the user typed to confirm a change of the bound key. A right passcode opens
 * the unbinding confirmation with it; a wrong one, or a failed check, is told to the user and
 * reported to the callback as false.
 */
public class ConfirmBindingTask extends BaseTask<String, Void, Integer> {
    private final Context context;
    private final OnResultCallback callback;
    private ProgressDialog progressDialog;
    private String passcode;

    public ConfirmBindingTask(Context context, OnResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(StringResourceIds.akey_status);
        progressDialog.setMessage(context.getText(StringResourceIds.waiting_verify_passcode));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * @param params params[0] is the passcode
     * @return 0 right, 1 wrong, -1 the check could not be made, -2 no passcode
     */
    @Override
    protected Integer doInBackground(String... params) {
        super.doInBackground(params);
        passcode = params.length > 0 ? params[0] : null;
        return AKeyManager.getInstance().checkPasscode(passcode);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        try {
            progressDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("ConfirmBindingTask", "check passcode result:" + result);
        if (result == 0) {
            AKeyManager.getInstance().showUnbindingAlertDialog(context, passcode, callback, 0);
            return;
        }
        int hint = result == -1 ? StringResourceIds.net_err_op_failed : StringResourceIds.please_input_passcode_error;
        Toast.makeText(context, context.getString(hint), Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
