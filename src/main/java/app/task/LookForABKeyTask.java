/*
 * Searches for an ABKey in the background while a progress dialog that can't be cancelled is
 * shown, then dismisses it and hands the boolean result to an optional callback.
 */
package app.task;

import app.im.StringResourceIds;
import app.im.StyleResources;
import ak.im.module.ABKey;
import app.im.ui.view.ProgressDialog;
import im.utils.Log;
import app.callback.OnResultCallback;

import android.content.Context;

public class LookForABKeyTask extends BaseTask<Void, Void, Boolean>{
    private ProgressDialog progressDialog;
    private Context context;
    private ABKey abKey;
    private OnResultCallback callback;

    public LookForABKeyTask(Context context, ABKey abKey, OnResultCallback callback){
        this.context = context;
        this.abKey = abKey;
        this.callback = callback;
    }

    /**
     * Back and outside touches can't close this dialog, so it stays until onPostExecute dismisses
     * it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context, StyleResources.CommonDialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A missing key, a false result and any exception from lookForABKey all end as false for
        // the callback.
        if(abKey == null){
            return false;
        }

        try{
            return abKey.lookForABKey();
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.e("OpenConnectionTask","mProgressDialog.dismiss()!");
        String lookForMsg = result?
                context.getResources().getString(StringResourceIds.abkey_lookfor_successful):
                context.getResources().getString(StringResourceIds.abkey_lookfor_failure);
        progressDialog.dismiss();
        if(callback!= null){
            callback.onResult(result);
        }
    }
}
