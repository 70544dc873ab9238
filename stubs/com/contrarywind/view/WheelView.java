/*
 * Stand-in for Android-PickerView's WheelView (com.contrarywind), which no registry serves: a
 * cyclic wheel of text items. It is dragged or flung, comes to rest on one item, draws the item
 * in the middle band in the centre colour, and reports the item it rests on.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestures;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int itemsVisible = 5;
    private float lineSpacingMultiplier = 1.6f;
    /** Offset of the wheel in pixels: item k is in the middle when it is k * item height. */
    private int scrollPosition;
    private int currentItem;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        // Only the base View reads the layout attributes here, so text colours, size, spacing and
        // item count set in XML have no effect, unlike the library's wheel, which reads these from
        // its styled attributes.
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF2A2A2A);
        outPaint.setTextSize(textSize);
        outPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setColor(0xFFA8A8A8);
        dividerPaint.setColor(0xFFD5D5D5);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(0, scrollPosition, 0, (int) -velocityY, 0, 0,
                        Integer.MIN_VALUE, Integer.MAX_VALUE);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
        requestLayout();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    /** Moves the wheel to the item without telling the listener. */
    public void setCurrentItem(int currentItem) {
        scroller.forceFinished(true);
        this.currentItem = currentItem;
        scrollPosition = currentItem * itemHeight();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /** How many items are shown at once; an even count shows one more so that one sits in the middle. */
    public void setItemsVisible(int visibleCount) {
        itemsVisible = visibleCount % 2 == 0 ? visibleCount + 1 : visibleCount;
        requestLayout();
        invalidate();
    }

    /** Item height as a multiple of the text height. */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        scrollPosition = currentItem * itemHeight();
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        centerPaint.setColor(textColorCenter);
        invalidate();
    }

    private int itemHeight() {
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        return Math.max(1, (int) ((fm.descent - fm.ascent) * lineSpacingMultiplier));
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String label(int index) {
        Object item = adapter.getItem(index);
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widestText = 0;
        for (int i = 0; i < itemCount(); i++) {
            widestText = Math.max(widestText, (int) centerPaint.measureText(label(i)));
        }
        int width = resolveSize(widestText + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(itemHeight() * itemsVisible + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int middle = Math.floorDiv(scrollPosition, itemHeight);
        int half = itemsVisible / 2 + 1;
        for (int k = middle - half; k <= middle + half + 1; k++) {
            float y = centerY + k * (float) itemHeight - scrollPosition;
            boolean inCenterBand = Math.abs(y - centerY) < itemHeight / 2f;
            // Items always wrap around here, so scrolling past the last item shows the first
            // again; the library's wheel can be set not to wrap with setCyclic.
            canvas.drawText(label(Math.floorMod(k, count)), centerX, y + baselineShift,
                    inCenterBand ? centerPaint : outPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            return false;
        }
        if (gestures.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollPosition += (int) (lastY - event.getY());
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    /** Scrolls to the nearest whole item. */
    private void settle() {
        int itemHeight = itemHeight();
        int target = Math.round(scrollPosition / (float) itemHeight) * itemHeight;
        scroller.startScroll(0, scrollPosition, 0, target - scrollPosition);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        scrollPosition = scroller.getCurrY();
        if (!scroller.isFinished()) {
            postInvalidateOnAnimation();
            return;
        }
        int itemHeight = itemHeight();
        if (scrollPosition % itemHeight != 0) {
            settle();
            return;
        }
        int selected = Math.floorMod(scrollPosition / itemHeight, itemCount());
        // The same place on the wheel is kept in range, so it never drifts far from 0.
        scrollPosition = selected * itemHeight;
        invalidate();
        if (selected != currentItem) {
            currentItem = selected;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(selected);
            }
        }
    }
}
