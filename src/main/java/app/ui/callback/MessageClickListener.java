/*
 * Touch listener that turns raw touch events on a view into click, long-click and rightward-fling
 * handling. Each event first goes to a GestureDetector driven by a FinishActivityGestureListener,
 * which finishes the activity on a fast rightward fling. ACTION_DOWN then schedules
 * longPressRunnable to run after 300 ms. ACTION_UP performs a click, unless that runnable has
 * already performed a long click. isIgnoreClick reports whether such a fling has happened.
 */
package app.ui.callback;

import im.utils.Log;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class MessageClickListener implements View.OnClickListener,View.OnTouchListener {
    private GestureDetector gestureDetector;
    private String logTag = "MessageClickListener";
    private View pressedView;
    private boolean longPressPending;
    /**
     * Runs 300 ms after ACTION_DOWN unless ACTION_UP or ACTION_CANCEL has removed it first. The
     * flag check skips the work if the press was already ended.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // 如果长按事件待处理且有按下的视图
            if (longPressPending && pressedView != null) {
                Log.i(logTag, "perform long click");
                // 执行长按操作
                pressedView.performLongClick();

                // Setting longPressTriggered makes the next ACTION_UP skip its click. Clearing
                // pressedView means a later run without a new press does nothing.
                longPressPending = false;
                longPressTriggered = true;
                pressedView = null;
            }
        }
    };
    boolean longPressTriggered;
    private FinishActivityGestureListener flingListener;
    private Activity activity;

    public MessageClickListener(Activity activity){
        this.activity = activity;
        flingListener = new FinishActivityGestureListener(activity);
        gestureDetector = new GestureDetector(activity, flingListener);
    }

    private void performClick(View view){
        view.performClick();
    }
    public boolean isFling(){
        if(flingListener == null)
            return false;
        return flingListener.isFling();
    }
    public boolean isIgnoreClick(){
        return isFling();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.w(logTag, "on touch in message click listener");
        // Every event, from down to up, is fed to the detector because it needs the whole sequence
        // to measure fling velocity.
        gestureDetector.onTouchEvent(event); // 处理右滑手势
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时开始检测长按
                pressedView = v;
                longPressPending = true;
                // 延迟300毫秒后判定为长按
                v.postDelayed(longPressRunnable, 300);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 抬起或取消手势时，取消长按检测
                if(event.getAction() == MotionEvent.ACTION_UP && !longPressTriggered){
                    performClick(v);
                }
                // The flags are reset so the next press starts fresh, and removeCallbacks cancels
                // the runnable if it has not run yet.
                longPressTriggered = false;
                longPressPending = false;
                v.removeCallbacks(longPressRunnable);
                break;
        }
        // Returning true consumes every event, so the view's own touch handling is skipped. Clicks
        // and long clicks happen only through the explicit performClick and performLongClick
        // calls.
        return true;
    }
}
