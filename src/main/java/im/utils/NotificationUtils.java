/*
 * Posts a full-screen incoming-call notification on the "channel_1" channel. On API 26 and later,
 * sendNotificationFullScreen first registers the high-importance channel and then builds a
 * call-category notification. Its PendingIntent opens MainActivity with the call details as
 * extras, and the notification is posted under id 1, so each new call replaces the previous one.
 * Below API 26 nothing is posted. The system notification manager is fetched lazily and cached for
 * the channel and posting calls.
 */
package im.utils;

import app.im.AppContextHolder;
import app.im.DrawableResources;
import app.im.StringResourceIds;
import ak.im.ui.activity.MainActivity;
import im.sdk.manager.NoOpHelper;
import im.sdk.manager.NotificationChannelFactory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class NotificationUtils extends ContextWrapper {

    private NotificationManager notificationManager;
    private Context context;

    public NotificationUtils(Context base) {
        super(base);
        context = base;
    }

    /**
     * Looks up the system service once and reuses it for later channel and notify calls.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }
    /**
     * Cancels every notification this app has posted. It fetches the manager directly instead of
     * using the cached one.
     */
    public void clearAllNotifiication(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE) ;
        notificationManager.cancelAll();

    }

    /**
     * 创建通知通道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        NoOpHelper.doNothing();

        // The channel is registered on every send. Re-registering an existing id is allowed by
        // Android, which then updates only properties such as the name and keeps the original
        // importance.
        NotificationChannel notificationChannel = NotificationChannelFactory.createChannel(
            "channel_1",
            ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.sip_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        );


        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    /**
     * 构建电话来电通知
     *
     * @param title     标题
     * @param ticker    消息概要
     * @param caller    通话方
     */
    public Notification getChannelNotificationQ(String title, String ticker, String caller,
                                                String callStr, String delay, int profile, boolean isChannel) {
        // The extras carry the call details: delay is sent as "callPurpose", profile as "type",
        // and "purpose" is added only for channel calls.
        Intent notifyIntent = new Intent(this, MainActivity.class);

        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isChannel) {
            notifyIntent.putExtra("purpose", "voip_group");
        }

        notifyIntent.putExtra("caller", caller);
        notifyIntent.putExtra("callStr", callStr);
        notifyIntent.putExtra("callPurpose", delay);
        notifyIntent.putExtra("type", profile);

        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // overwrites its extras with the latest call's values. FLAG_IMMUTABLE is added from API
        // 23.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder's channel id must match the one registered in createNotificationChannel. The
        // full-screen intent with maximum priority lets the system show the call prominently or
        // launch the activity directly.
        return new NotificationCompat.Builder(this, "channel_1")
            .setSmallIcon(DrawableResources.app_logo)
            .setContentTitle(title)
            .setTicker(ticker)
            .setContentText(ticker)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)//设置默认铃声、振动和指示灯
            .setPriority(Notification.PRIORITY_MAX)
            .setCategory(Notification.CATEGORY_CALL)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .build();

    }

    /**
     * 发送电话通知栏来电通知
     *
     * @param caller              通话方
     */
    public void sendNotificationFullScreen(String title, String body, String caller,
                                           String callStr, String sessionDescriptions, int profile, boolean isGroup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification = getChannelNotificationQ(title, body, caller, callStr, sessionDescriptions, profile, isGroup);
            // A fixed id of 1 makes a new call notification replace any earlier one rather than
            // stack.
            getNotificationManager().notify(1, notification);
        }


    }


}
