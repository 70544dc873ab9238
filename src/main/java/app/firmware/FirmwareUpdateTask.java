/*
 * Runs a firmware update on an ABKey with the first FirmwareInfo passed in, behind a progress
 * dialog. onPreExecute shows a non-cancelable dialog, and doInBackground calls key.firmwareUpdate
 * and reduces every failure to false. onPostExecute dismisses the dialog and hands the boolean to
 * the optional callback.
 */
package app.firmware;

import app.im.StringResourceIds;
import ak.im.module.ABKey;
import ak.im.module.BaseABKey;
import ak.im.module.FirmwareInfo;
import im.utils.ResourceUtils;

import android.app.ProgressDialog;
import android.content.Context;

import app.task.BaseTask;
import app.callback.OnResultCallback;

/**
* 固件更新task，通知ui更新
 */
public class FirmwareUpdateTask extends BaseTask<FirmwareInfo, Void, Boolean> {
    private ProgressDialog progressDialog;
    private ABKey key;
    private Context context;
    private OnResultCallback resultListener;
    public FirmwareUpdateTask(Context con, ABKey key, OnResultCallback callback){
        super();
        this.context=con;
        this.key = key;
        this.resultListener = callback;

    }
    private void showProgressDialog(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage( ResourceUtils.getString(context, StringResourceIds.abkey_updateing));
        // The user cannot dismiss the dialog with back or an outside tap while the update runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A failure to show the dialog is swallowed so the task still proceeds.
        try {
            progressDialog.show();
        }catch (Exception e){

        }
    }

    @Override
    protected Boolean doInBackground(FirmwareInfo... params) {
        // A null key or null firmware info yields false without touching the key.
        if (key!=null && params[0]!=null){
            try {
                return key.firmwareUpdate(params[0]);

            } catch (BaseABKey.NotAccessException e) {
                e.printStackTrace();
                return false;
            }

        }else
            return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Errors while dismissing the dialog are ignored so the callback below still runs.
        try {
            progressDialog.dismiss();
        }
        catch (Exception e){

        }
        if (resultListener != null)
            resultListener.onResult(aBoolean);

    }
}
