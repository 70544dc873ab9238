package ak.application;

import android.content.Context;
import android.util.Log;

/**
 * Sets up crash reporting to the Bugly service. This build carries no Bugly SDK, so init only
 * reports that crashes are not uploaded; crashes still reach the log through the app's own crash
 * handlers.
 */
public final class BuglyHelper {

    private BuglyHelper() {
    }

    public static void init(Context context, String buglyAppId, boolean isDebug) {
        Log.i("BuglyHelper", "crash upload not available, app id:" + buglyAppId + ",debug:" + isDebug
                + ",package:" + (context == null ? "" : context.getPackageName()));
    }
}
