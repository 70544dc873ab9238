/*
 * Foreground service that keeps a voice call alive with an ongoing notification. onCreate posts
 * the call notification and promotes the service to the foreground, an intent carrying the stop
 * action tears it down, and onDestroy clears the notification. The id 10 ties these steps
 * together, so posting, foregrounding and clearing must all use the same value.
 */
package ak.im.service;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import im.sdk.manager.NoticeManager;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class VoipFgService extends Service {
    private Notification notification = null;
    private static final String TAG = "VoipFgService";
    private static final String STOP = "stop_fg_service";

    public VoipFgService() {
    }

    /**
     * 创建点亮屏幕通话的notification
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(TAG, "create notification service");

        notification = NoticeManager.getInstance().dispatchVoipCallNotify(this, ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.notice_voice_call), 10);
        // Android 14 and later require a declared foreground service type, so the microphone type
        // is passed; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(10, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(10, notification);
        }

    }

    /**
     * 销毁提示
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "destroy notification service");
        NoticeManager.getInstance().clearVoipCallNotify(10);
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        super.onStartCommand(intent, flags, startId);

        // A null intent is treated as nothing to do, so the service stops itself instead of
        // staying in the foreground.
        if ( intent == null ) {
            Log.i(TAG, "intent is null, stop the service");
            stopSelf();
            return flags;
        }

        String action = intent.getAction();
        if ( STOP.equals(action) ) {
            Log.w(TAG, "onStartCommand -> STOP");

            // Removes the notification together with the foreground state before the service stops
            // itself.
            stopForeground(true);
            stopSelf();
        } else {
            Log.w(TAG, "onStartCommand -> START");
        }
        return flags;
    }

    @Nullable
    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }
}
