package im.utils;

import android.content.Context;
import android.content.Intent;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BadgeManager;

/**
 * The last steps of an exit that run in the app's own process when no core service takes them
 * over: forgetting the saved login, wiping local data, starting the app again and clearing the
 * launcher badge.
 */
public class EnterpriseInfoManager {
    private static final String TAG = "EnterpriseInfoManager";

    /**
     * clearName forgets the saved account (name and password), clearPassword the saved password,
     * clearData the local databases and the data folder of the current server.
     */
    public static void performExitCleanup(Context ctx, boolean clearName, boolean clearPassword, boolean clearData) {
        Log.i(TAG, "exit cleanup name:" + clearName + ",pwd:" + clearPassword + ",data:" + clearData);
        if (clearName) {
            AppConfigManager.getInstance().resetUserInfoForExist();
        }
        if (clearPassword) {
            AppConfigManager.getInstance().clearPwdInSharedPref();
        }
        if (clearData) {
            for (String db : ctx.databaseList()) {
                ctx.deleteDatabase(db);
            }
            FileUtil.deleteFile(FileUtil.getAppDataPath());
        }
    }

    /** Starts the launcher activity in a new task. */
    public static void restartApp(Context ctx) {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) {
            Log.e(TAG, "restart failed, no launch intent");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /** Clears the launcher badge; a failure is only logged, so the exit goes on. */
    public static void clearBadgeQuietly(Context ctx) {
        try {
            BadgeManager.getSingleton().clearBadge(ctx);
        } catch (Exception e) {
            Log.w(TAG, "clear badge failed:" + e.getMessage());
        }
    }
}
