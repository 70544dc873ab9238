/*
 * Holds only the visible rows as child views. Any change of adapter, row count, cyclic flag or
 * current item calls rebuild, which drops every child and asks the adapter for a fresh row per
 * slot. Each row has weight 1, so all rows share the height equally. The view takes every touch
 * away from its children. onTouchEvent turns vertical drag distance into whole-row steps of
 * setCurrentItem, and treats a release with no drag as a tap on the row under the finger.
 * dispatchDraw paints the foreground over the middle slot after the children are drawn.
 */
package ak.im.ui.wheelview;

import wheel.WheelTextAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: visibleItems rows from the adapter with the current item in the middle.
 * Dragging moves the current item one row per row height (wrapping round when cyclic); a tap on a
 * row tells the clicking listeners which item it shows. The foreground drawable marks the middle
 * row.
 */
public class WheelView extends LinearLayout {

    public interface OnWheelClickedListener {
        void onItemClicked(WheelView wheel, int itemIndex);
    }

    private WheelTextAdapter adapter;
    /**
     * With the default of 5, half is 2, so the slots show offsets -2 to +2 from the current item.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private boolean cyclic = false;
    private Drawable foreground;
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final int touchSlop;
    private float downY;
    private float lastY;
    /**
     * Drag distance not yet spent on whole-row steps; it carries over between move events, so slow
     * drags add up.
     */
    private float dragged;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps negative values too: with count 10, index -1 gives -1 % 10 = -1, then +10 = 9,
            // then 9 % 10 = 9. The non-cyclic branch clamps instead, so index 12 becomes 9.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Rebuilding only on a real change means repeated steps past a clamped end do not recreate
        // the rows.
        if (index != currentItem) {
            currentItem = index;
            rebuild();
        }
    }

    public void setWheelBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    public void setWheelForeground(int drawableRes) {
        foreground = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The item shown offset rows from the middle, or -1 for an empty row. */
    private int itemAt(int offset) {
        // In non-cyclic mode an index outside the list gives -1. For example, currentItem 0 with
        // offset -2 gives index -2, which gives -1 and an empty row.
        int count = itemsCount();
        int index = currentItem + offset;
        if (cyclic && count > 0) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    private void rebuild() {
        // Every row is recreated, and getItem is always given a null convert view, so no row is
        // reused.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        // The current item always lands in slot half. With 4 rows, half is 2 and the offsets run
        // -2..1, so slot 2 holds offset 0.
        for (int offset = -half; offset < visibleItems - half; offset++) {
            int index = itemAt(offset);
            View row = index >= 0 ? adapter.getItem(index, null, this) : null;
            if (row == null) {
                row = new View(getContext());
            }
            // Zero height with weight 1 splits the wheel's height evenly, which rowHeight and the
            // tap maths rely on.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private float rowHeight() {
        // For example, a height of 500 with 5 rows gives 100. Before layout the height is 0, which
        // turns off both drag steps and taps.
        return visibleItems > 0 ? (float) getHeight() / visibleItems : 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (foreground != null && visibleItems > 0) {
            // With rows of 100 and 5 visible rows, the foreground covers y 200 to 300, the slot
            // that holds the current item.
            int top = (int) (rowHeight() * (visibleItems / 2));
            foreground.setBounds(0, top, getWidth(), (int) (top + rowHeight()));
            foreground.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every event keeps touches away from the rows, so only onTouchEvent
        // below handles them.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = 0;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Movement within the touch slop from the down point is ignored, so a slightly
                // shaky tap still counts as a tap.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    dragged += y - lastY;
                    float row = rowHeight();
                    // Dragging down brings earlier items to the middle.
                    while (row > 0 && Math.abs(dragged) >= row) {
                        // Each full row of drag moves one item and takes one row off dragged. With
                        // rows of 100 and dragged at 250, the item moves back two and 50 is left.
                        // At a clamped end the item stays put but dragged still shrinks, so the
                        // loop ends.
                        setCurrentItem(currentItem + (dragged > 0 ? -1 : 1));
                        dragged += dragged > 0 ? -row : row;
                    }
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // A release that followed a drag is not treated as a tap.
                if (!dragging && rowHeight() > 0) {
                    // The finger's slot minus the middle slot gives the offset. With y at 350 and
                    // rows of 100, that is slot 3 minus 2, so offset 1, the next item.
                    int offset = (int) (event.getY() / rowHeight()) - visibleItems / 2;
                    int index = itemAt(offset);
                    if (index >= 0) {
                        // The loop runs over a copy, so a listener that adds listeners during the
                        // callback does not disturb the iteration.
                        for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) {
                            l.onItemClicked(this, index);
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
