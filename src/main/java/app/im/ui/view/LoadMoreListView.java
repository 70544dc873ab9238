package app.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for more rows when scrolling stops at its last row. It asks once, then
 * waits for loadComplete before it asks again.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface LoadListener {
		void onLoad();
	}

	private LoadListener loadListener;
	private boolean loading;
	private int lastVisible;
	private int totalCount;

	public LoadMoreListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnScrollListener(this);
	}

	/** Sets who loads the next rows. */
	public void setInterface(LoadListener listener) {
		loadListener = listener;
	}

	/** The rows asked for have come (or failed); scrolling to the end may ask again. */
	public void loadComplete() {
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && totalCount > 0 && lastVisible == totalCount - 1
				&& !loading && loadListener != null) {
			loading = true;
			loadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisible = firstVisibleItem + visibleItemCount - 1;
		totalCount = totalItemCount;
	}
}
