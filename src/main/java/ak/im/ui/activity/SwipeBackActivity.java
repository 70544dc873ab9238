package ak.im.ui.activity;

import app.im.ui.view.SwipeBackLayout;

import android.os.Bundle;

/**
 * An ActivitySupport whose screen can be dragged away from the left edge to go back. The swipe
 * layout takes over the window content once onCreate (and its setContentView) has run.
 */
public class SwipeBackActivity extends ActivitySupport implements SwipeBackCallback {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
