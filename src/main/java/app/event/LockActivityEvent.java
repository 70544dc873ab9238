package app.event;

import android.app.Activity;

/**
 * A lock screen was shown.
 */
public class LockActivityEvent {
    public final Activity activity;

    public LockActivityEvent(Activity activity) {
        this.activity = activity;
    }
}
