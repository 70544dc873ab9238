package im.utils;

import android.app.Activity;
import android.os.Build;

/**
 * Keeps a call screen usable over the lock screen: unlock lets it show without the keyguard,
 * lock puts the keyguard back.
 */
public abstract class ScreenLock {

    public abstract void initActivity(Activity activity);

    public abstract void lock();

    public abstract void unlock();

    /**
     * The screen lock for the activity, ready to use: the window flag from Android 8 on (the
     * keyguard lock is deprecated there), the keyguard lock before.
     */
    public static ScreenLock getKeyguardManager(Activity activity) {
        ScreenLock screenLock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new FlagSecureScreenLock() : new KeyguardScreenLock();
        screenLock.initActivity(activity);
        return screenLock;
    }
}
