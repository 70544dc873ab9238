/*
 * Logs each received action, then decides how to react. While the app is in background on API 26
 * or later, it posts a TextHolder with text "receiver" for the foreground side; otherwise it
 * starts the core service directly.
 */
package ak.im.receiver;

import ak.application.AKApplication;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.event.TextHolder;

public class KeepLiveReceiver extends BroadcastReceiver {
    /**
     * Log tag shared by the info and warning lines.
     */
    private final static String tag = "KeepLiveReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(tag, "rev :KeepLiveReceiver,action:" + intent.getAction());
        if (AKApplication.isInBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //无法在后台启动任何服务,调到前台的来处理
            EventBusHelper.sendEvent(new TextHolder("receiver"));
            Log.w(tag, "run bg can not start service so send check login event");
        } else {
            AkeyChatUtils.startAKCoreService(context);
        }
    }
}
