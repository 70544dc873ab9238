/*
 * Stand-in for PullRefreshLayout (com.baoyz.widget), which no registry serves: a layout around
 * one scrolling child. Pulling the child down past a threshold starts a refresh and tells the
 * listener; a spinner is drawn in the gap above the child while pulling and refreshing.
 */
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Moves its one child down by half the finger's pull once the child is scrolled to its top, starts
 * a refresh when the pull reaches the trigger distance, and draws a spinner in the gap above the
 * child.
 */
public class PullRefreshLayout extends ViewGroup {

    /** The style that draws three dots instead of an arc. */
    private static final int STYLE_CIRCLES = 1;
    /** A pull counts at half the finger's travel. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    /** Pull distance, in pixels, that starts a refresh; also where the child rests meanwhile. */
    private final int triggerDistance;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int refreshStyle;
    private boolean refreshing;
    private OnRefreshListener listener;
    /** How far the child is moved down now. */
    private int offset;
    private float downY;
    private boolean beingDragged;
    private float spinAngle;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            if (!refreshing) {
                return;
            }
            spinAngle = (spinAngle + 12f) % 360f;
            invalidate();
            postOnAnimation(this);
        }
    };

    /**
     * Unlike the library, this stub reads no layout attributes for the refresh type or colours, so
     * the style can only be set through setRefreshStyle and the spinner is always grey.
     */
    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        triggerDistance = (int) (64 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Picks the spinner drawn above the child (see STYLE_CIRCLES). */
    public void setRefreshStyle(int type) {
        refreshStyle = type;
        invalidate();
    }

    /**
     * Shows or hides the refreshing state. Only a pull by the user calls the listener, not this.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        offset = refreshing ? triggerDistance : 0;
        removeCallbacks(spin);
        if (refreshing) {
            postOnAnimation(spin);
        }
        requestLayout();
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target == null) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        target.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
    }

    /** A pull starts only when the child is scrolled to its top and no refresh is running. */
    private boolean canStartPull() {
        View target = getTarget();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                offset = (int) Math.max(0f, (ev.getY() - downY) * DRAG_RATE);
                requestLayout();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (offset >= triggerDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    // A short pull makes the child jump straight back to the top here, where the
                    // library animates it back.
                    offset = 0;
                    requestLayout();
                    invalidate();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0) {
            return;
        }
        float progress = Math.min(1f, offset / (float) triggerDistance);
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + offset / 2f;
        float radius = triggerDistance / 5f * progress;
        // Every style other than STYLE_CIRCLES gets the same arc in this stub, whereas the library
        // draws a different drawable for each of its styles.
        if (refreshStyle == STYLE_CIRCLES) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 3; i++) {
                double angle = Math.toRadians(spinAngle + i * 120);
                canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                        cy + (float) (radius * Math.sin(angle)), radius / 4f, paint);
            }
        } else {
            paint.setStyle(Paint.Style.STROKE);
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(arcBounds, spinAngle - 90f, refreshing ? 270f : 300f * progress, false, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(spin);
        super.onDetachedFromWindow();
    }
}
