/*
 * Creates a child for every adapter item at once, with no view recycling, and places them in one
 * row shifted left by a clamped scroll offset. Setting an adapter or a data change sets
 * dataChanged. The next onMeasure then rebuilds the children and measures them, and onLayout
 * places them left to right while summing contentWidth. Drags reach scrollBy through the gesture
 * detector, and scrollBy moves the existing children without a new layout pass.
 */
package app.im.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its items out in one row from left to right and scrolls sideways when they
 * are wider than the view. A tap on an item calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Pixels the row is shifted left, kept between 0 and contentWidth minus the inner width.
	 */
	private int scrollOffset;
	/**
	 * Sum of the children's measured widths, recomputed on every onLayout.
	 */
	private int contentWidth;
	/**
	 * Starts true so the first measure pass builds the children.
	 */
	private boolean dataChanged = true;
	private final GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			// requestLayout leads to onMeasure, which is where the rebuild actually happens.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report scrolls and taps for
				// the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x. It is positive when the finger
				// moves left, which raises the offset and shows later items.
				scrollBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						// Child index i is also adapter position i, because rebuildChildren adds
						// one child per position in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering the old adapter stops its changes from rebuilding this view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts scrolled fully to the left.
		scrollOffset = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void scrollBy(int dx) {
		// Example: contentWidth 500, width 300 and no padding give max 200. An offset of 150 plus
		// dx 80 clamps to 200, so every child moves left by 50.
		int max = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		int offset = Math.max(0, Math.min(max, scrollOffset + dx));
		if (offset != scrollOffset) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(scrollOffset - offset);
			}
			scrollOffset = offset;
			invalidate();
		}
	}

	private void rebuildChildren() {
		// The in-layout variants change children without requesting another layout while
		// measuring.
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// An item without layout params wraps its width and fills the row height.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (dataChanged) {
			rebuildChildren();
			dataChanged = false;
		}
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height),
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children get unlimited width so each reports its natural width for the row.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Unless the height is exact, the view wraps its tallest child plus vertical padding.
			setMeasuredDimension(getMeasuredWidth(), maxChildHeight + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children start at the left padding, pulled left by the current scroll.
		int x = getPaddingLeft() - scrollOffset;
		int y = getPaddingTop();
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w;
			contentWidth += w;
		}
		// After items are removed the row may be shorter than the scroll position.
		scrollBy(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first, so a drag scrolls the row even when it
		// starts on an item.
		boolean handled = gestureDetector.onTouchEvent(ev);
		// The touch counts as handled if either the children or the gesture detector took it.
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Accepting any non-null params lets addViewInLayout keep each child's own params.
		return p != null;
	}
}
