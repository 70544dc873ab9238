/*
 * Handles uncaught exceptions. It logs the thread name and throwable, records the throwable
 * through AkeyChatUtils and stores the crash time in a private preferences file. It then passes
 * the crash to the default handler captured at construction. If there was none, it finishes all
 * activities and kills its own process.
 */
package im.utils;

import ak.application.AKApplication;

import android.content.Context;
import android.content.SharedPreferences;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Preference key for the crash timestamp inside the crashInfoPrefsName file; public so readers
     * can use the same key.
     */
    public static String crashTimeKey = "crash_time";

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    public static String crashInfoPrefsName = "asim_crash_info";

    public CrashHandler(Context context) {
        super();
        this.context = context;
        // Captured once, when the object is built, so the crash is chained to whatever default
        // handler existed at that moment.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private void recordException(Throwable ex) {
        AkeyChatUtils.logException(ex);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "thread name:" + thread.getName() + ",uncaughtException:" + ex);
        recordException(ex);
        SharedPreferences.Editor editor = context.getSharedPreferences(crashInfoPrefsName, Context.MODE_PRIVATE).edit();
        editor.putLong(crashTimeKey, TimeUtils.getRightTime());
        // commit() writes synchronously, so the timestamp is stored before the process is handed
        // on or killed; apply() would write asynchronously.
        editor.commit();

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // Without a prior handler, every activity is finished and the process ends itself.
            AKApplication.finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
