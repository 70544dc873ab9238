/*
 * Runs a RetryableTask until it returns something other than -1, retrying every 3 seconds while
 * the connection stays authenticated. It gives up on a failure while unauthenticated or after the
 * last allowed retry. Giving up disables login, and when the stored password is longer than four
 * characters it also disconnects. isSuccess is true after a run ends with 0.
 */
package app.callback;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;

import org.jivesoftware.smack.XMPPConnection;

public class XmppTaskExecutor {
    private final RetryableTask task;
    private final String taskName;
    /**
     * Set only at the end of execute. Early exits leave the previous value, which is false for a
     * new instance.
     */
    private boolean success;
    private final long retryDelayMs;
    private String logTag = "XMPPExecutor";

    public XmppTaskExecutor(RetryableTask task, String taskName) {
        this.task = task;
        this.taskName = taskName;
        retryDelayMs = 3000;
    }

    /**
     * Disables login first. The disconnect happens only when the stored password is longer than
     * four characters.
     */
    private void giveUpConnection() {
        ConnectionManager.Companion companion = ConnectionManager.Companion;
        companion.getInstance().setDoLogin(false);//设置标志位为不进行重连
        String pwd = AppConfigManager.getInstance().getPassword();
        if (pwd == null || pwd.length() <= 4) {
            Log.w(logTag, "password is null,give up reconnect");
        } else {
            companion.getInstance().disconnect("");
        }
    }

    public void execute() {
        int taskFailedTimes = 0;
        // Example: results -1, -1, 0 sleep twice and set success to true. Results -1, -1, -1 sleep
        // twice, and the third -1 calls giveUpConnection without a third sleep.
        int result = -1;
        do {
            result = task.execut();
            XMPPConnection xmppConnection = ConnectionManager.Companion.getInstance().getConnection();
            // After two counted failures the third run is the last, and giveUpConnection runs
            // only if it failed as well.
            if (result == -1 && taskFailedTimes >= 2) {
                Log.w(logTag, taskName + " failed times over 3,need reconnect");
                giveUpConnection();
                break;
            }
            if (result == -1) {
                Log.w(logTag, taskName + " failed times:" + taskFailedTimes);
                // Retries only while the connection is authenticated. A failure while
                // unauthenticated gives up at once and returns without touching success.
                if (xmppConnection != null && xmppConnection.isAuthenticated()) {
                    try {
                        //重试间隔为3s超过3次放弃任务
                        Thread.sleep(retryDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // The interrupt flag is restored so callers can see it, and the loop stops
                        // with success unchanged.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    taskFailedTimes++;
                } else {
                    Log.w(logTag, "app is offline do not retry skip it");
                    giveUpConnection();
                    return;
                }
            }

            //判断错误码，错误码-1需要一直重发，0为成功可以停止重发了
        } while (result == -1);
        // A result other than -1 or 0 ends the loop but leaves success unchanged.
        if (result == -1) {
            success = false;
        } else if (result == 0) {
            success = true;
        }
        Log.i(logTag, "xmpp execute:" + taskName + " success?:" + success);
    }

    public boolean isSuccess() {
        return success;
    }
}
