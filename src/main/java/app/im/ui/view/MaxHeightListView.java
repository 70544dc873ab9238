package app.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with a height limit; below the limit it is as tall as its rows, so it also works
 * inside a scroll view or a dialog. Made in code it stops at 60% of the screen height, or, given
 * an item count, at the height of that many rows. From XML it has no limit.
 */
public class MaxHeightListView extends ListView {
	private int maxHeight;
	private int maxItemCount;

	public MaxHeightListView(Context context) {
		super(context);
		maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f);
	}

	/**
	 * @param maxItemCount the number of rows shown before the list scrolls
	 */
	public MaxHeightListView(Context context, int maxItemCount) {
		super(context);
		this.maxItemCount = maxItemCount;
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private int rowsHeight(int widthMeasureSpec, int rows) {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		int count = Math.min(rows, adapter.getCount());
		int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
		int height = getListPaddingTop() + getListPaddingBottom();
		for (int i = 0; i < count; i++) {
			View row = adapter.getView(i, null, this);
			row.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		return height + Math.max(0, count - 1) * getDividerHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured as tall as all rows need, then cut to the limit.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		int limit = maxItemCount > 0 ? rowsHeight(widthMeasureSpec, maxItemCount) : maxHeight;
		if (limit > 0 && getMeasuredHeight() > limit) {
			setMeasuredDimension(getMeasuredWidth(), limit);
		}
	}
}
