/*
 * Broadcast receiver that logs each action it receives, then either starts the core service or
 * posts a "boot-receiver" TextHolder on the event bus instead.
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

public class AKBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AKBootReceiver", "rev :boot receiver:" + intent.getAction());
        // Deferring needs both conditions: an app in foreground, or any API level below 26, starts
        // the service directly from this receiver.
        if (AKApplication.isInBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //无法在后台启动任何服务,调到前台的来处理
            EventBusHelper.sendEvent(new TextHolder("boot-receiver"));
            Log.w("AKBootReceiver", "run bg can not start service so send check login event-boot-receiver");
        } else {
            AkeyChatUtils.startAKCoreService(context);
        }
    }
}
