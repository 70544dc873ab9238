/*
 * Click listener that passes a click on to onNoDoubleClick only when more than one second has
 * passed since the last click it passed on.
 */
package app.ui.callback;

import android.view.View;

import java.util.Calendar;

/**
 * 防止一秒内进行重复点击.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        long duration = currentTimeMillis - lastClickTime;
        // The test is strict, so a click exactly 1000 ms after the last one is dropped. Because
        // lastClickTime starts at 0, the first click always passes.
        if (duration > 1000) {
            lastClickTime = currentTimeMillis;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
