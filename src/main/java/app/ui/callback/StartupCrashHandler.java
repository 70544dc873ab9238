package app.ui.callback;

import android.util.Log;

/**
 * The crash handler installed first at start-up, before the app's context is ready: it logs the
 * crash with its thread and passes it on to the handler that was the default before it (the
 * system's, which ends the process). Without one it ends the process itself.
 */
public class StartupCrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public StartupCrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("StartupCrashHandler", "thread name:" + thread.getName() + ",uncaughtException", ex);
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
