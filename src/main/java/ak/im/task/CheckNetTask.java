/*
 * Abstract network reachability check shown behind a cancelable progress dialog. onPreExecute
 * shows the dialog, and doInBackground probes a URL on a worker thread under a one-minute timeout
 * flag. The progress callback closes the dialog, and subclasses receive the boolean result in
 * onPostExecute. The timedOut flag is shared by the timer thread, the dialog's cancel listener and
 * the worker, which is why it is volatile.
 */
package ak.im.task;

import app.im.StringResourceIds;
import im.utils.EventBusHelper;
import im.utils.HttpURLTools;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.event.ToastEvent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CheckNetTask extends AsyncTask<Void, Boolean, Boolean> {
    private ProgressDialog progressDialog;
    /**
     * Set by the timer after one minute or by a user cancel. Once it is true, a probe result that
     * arrives while the task is not cancelled is reported as failure.
     */
    private volatile boolean timedOut;
    private Timer timeoutTimer;
    private Context context;
    /**
     * Cancelling the dialog shows a cancel toast, sets the flag and cancels the task with
     * interruption, so onPostExecute is skipped in favour of onCancelled.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel( DialogInterface dialog ) {

            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.cancel));
            timedOut = true;
            CheckNetTask.this.cancel(true);
            progressDialog.dismiss();
        }
    };

    public CheckNetTask(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
    }

    private void scheduleTimeout() {
        timeoutTimer = new Timer();
        // Fires once after 1000 * 60 = 60000 ms, that is, one minute after doInBackground starts.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timedOut = true;
            }
        }, 1000 * 60);
    }

    @Override
    protected Boolean doInBackground( Void... params ) {
        Thread.currentThread().setName("ak-check-net");
        boolean success = false;
        try {
            scheduleTimeout();
            if ( timedOut && !isCancelled() ) {
                Log.d("CHECK NET", "check net is cancel in backgroud:" + isCancelled());
                cancel(true);
            }
            success = HttpURLTools.canOpenUrl();

            // If the probe outlived the timer, the result is discarded as failure even if the URL
            // opened. A user cancel already sets isCancelled, so that case skips this branch.
            if ( timedOut && !isCancelled() ) {
                Log.d("CHECK NET", "check net is cancel in backgroud:" + isCancelled());
                success = false;
            }
        } catch( Exception ex ) {
            success = false;
        }
        // The timer is cancelled after both success and exception, so its thread does not keep
        // running.
        if ( timeoutTimer != null ) {
            timeoutTimer.cancel();
        }
        // Publishing progress hands control to onProgressUpdate on the UI thread, which dismisses
        // the dialog.
        this.publishProgress(true);
        return success;

    }

    @Override
    protected void onProgressUpdate( Boolean... values ) {
        try {
            progressDialog.dismiss();
        } catch( Exception ex ) {
            Log.e("CHECK NET", "check net update error");
        }

        super.onProgressUpdate(values);
    }

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(ResourceUtils.getString(context, StringResourceIds.please_wait));

        progressDialog.setMessage(ResourceUtils.getString(context, StringResourceIds.checknet_ing));
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
        super.onPreExecute();
    }


    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected abstract void onPostExecute( Boolean result );
}
