package app.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The chat's message list: a RecyclerView that also tells, as a ListView does, the adapter
 * positions of its first and last visible rows (RecyclerView.NO_POSITION when there are none or
 * its layout manager is not a LinearLayoutManager).
 */
public class PullDownList extends RecyclerView {

	public PullDownList(Context context) {
		super(context);
	}

	public PullDownList(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public PullDownList(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getFirstVisiblePosition() {
		LayoutManager lm = getLayoutManager();
		return lm instanceof LinearLayoutManager
				? ((LinearLayoutManager) lm).findFirstVisibleItemPosition() : NO_POSITION;
	}

	public int getLastVisiblePosition() {
		LayoutManager lm = getLayoutManager();
		return lm instanceof LinearLayoutManager
				? ((LinearLayoutManager) lm).findLastVisibleItemPosition() : NO_POSITION;
	}
}
