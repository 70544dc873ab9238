/*
 * Saves a remark nickname for a user in the background behind a non-cancelable progress dialog.
 * The Boolean outcome from UserManager goes to the abstract onUpdateResult, which subclasses
 * implement. onPreExecute shows the dialog. After the UserManager call, updateRemarkNickName
 * publishes progress, and that progress callback closes the dialog before onPostExecute delivers
 * the result.
 */
package app.task;

import app.im.StringResourceIds;
import im.sdk.manager.UserManager;
import im.utils.ResourceUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class AddNickNameTask extends AsyncTask {

    private Context context;
    private String nickName;
    private String userId;
    private ProgressDialog progressDialog;

    public AddNickNameTask(Context context, String userId, String nickName) {
        this.context = context;
        this.userId = userId;
        this.nickName = nickName;
        // The dialog is created in the constructor and made non-cancelable, so the user cannot
        // dismiss it while the update runs.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    protected Boolean updateRemarkNickName(Void... voids) {
        Thread.currentThread().setName("add-nick-task");

        boolean ret = UserManager.getInstance().setUserRemarkNickName(userId, nickName);
        // Progress is published only after the save call returns. The dialog is then dismissed
        // through onProgressUpdate and onProgressUpdated, whether the save succeeded or not.
        publishProgress(new Boolean[]{Boolean.TRUE});
        return ret;
    }

    protected void onProgressUpdated(Boolean... values) {
        progressDialog.dismiss();
        super.onProgressUpdate(values);
    }

    protected abstract void onUpdateResult(Boolean result);

    @Override
    protected Object doInBackground(Object[] params) {
        return updateRemarkNickName();
    }

    @Override
    protected void onPostExecute(Object o) {
        onUpdateResult((Boolean) o);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(ResourceUtils.getString(context, StringResourceIds.please_wait));
        progressDialog.setMessage(ResourceUtils.getString(context, StringResourceIds.nickname_remark_update));
        progressDialog.show();
        super.onPreExecute();
    }

    /**
     * The raw AsyncTask passes progress as Object[]. Here it is cast to Boolean[], which holds
     * because updateRemarkNickName publishes a Boolean[].
     */
    @Override
    protected void onProgressUpdate(Object[] values) {
        onProgressUpdated((Boolean[]) values);
    }
}
