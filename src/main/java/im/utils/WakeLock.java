package im.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen off while the phone is held to the ear during a voice playback: the
 * proximity wake lock is held for the length of the playback.
 */
public class WakeLock {

    private final PowerManager.WakeLock proximityLock;

    public WakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = null;
        if (pm != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            lock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "im:voice-playback");
            lock.setReferenceCounted(false);
        }
        proximityLock = lock;
    }

    /** Lets the proximity sensor turn the screen off for the next millis milliseconds. */
    public void setScreenOffListener(long millis) {
        if (proximityLock != null && millis > 0) {
            proximityLock.acquire(millis);
        }
    }

    /** The screen no longer follows the proximity sensor. */
    public void clearScreenOffListener() {
        if (proximityLock != null && proximityLock.isHeld()) {
            proximityLock.release();
        }
    }

    public void destroy() {
        clearScreenOffListener();
    }
}
