/*
 * Turns off the AKey security mode in the background, optionally behind a progress dialog that
 * can't be cancelled, and passes the result to an optional callback. The dialog is created in
 * onPreExecute and cancelled in onPostExecute only when showProgress is true, so both steps rely
 * on the same flag set in the constructor.
 */
package app.task;

import app.im.StringResourceIds;
import app.callback.OnResultCallback;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 关闭安全模式
 */
public class DeactivateAKeyPasscodeTask extends BaseTask<Void, Void, Boolean>{
    private ProgressDialog progressDialog;
    private Context context;
    private OnResultCallback callback;
    private boolean showProgress;

    public DeactivateAKeyPasscodeTask(Context context ,OnResultCallback callback, boolean isProgressVisibility) {
        this.context = context;
        this.callback = callback;
        this.showProgress = isProgressVisibility;
    }

    /**
     * Always returns true: when plain mode is not supported nothing is changed and only a warning
     * is logged, yet the callback still receives true.
     */
    private boolean deactivate() {
        if (AppConfigManager.getInstance().isSupportPlainMode()){
            AKeyManager.getInstance().setSecMode(context,"stop");
        }else {
                Log.w("DeactivateAKeyPasscodeTask","gov ver do not close it");
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return deactivate();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // progressDialog stays null when showProgress is false; onPostExecute checks the same flag
        // before touching it.
        if(showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(StringResourceIds.akey_status);
            progressDialog.setMessage(context.getText(StringResourceIds.waiting_close_secmode));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Boolean closeResult) {
        super.onPostExecute(closeResult);
        if (showProgress)
            progressDialog.cancel();
        if(callback != null){
            callback.onResult(closeResult);
        }
    }
}
