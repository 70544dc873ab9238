/*
 * Binds a handler to the main looper and records the UI thread. It throws
 * IllegalThreadStateException when constructed on any other thread, so every subclass must be
 * created on the UI thread.
 */
package app.presenter.impl;

import android.os.Handler;
import android.os.Looper;

public class BasePresenter {

    protected Handler mainHandler;
    protected Thread uiThread;

    public BasePresenter() {
        mainHandler = new Handler(Looper.getMainLooper());

        Thread mainThread = Looper.getMainLooper().getThread();
        Thread currentThread = Thread.currentThread();
        if (mainThread != currentThread) {
            throw new IllegalThreadStateException("presenter impl should initialize in UI thread");
        } else
            uiThread = currentThread;
    }


    public boolean isRunMainThread() {
        return uiThread == Thread.currentThread() ? true : false;
    }
}
