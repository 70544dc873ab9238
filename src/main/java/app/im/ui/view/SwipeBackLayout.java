/*
 * attachToActivity moves the window's first decor child into this layout, and from then on a
 * ViewDragHelper moves that child. A drag from the left edge captures it (direct capture is
 * refused). Each move stores contentLeft and scrollPercent, which onLayout and drawChild read to
 * place the content and fade the shadow. On release the helper settles the content either back to
 * 0 or fully off screen, and computeScroll advances that settle frame by frame. Reaching full
 * scroll finishes the activity. Until attachToActivity runs, contentView is null and every touch
 * and layout goes to the plain FrameLayout behaviour.
 */
package app.im.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds an activity's whole window content and lets the user drag it off to the right from the
 * left edge; dragged past a third of the width (or flung right) the activity finishes, otherwise
 * the content slides back. A shadow is drawn along the content's left edge while it moves.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * A fraction of width + shadowWidth; a release beyond it finishes the activity.
     */
    private static final float FINISH_THRESHOLD = 0.3f;
    private static final int SHADOW_WIDTH_DP = 12;

    private final ViewDragHelper dragHelper;
    private final GradientDrawable shadow;
    /**
     * In pixels; the content can travel width + shadowWidth, so the shadow leaves the screen too.
     */
    private final int shadowWidth;
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    /**
     * Kept so that a relayout during or after a drag puts the content back where the drag left it,
     * not at 0.
     */
    private int contentLeft;
    /**
     * Travelled distance as a fraction of width + shadowWidth, from 0 to 1.
     */
    private float scrollPercent;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        shadowWidth = (int) (SHADOW_WIDTH_DP * getResources().getDisplayMetrics().density);
        // Translucent black on the right fading to clear on the left, so the shadow is darkest
        // against the content's edge.
        shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x44000000, 0x00000000});
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Moves the activity's window content into this layout and puts the layout in its place.
     * Call it once the content view is set.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The decor's first child must leave the decor before addView, since a view can have only
        // one parent and adding a view that still has one throws.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    /**
     * Slides the content out to the right; the activity finishes when it is gone.
     */
    public void scrollToFinishActivity() {
        if (contentView == null) {
            return;
        }
        // The target is the point where scrollPercent reaches 1, so onViewPositionChanged finishes
        // the activity when the slide ends.
        dragHelper.smoothSlideViewTo(contentView, contentView.getWidth() + shadowWidth, 0);
        // The invalidate starts the computeScroll loop that moves the content.
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || contentView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // The helper decides when an edge drag has begun and the gesture should be taken from the
        // children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || contentView == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The content is placed at contentLeft, ignoring padding and gravity, with its measured
        // size.
        contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean drawn = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && scrollPercent > 0) {
            shadow.setBounds(child.getLeft() - shadowWidth, child.getTop(), child.getLeft(), child.getBottom());
            // The shadow fades as the content moves: at scrollPercent 0.25 the alpha is 191.
            shadow.setAlpha((int) (255 * (1 - scrollPercent)));
            shadow.draw(canvas);
        }
        return drawn;
    }

    @Override
    public void computeScroll() {
        // True while the settle still has distance to go; when it returns false the loop stops.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // No capture on a plain touch; only onEdgeDragStarted captures, through
            // captureChildView, which does not ask this method.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (enableGesture && contentView != null) {
                dragHelper.captureChildView(contentView, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A range above zero marks the child as horizontally draggable, so the helper can take
            // the drag even when the content consumes touches.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the content between 0 and width + shadowWidth: with width 1080 and a 36 px
            // shadow, between 0 and 1116.
            return Math.min(child.getWidth() + shadowWidth, Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // Example: left 279 of 1116 gives 0.25.
            scrollPercent = Math.min(1f, Math.abs((float) left / (changedView.getWidth() + shadowWidth)));
            invalidate();
            // The isFinishing check keeps finish from running again on later position changes; no
            // exit animation is run because the content is already off screen.
            if (scrollPercent >= 1f && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // Any rightward velocity finishes, even below the threshold; past the threshold even a
            // leftward fling finishes. Example: released at 0.35 while moving left still slides
            // out.
            int left = xvel > 0 || scrollPercent > FINISH_THRESHOLD ? width + shadowWidth : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
