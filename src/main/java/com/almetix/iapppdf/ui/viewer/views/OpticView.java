/*
 * Draws a translucent grey rectangle of fixed size over a GL view and lets the user drag it,
 * keeping it within the GL view's width and height. Its top-left corner lives in lastX/lastY and
 * is mirrored into the two rectangles drawn in onDraw; setXY moves it from code. When a touch
 * ends, the move listener is told, so callers can read the new corner through getLastX/getLastY.
 * Touches while not moveable are consumed and ignored.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.iapppdf.ui.viewer.viewers.GLView;

public class OpticView extends View {

    /**
     * ARGB colours; the fill has a lower alpha than the outline, so the inside looks lighter than
     * the edge.
     */
    private static final String FILL_COLOR = "#50808080";
    private static final String STROKE_COLOR = "#80808080";
    private static final float STROKE_WIDTH = 5;
    public onMoveListener moveListener;
    private Rect edge;
    private Paint fillPaint;
    private Rect fillRect = new Rect();
    private boolean moveable = true;
    /**
     * Overwritten on each ACTION_DOWN by whether the touch landed inside the rectangle.
     */
    private boolean dragging = true;
    private int lastX;
    private int lastY;
    private Paint strokePaint;
    private Rect strokeRect = new Rect();
    private int touchX;
    private int touchY;
    private GLView view;
    private int viewWidth;
    private int viewHeight;

    /**
     * width and height fix the rectangle's size, startx/starty its initial top-left corner, and
     * view is the GL view whose size limits dragging.
     */
    public OpticView(Context context, int width, int height, int startx, int starty, GLView view) {
        super(context);
        viewWidth = width;
        viewHeight = height;
        lastX = startx;
        lastY = starty;
        this.view = view;
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor(STROKE_COLOR));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(STROKE_WIDTH);

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor(FILL_COLOR));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // Rect takes left, top, right and bottom, so right is the corner plus the width.
        strokeRect.set(lastX, lastY, lastX + viewWidth, lastY + viewHeight);
        fillRect.set(lastX, lastY, lastX + viewWidth, lastY + viewHeight);
    }

    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(strokeRect, strokePaint);
        canvas.drawRect(fillRect, fillPaint);
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!moveable) {
            // Returning true still consumes the gesture even though nothing moves.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                dragging = strokeRect.contains(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Deltas are measured from the previous event's point, which is refreshed
                    // after each move, so the drag accumulates step by step.
                    int dX = (int) event.getX() - touchX;
                    int dY = (int) event.getY() - touchY;
                    int newX = lastX + dX;
                    int newY = lastY + dY;
                    // These are really the right and bottom edges: lastX 100, viewWidth 200 and dX
                    // 30 give newX 130 and right 330.
                    int width = viewWidth + lastX + dX;
                    int height = viewHeight + lastY + dY;
                    // Keep the rectangle inside the bounds of the GL view.
                    if (newX < 0) {
                        newX = 0;
                        width = viewWidth;
                    }
                    // Clamping on the right: GL width 500, lastX 290, viewWidth 200 and dX 20 give
                    // right 510, so right becomes 500 and newX 300.
                    if (width > view.getWidth()) {
                        width = view.getWidth();
                        newX = width - viewWidth;
                    }
                    if (newY < 0) {
                        newY = 0;
                        height = viewHeight;
                    }
                    if (height > view.getHeight()) {
                        height = view.getHeight();
                        newY = height - viewHeight;
                    }
                    strokeRect.set(newX, newY, width, height);
                    fillRect.set(newX, newY, width, height);
                    invalidate();
                    lastX = newX;
                    lastY = newY;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    dragging = true;
                }
                // Called on every release, even when the touch missed the rectangle and nothing
                // moved.
                moveListener.onMove();
                break;
        }
        return true;
    }

    public void setEdge(Rect edge) {
        this.edge = edge;
    }

    public void setMoveable(boolean move) {
        moveable = move;
    }

    public void setOnMoveListener(onMoveListener listener) {
        this.moveListener = listener;
    }

    /**
     * Sets the corner directly without limiting it to the GL view, then redraws.
     */
    public void setXY(int x, int y) {
        lastX = x;
        lastY = y;
        strokeRect.set(lastX, lastY, lastX + viewWidth, lastY + viewHeight);
        fillRect.set(lastX, lastY, lastX + viewWidth, lastY + viewHeight);
        this.invalidate();
    }

    public interface onMoveListener {
        public void onMove();
    }
}
