/*
 * Gesture listener that finishes the given activity when a fling's horizontal velocity is above
 * 2666 pixels per second. It also records that this happened, so callers can ask through isFling.
 */
package app.ui.callback;

import im.utils.Log;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FinishActivityGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Activity activity;
    private String logTag = "FinishActvityGesture";
    private boolean flinged;
    public FinishActivityGestureListener(Activity activity){
        this.activity = activity;
    }

    public boolean isFling() {
        return flinged;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.w(logTag, "on fling in gesture destector");
        // Only a positive velocityX counts, that is a rightward fling. Nothing here resets
        // flinged, so once it is set, isFling keeps returning true.
        if(velocityX > 2666) {
            flinged = true;
            activity.finish();
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
