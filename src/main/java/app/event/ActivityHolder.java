/*
 * Wraps one Android Activity reference, set at construction and returned unchanged by getActivity.
 */
package app.event;

import android.app.Activity;

public class ActivityHolder {
    Activity activity;

    public ActivityHolder(Activity activity){
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
