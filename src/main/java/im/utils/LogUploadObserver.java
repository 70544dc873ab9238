/*
 * Observes a log upload. Success only writes a log line. On failure it logs the reason and starts
 * a SecurityExitThread with the activity, the value 1 and the needRestart flag.
 */
package im.utils;

import ak.im.ui.activity.ActivitySupport;

import androidx.annotation.NonNull;

import app.callback.SecurityExitThread;

import observer.ObservableCallback;

class LogUploadObserver extends ObservableCallback {

    final ActivitySupport activity;
    final boolean needRestart;

    LogUploadObserver(ActivitySupport a, boolean needRestart) {
        activity = a;
        this.needRestart = needRestart;
    }

    @Override
    public void onError(Throwable e) {
        Log.i(AkeyChatUtils.logTag, "uploadLogFile failed ,reason is " + e.getMessage());
        // The exit thread starts only on failure, and needRestart is passed through unchanged.
        new SecurityExitThread(activity, 1, needRestart).start();
    }

    @Override
    public void onNext(@NonNull Object integer) {
        // The emitted value is ignored; only the fact that the upload succeeded is logged.
        Log.i(AkeyChatUtils.logTag, "uploadLogFile success");
    }
}
