/*
 * Base for tasks run on AsyncTask's shared thread pool through exec, so several can run at once;
 * subclasses override doInBackground.
 */
package app.task;

import android.os.AsyncTask;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    @Override
    protected Result doInBackground(Params... params) {
        Thread.currentThread().setName("ak-task-pool");
        return null;
    }

    public void exec(Params... params) {
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
