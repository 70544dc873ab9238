/*
 * Binds an ABKey off the UI thread while a progress dialog that can't be cancelled covers the
 * screen, then reports the outcome. onPreExecute shows the dialog, doInBackground calls
 * bindingBeforeInit, and onPostExecute closes the dialog before calling back.
 */
package app.task;

import app.im.StringResourceIds;
import app.im.StyleResources;
import ak.im.module.ABKey;
import app.im.ui.view.ProgressDialog;
import app.callback.OnResultCallback;

import android.content.Context;

/**
 * 绑定ABKey的异步任务
 */
public class BindABKeyTask extends BaseTask<Void, Void, Boolean>{
    private ProgressDialog progressDialog;
    private Context context;
    private ABKey abKey;
    private OnResultCallback callback;

    public BindABKeyTask(Context context, ABKey abKey, OnResultCallback callback){
        this.context = context;
        this.abKey = abKey;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A null key yields false without any call, so the callback still receives a result.
        return abKey != null && abKey.bindingBeforeInit();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context, StyleResources.CommonDialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        progressDialog.cancel();
        String connectMessage = result?
                context.getResources().getString(StringResourceIds.abkey_connection_successful):
                context.getResources().getString(StringResourceIds.abkey_connection_failure);
        // The callback is optional; the dialog is closed whether or not one is set.
        if(callback  != null){
            callback.onResult(result);
        }
    }
}
