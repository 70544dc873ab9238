/*
 * Scrolling drives the pinned header: onScroll calls refreshHeader, which finds the group of the
 * first visible row. It asks the listener to fill the header only when that group changes, then
 * places the header at the top or pushed up by the next group's row. dispatchDraw paints the
 * header over the children, and dispatchTouchEvent catches taps on it before the list sees them.
 * headerGroup is the shared state: -1 means nothing is pinned, which hides the header and switches
 * off its touch handling, and resetting it makes the next refresh fill the header again.
 */
package app.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group being scrolled through pinned at its
 * top; the next group's header pushes it up. The listener makes the header view and fills it for
 * a group; tapping the pinned header opens or closes that group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/** Makes the view used as the pinned header; called once. */
		View getPinnedHeader();

		/** Shows the given group in the pinned header. */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener headerUpdateListener;
	private View headerView;
	private int headerWidth;
	private int headerHeight;
	/**
	 * Group currently shown in the header, or -1 when none is.
	 */
	private int headerGroup = -1;
	/**
	 * Set by a DOWN inside the header and held until the UP, so the rest of that gesture is kept
	 * from the list.
	 */
	private boolean headerTouched;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		// The list listens to its own scroll; another setOnScrollListener call would replace this
		// one and stop header updates.
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		headerUpdateListener = listener;
		// Cleared so that the next refresh fills the new header view.
		headerGroup = -1;
		if (listener == null) {
			headerView = null;
			headerWidth = headerHeight = 0;
			return;
		}
		// The listener's getPinnedHeader runs on each call to this setter.
		headerView = listener.getPinnedHeader();
		// The header is not added as a child; this view measures, lays out and draws it itself.
		requestLayout();
		postInvalidate();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// the new adapter's group fills the header again, even at the same position
		headerGroup = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView == null) {
			return;
		}
		measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		headerWidth = headerView.getMeasuredWidth();
		headerHeight = headerView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// Keeps the top set by refreshHeader, so a layout pass does not undo a push-up.
			int top = headerView.getTop();
			headerView.layout(0, top, headerWidth, top + headerHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so it sits on top, and only while a group is pinned and the
		// list has rows.
		if (headerView != null && headerGroup >= 0 && getChildCount() > 0) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	private void refreshHeader() {
		if (headerView == null || headerUpdateListener == null || getChildCount() == 0) {
			headerGroup = -1;
			return;
		}
		int firstVisible = getFirstVisiblePosition();
		// The group is negative when the first visible row belongs to no group.
		int group = getPackedPositionGroup(getExpandableListPosition(firstVisible));
		if (group < 0) {
			headerGroup = -1;
			return;
		}
		if (group != headerGroup) {
			headerUpdateListener.updatePinnedHeader(headerView, group);
			headerGroup = group;
			// Measured again at exactly the list width with unbounded height, because refilling
			// may change the header's content and so its height.
			measureChild(headerView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
		// The header of the next group pushes the pinned one up as it reaches it.
		int top = 0;
		// A negative flat position, or a row that is off screen, skips the push below.
		int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
		int nextIndex = nextGroupFlat - firstVisible;
		if (nextGroupFlat >= 0 && nextIndex >= 0 && nextIndex < getChildCount()) {
			View next = getChildAt(nextIndex);
			// Example: with a 48-high header and the next group's row at top 30, the header's top
			// becomes -18, so its bottom meets that row.
			if (next.getTop() < headerHeight) {
				top = next.getTop() - headerHeight;
			}
		}
		headerView.layout(0, top, headerWidth, top + headerHeight);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		refreshHeader();
		// Redraw so dispatchDraw paints the header at its new place.
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (headerView != null && headerGroup >= 0) {
			// Hit-testing uses the header's laid-out bounds, so a pushed-up header only takes taps
			// on its visible part.
			boolean inHeader = ev.getY() >= headerView.getTop() && ev.getY() < headerView.getBottom();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					headerTouched = inHeader;
					if (inHeader) {
						// A press inside the header is consumed so the row underneath does not
						// start a press or scroll.
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// A tap that starts and ends in the header toggles its group and selects it.
					// Clearing headerGroup then makes refreshHeader fill the header again for
					// whichever group is now first.
					if (headerTouched && inHeader) {
						headerTouched = false;
						int group = headerGroup;
						if (isGroupExpanded(group)) {
							collapseGroup(group);
						} else {
							expandGroup(group);
						}
						setSelectedGroup(group);
						headerGroup = -1;
						refreshHeader();
						return true;
					}
					// Releasing outside the header cancels the tap.
					headerTouched = false;
					break;
				default:
					// Moves and other events are consumed while the gesture began in the header.
					if (headerTouched) {
						return true;
					}
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
