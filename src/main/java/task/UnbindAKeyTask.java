/*
 * Unbinds the hardware key off the UI thread while a dialog that cannot be dismissed blocks the
 * screen. onPreExecute creates and shows the dialog, doInBackground calls AKeyManager, and
 * onPostExecute closes the dialog before posting the toast and passing the outcome on.
 */
package task;

import app.im.StringResourceIds;
import app.callback.OnResultCallback;
import app.event.ToastEvent;
import app.task.BaseTask;
import im.sdk.manager.AKeyManager;
import im.utils.AutoSizeHelper;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Unbinds the hardware key with the passcode given to exec, behind a progress dialog; the result
 * is shown as a toast and handed to the callback.
 */
public class UnbindAKeyTask extends BaseTask<String, Void, Boolean> {
    /**
     * Created in onPreExecute and cancelled in onPostExecute, so onPreExecute must run before
     * onPostExecute.
     */
    private ProgressDialog progressDialog;
    private final Context context;
    private final OnResultCallback callback;

    public UnbindAKeyTask(Context context, OnResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
        // Calling exec with no arguments passes a null passcode on to unbinding.
        String passcode = params.length > 0 ? params[0] : null;
        try {
            return AKeyManager.getInstance().unbinding(passcode);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception counts as a failed unbind, so the error toast is shown and the
            // callback gets false.
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(StringResourceIds.akey_status);
        progressDialog.setMessage(context.getText(StringResourceIds.wait_unbinding));
        // The dialog cannot be dismissed by the user; only onPostExecute closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (context instanceof Activity) AutoSizeHelper.cancelAutoSize((Activity) context);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean unbound) {
        super.onPostExecute(unbound);
        // A failure while cancelling is only logged, so the toast and callback still happen.
        try {
            progressDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context,
                unbound ? StringResourceIds.akey_unbind_succ : StringResourceIds.akey_unbind_error)));
        // The callback is optional; with null, only the toast reports the result.
        if (callback != null) {
            callback.onResult(unbound);
        }
    }
}
