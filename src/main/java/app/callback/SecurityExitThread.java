/*
 * Runs the logout or exit sequence on a background thread: it disconnects XMPP and the related
 * push connection, lets the application prepare for the given exit type, optionally clears the
 * stored password, then polls for up to five seconds for the app's activities to be destroyed.
 * Afterwards it finishes the starting activity unless a restart is requested and clears the
 * logged-in flag. It then either asks the running core service to stop with the chosen clear, kill
 * and restart flags or performs that cleanup itself. The constructors only vary which flags are
 * set; run sleeps, so it must run off the UI thread.
 */
package app.callback;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.utils.EnterpriseInfoManager;
import im.utils.Log;
import im.utils.TimeUtil;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public class SecurityExitThread extends Thread {
    private final Activity activity;
    private final int exitType;
    private boolean clearName;
    /**
     * Defaults are: password cleared, process killed, name and data kept, no restart; only the
     * five- and six-argument constructors change the password and kill flags.
     */
    private boolean clearPassword = true;
    private boolean killProcess = true;
    private boolean clearData = false;
    private boolean needRestart = false;
    private String logTag = "SecurityExitThread";

    public SecurityExitThread(Activity activity, int exitType) {
        this.activity = activity;
        this.exitType = exitType;
        clearName = false;
    }

    public SecurityExitThread(Activity activity, int exitType, boolean needClearData) {
        this.activity = activity;
        this.exitType = exitType;
        clearName = false;
        clearData = needClearData;
    }

    /**
     * run reads this flag only after the wait loop, so setting it before start is the sure way for
     * it to take effect.
     */
    public void setNeedRestart(boolean needRestart) {
        this.needRestart = needRestart;
    }

    public SecurityExitThread(Activity activity, int exitType, boolean clearName, boolean clearPwd, boolean killProc) {
        this.activity = activity;
        this.exitType = exitType;
        this.clearName = clearName;
        this.clearPassword = clearPwd;
        this.killProcess = killProc;
    }

    public SecurityExitThread(Activity activity, int exitType, boolean clearName, boolean clearPwd, boolean killProc, boolean needClearData) {
        this.activity = activity;
        this.exitType = exitType;
        this.clearName = clearName;
        this.clearPassword = clearPwd;
        this.killProcess = killProc;
        this.clearData = needClearData;
    }

    public SecurityExitThread(Activity activity, int exitType, boolean needClearData, boolean needRestart) {
        this.activity = activity;
        this.exitType = exitType;
        this.clearName = false;
        this.clearData = needClearData;
        this.needRestart = needRestart;
    }

    private void finishCurrentActivityOnUi() {
        try {
            Activity act = activity;
            // Activity.finish is posted to the UI thread; a failure here is only logged and the
            // exit continues.
            act.runOnUiThread(() -> finishActivity());
        } catch (Exception ex) {
            Log.w(logTag, "finishCurrentActivity failed:" + ex.getMessage());
        }
    }

    @Override
    public void run() {
        Server server = AppConfigManager.getInstance().getServer();
        String tmpStr;

        if (server != null) {
            tmpStr = "" + server.isScan();
        } else {
            tmpStr = "server is null";
        }
        Log.i(logTag, "start Security-Exit-Thread " + tmpStr);

        // Without an activity there is no application handle to clean up with, so the process is
        // killed at once and none of the flags are applied.
        if (activity == null) {
            android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
            return;
        }

        AKApplication akApp = (AKApplication) activity.getApplication();
        akApp.disconnectXmppRelatedAndMiPush();
        akApp.doPreparedWorkBeforeExit(exitType, activity);

        //清空密码
        if (clearPassword) {
            AppConfigManager.getInstance().setPassword(null);
            AppConfigManager.getInstance().setEncryptedPassword(null);
        }

        boolean allDestroyed = false;
        long waitingTime = 5 * 1000;
        long startTime = TimeUtil.getCurDateLong();
        Log.i(logTag, "start time is " + startTime);
        long startMS = System.currentTimeMillis();
        long endMS = startMS + waitingTime;
        // Polls every 200 ms for at most 5000 ms, about 25 checks; an interrupt restores the
        // thread's interrupt flag and stops the wait early.
        while (System.currentTimeMillis() < endMS) {
            if (checkActivitiesDestroyed(akApp)) {
                allDestroyed = true;
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.i(logTag, "waiting ActivitysDestroyed InterruptedException");
                break;
            }
        }
        long endTime = TimeUtil.getCurDateLong();
        Log.i(logTag, "end time is " + endTime);

        // The outcome only changes logging; the exit proceeds even if some activities remain.
        if (!allDestroyed) {
            Log.w(logTag, "not all activities destroyed!");
        } else {
            Log.i(logTag, "all activities destroyed!");
            try {
                List<WeakReference<Activity>> activityList = AKApplication.getActivityList();
                Log.i(logTag, "list:" + activityList);
                Log.i(logTag, "list:" + activityList.size());

                for (int i = 0; i < activityList.size(); i++) {
                    if (activityList.get(i).get() != null) {
                        Log.i(logTag, "list:" + i + ",local name:" + activityList.get(i).get().getLocalClassName());
                    }
                }
            } catch (Exception ex) {
                Log.i(logTag, "excp:" + ex.getMessage());
            }
        }

        // When restarting, the current activity is left alone.
        if (!needRestart) {
            finishCurrentActivityOnUi();
        }
        //设置登录态为false
        AKApplication.setAppHadLogin(false);
        Log.d(logTag, "sendStopService: mNeedClearName=" + clearName + " mNeedClearPwd=" + clearPassword + " mNeedKillProc=" + killProcess + " mNeedClearData=" + clearData);

        // A running core service performs the cleanup, restart and kill with the same flags;
        // otherwise this thread does it, requesting the restart before killing the process.
        if (AKApplication.isCoreServiceRunning()) {
            Log.i(logTag, "here");
            AppContextHolder.sendStopService(clearName, clearPassword, killProcess, clearData, needRestart);
        } else {
            Log.i(logTag, "here1");
            Context ctx = AppContextHolder.get();
            EnterpriseInfoManager.performExitCleanup(ctx, clearName, clearPassword, clearData);
            if (needRestart) {
                Log.d("jdoe", "restart");
                EnterpriseInfoManager.restartApp(ctx);
            }
            if (killProcess) {
                EnterpriseInfoManager.clearBadgeQuietly(ctx);
                android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
            }
        }
    }

    /**
     * The exit type decides which activity may stay alive: 2, 4 and 8 allow the main activity, 3
     * and 19 the user-conflict activity, and any other value only the activity that started the
     * exit.
     */
    private boolean checkActivitiesDestroyed(AKApplication akApplication) {
        switch (exitType) {
            case 2:
                return akApplication.isActivitiesDestroyedExceptMainActivity();
            case 3:
            case 19:
                return akApplication.isActivitiesDestroyedExceptUserConflictActivity();
            case 4:
            case 8:
                return akApplication.isActivitiesDestroyedExceptMainActivity();
            default:
                return akApplication.isActivitiesDestroyedExceptForActivity(activity);
        }
    }

    private void finishActivity() {
        // Skips an activity that is already finishing, so finish is not called twice.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
