package im.utils;

import android.os.SystemClock;

/**
 * Keeps the time learned from the network. Once it is known, the corrected current time runs on
 * from it with the monotonic clock, so changing the device clock does not move it.
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    private long internetTime;
    private long elapsedAtInternetTime;
    private volatile boolean internetTimeSet;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void initInternetTime(long time) {
        internetTime = time;
        elapsedAtInternetTime = SystemClock.elapsedRealtime();
        internetTimeSet = true;
    }

    public boolean isInternetTimeRight() {
        return internetTimeSet;
    }

    /** The network time carried forward, or the device clock while none is known. */
    public synchronized long getRightTime() {
        if (!internetTimeSet) {
            return System.currentTimeMillis();
        }
        return internetTime + (SystemClock.elapsedRealtime() - elapsedAtInternetTime);
    }
}
