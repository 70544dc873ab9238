/*
 * offset is the state everything shares: setOffset clamps it to the menu's width and shifts both
 * content and menu left by it. onLayout places the menu just past the content's right edge, so
 * that shift uncovers it. onInterceptTouchEvent picks out a sideways drag, onTouchEvent moves
 * offset with the finger and on release starts the open or close scroller, and computeScroll feeds
 * the running scroller's position back into setOffset. Opening also tells a SwipeMenuListView
 * parent, which closes the row opened before. Before the menu is measured its width is 0, so every
 * offset clamps to 0.
 */
package app.im.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * One row of a SwipeMenuListView: the row's content view with its menu to the right of it. A
 * sideways swipe to the left slides the menu in; letting go past half the menu's width opens it,
 * otherwise it slides back.
 */
public class SwipeItemView extends FrameLayout {

    private final View contentView;
    private SwipeMenuLayout menuView;
    /**
     * Two scrollers with their own interpolators; starting one aborts the other, so computeScroll
     * never sees both running.
     */
    private final Scroller openScroller;
    private final Scroller closeScroller;
    private final int touchSlop;
    /**
     * Set by whoever binds the row; SwipeMenuListView compares positions to tell rows apart.
     */
    private int position;
    private boolean swipEnable = true;
    /** How far the row is slid to the left now, between 0 and the menu's width. */
    private int offset;
    private float downX;
    private float downY;
    /**
     * True from the moment a move counts as a sideways swipe until the finger is lifted.
     */
    private boolean dragging;

    public SwipeItemView(View contentView, SwipeMenuLayout menuView,
                         Interpolator closeInterpolator, Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.openScroller = new Scroller(getContext(), openInterpolator);
        this.closeScroller = new Scroller(getContext(), closeInterpolator);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The content fills the width and sets the row height; the menu is measured to the same
        // height.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setMenuView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuLayout getMenuView() {
        return menuView;
    }

    /** Puts another menu beside the content, in place of the current one. */
    public void setMenuView(SwipeMenuLayout menuView) {
        if (this.menuView != null) {
            removeView(this.menuView);
        }
        this.menuView = menuView;
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        offset = 0;
        requestLayout();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSwipEnable(boolean swipEnable) {
        this.swipEnable = swipEnable;
        if (!swipEnable) {
            // Disabling swipes also snaps an open menu shut.
            closeMenu();
        }
    }

    /** Closes the menu at once, with no animation. */
    public void closeMenu() {
        // Both scrollers stop first, or computeScroll would move the offset again on the next
        // frame.
        openScroller.abortAnimation();
        closeScroller.abortAnimation();
        setOffset(0);
    }

    void smoothCloseMenu() {
        openScroller.abortAnimation();
        // Scrolls from offset to 0: at offset 120 the distance is -120.
        closeScroller.startScroll(offset, 0, -offset, 0);
        postInvalidateOnAnimation();
    }

    private void smoothOpenMenu() {
        closeScroller.abortAnimation();
        // Scrolls from offset to the full menu width: menu 240 wide at offset 150 travels 90.
        openScroller.startScroll(offset, 0, menuView.getMeasuredWidth() - offset, 0);
        postInvalidateOnAnimation();
        ViewParent parent = getParent();
        if (parent instanceof SwipeMenuListView) {
            ((SwipeMenuListView) parent).onRowOpened(this);
        }
    }

    private void setOffset(int value) {
        // Clamped between 0 and the menu's width: with a menu 200 wide, 250 becomes 200 and the
        // content moves to -200.
        offset = Math.max(0, Math.min(value, menuView.getMeasuredWidth()));
        contentView.setTranslationX(-offset);
        menuView.setTranslationX(-offset);
    }

    @Override
    public void computeScroll() {
        // The open scroller is checked first; computeScrollOffset returns false once a scroller
        // has finished.
        Scroller scroller = openScroller.computeScrollOffset() ? openScroller
                : closeScroller.computeScrollOffset() ? closeScroller : null;
        if (scroller != null) {
            setOffset(scroller.getCurrX());
            // Asks for another frame, which calls computeScroll again until the scroller ends.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        // The content fills the width; the menu starts at x = width, just outside the row, hidden
        // until translated.
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, every touch goes to the children.
        if (!swipEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe needs more sideways travel than the touch slop and more sideways than up
                // or down: slop 16, dx -30, dy 10 starts one.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Stops the list from taking the gesture as a vertical scroll while the row is
                    // swiped.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent instead of the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Consuming the down event makes the following moves arrive here when no child
                // takes the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The finger's travel since the last event, not since the down: moving from x 300
                // to 280 adds 20 to the offset, and downX is reset for the next step.
                setOffset(offset + (int) (downX - ev.getX()));
                downX = ev.getX();
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Strictly past half the menu: with a menu 240 wide, offset 130 opens and 120
                // closes.
                if (offset > menuView.getMeasuredWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
