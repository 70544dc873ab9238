/*
 * Runs a Handler's execute on a background thread while the host shows a progress dialog, then
 * hides the dialog and may close the host. messageResId picks the dialog's text; finishOnExit asks
 * for the activity to finish afterwards, but a MainActivity host is never finished.
 */
package app.task;

import app.im.StringResourceIds;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.IBaseActivity;
import im.utils.ResourceUtils;
import app.callback.Handler;

import android.os.AsyncTask;

/**
 * 通用的操作任务
 */
public class RunOperationTask extends AsyncTask<String, Integer, Void> {
    /**
     * Runs a Handler operation in the background while the host shows its progress dialog.
     */
    private Handler operation;
    private int messageResId;
    private boolean finishOnExit;
    private IBaseActivity host;


    public RunOperationTask(Handler operation, int messageResId, boolean finishOnExit, IBaseActivity host) {
        this.operation = operation;
        this.messageResId = messageResId;
        this.finishOnExit = finishOnExit;
        this.host = host;
    }

    @Override
    protected void onPreExecute() {
        host.showPGDialog(ResourceUtils.getString(host,StringResourceIds.please_wait),
                ResourceUtils.getString(host, messageResId));
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... strings) {
        Thread.currentThread().setName("ak-op-task");
        operation.execute();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Wrapped in try/catch so a failure while dismissing doesn't stop the finish step
            // below.
            host.dismissPGDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: finishOnExit true on any other activity finishes it; on MainActivity nothing
        // happens.
        if (!(host.getActivity() instanceof MainActivity)) {
            if (finishOnExit) {
                host.getActivity().finish();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}
