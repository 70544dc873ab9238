/*
 * Forces an ABKey unbind through AKeyManager in the background behind a progress dialog that can't
 * be cancelled, then posts a success or failure toast and passes the result to an optional
 * callback.
 */
package app.task;

import app.im.StringResourceIds;
import app.callback.OnResultCallback;
import app.event.ToastEvent;
import im.sdk.manager.AKeyManager;
import im.utils.AutoSizeHelper;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 重新激活akey异步处理任务
 */
public class UnbindABKeyTask extends BaseTask<Void, Void, Boolean>{
    private ProgressDialog progressDialog;
    private Context context;
    private OnResultCallback callback;
    private boolean force;
    public UnbindABKeyTask(Context context,boolean force, OnResultCallback callback){
        this.context = context;
        this.callback = callback;
        this.force = force;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return AKeyManager.getInstance().forceUnbindABKey(force);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(StringResourceIds.akey_status);
        progressDialog.setMessage(context.getText(StringResourceIds.reset_akeying));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The cast is guarded because any Context is accepted; non-Activity contexts skip the
        // auto-size step.
        if (context instanceof Activity) AutoSizeHelper.cancelAutoSize((Activity) context);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean getAbkeySuccess) {
        super.onPostExecute(getAbkeySuccess);
        try {
            // Errors from cancelling are swallowed so the toast and callback below still run.
            progressDialog.cancel();
        } catch (Exception e) {}
        // The toast is posted as an event on both outcomes, before the callback runs.
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(getAbkeySuccess ?
                ResourceUtils.getString(context,StringResourceIds.reset_akey_succ)
                : context.getResources().getString(StringResourceIds.reset_akey_failure)));
        // The callback is optional and gets the same value that picked the toast.
        if(callback != null){
            callback.onResult(getAbkeySuccess);
        }
    }
}
