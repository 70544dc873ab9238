/*
 * Interface with three methods: an enable-flag setter, a SwipeBackLayout getter and a no-argument
 * call.
 */
package ak.im.ui.activity;

import app.im.ui.view.SwipeBackLayout;

public interface SwipeBackCallback {
    void setSwipeBackEnable(boolean enable);
    SwipeBackLayout getSwipeBackLayout();
    void scrollToFinishActivity();
}
