/*
 * Sets the launcher badge count. updateBadge reads the total unread count from SessionManager on
 * an I/O thread, swaps in zero while the app is in foreground, and applies the result on the main
 * thread. clearBadge applies zero straight away on the caller's thread. applyBadge then picks a
 * path by manufacturer: one vendor gets the count attached to a notification reposted under id 2.
 * Other devices use a launcher content provider when it reports a type, or ShortcutBadger's
 * generic count call otherwise.
 */
package im.sdk.manager;

import ak.application.AKApplication;
import im.utils.Log;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import rx.RxObserver;

import me.leolin.shortcutbadger.ShortcutBadger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

/**
 * Single-constant enum used as a singleton; getSingleton returns that constant.
 */
public enum BadgeManager {
    Singleton;

    public static final String MANUFACTURER_OF_HARDWARE_HUAWEI = "huawei";
    public static final String MANUFACTURER_OF_HARDWARE_XIAOMI = "Xiaomi";
    public static final String MANUFACTURER_OF_HARDWARE_HONOR = "honor";
    public static final String MANUFACTURER_OF_HARDWARE_SONY = "Sony Ericsson";
    public static final String MANUFACTURER_OF_HARDWARE_SANXING = "samsung";
    public static final String MANUFACTURER_OF_HARDWARE_LENOVO = "lenovo";
    public static final String MANUFACTURER_OF_HARDWARE_OPPO = "OPPO";
    public static final String MANUFACTURER_OF_HARDWARE_VIVO = "vivo";

    private String tag = "BadgeManager";

    public static BadgeManager getSingleton() {
        return Singleton;
    }

    public void clearBadge(Context context) {
        applyBadge(context, 0, null);
    }

    public void updateBadge(final Context context, final Notification notification) {
        Observable.create(BadgeManager::emitUnreadCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Integer>() {
                    @Override
                    public void onNext(@NonNull Integer count) {
                        applyBadge(context, count, notification);
                    }
                });
    }

    private static void emitUnreadCount(ObservableEmitter<Integer> it) {
        int totalUnread = SessionManager.getInstance().getTotalUnread();
        // Example: 5 unread while in background emits 5; the same 5 in foreground emits 0, which
        // clears the badge.
        it.onNext(AKApplication.isInBackground ? totalUnread : 0);
        it.onComplete();
    }

    private void applyBadge(Context context, int count, Notification notification) {
        if (MANUFACTURER_OF_HARDWARE_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
            NotificationManager with = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 2 is cancelled on every call. With a null notification, as clearBadge passes, the
            // previous badge notification is just removed and nothing new is posted.
            with.cancel(2);
            if (notification != null) {
                // ShortcutBadger attaches the count to the notification before it is posted under
                // the same id 2.
                ShortcutBadger.applyNotification(context, notification, count);
                with.notify(2, notification);
            }
        } else {
            applyBadgeFallback(context, count);
        }
    }

    /**
     * 调用系统API来设置badge
     */
    private void applyBadgeFallback(Context context, int count) {
        ContentResolver contentResolver = context.getContentResolver();
        Log.i(tag, count + " Build.MANUFACTURER is " + Build.MANUFACTURER);
        // TextUtils.isEmpty covers both a null and an empty type, so a device where that provider
        // does not answer takes the generic path.
        if (TextUtils.isEmpty(contentResolver.getType(Uri.parse("content://com.hihonor.android.launcher.settings/badge/")))) {
            //若不是这个就使用官方的标准接口传递角标
            ShortcutBadger.applyCount(context, count);
        } else {
            Log.i(tag, "check huawei badge:" + count);
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            // The bundle names this package and its launch activity class, looked up through the
            // package manager, plus the count under "badgenumber".
            extra.putString("class", context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    .getComponent().getClassName());
            extra.putInt("badgenumber", count);
            // A failing provider call is only printed, so the badge may stay unchanged while the
            // app carries on.
            try {
                contentResolver.call(Uri.parse("content://com.hihonor.android.launcher.settings/badge/"), "change_badge",
                        null, extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
