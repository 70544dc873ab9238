package app.im.ui.view;

import android.view.View;
import android.widget.LinearLayout;

/**
 * The menu shown beside a row when the row is swiped open: a horizontal strip as tall as the
 * row's content. A tap on one of its item views is reported with that item's index.
 */
public class SwipeMenuLayout extends LinearLayout {

    public interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuLayout view, SwipeMenu menu, int index);
    }

    private final SwipeMenu mMenu;
    private OnSwipeItemClickListener onSwipeItemClickListener;

    public SwipeMenuLayout(SwipeMenu menu, SwipeMenuListView listView) {
        super(listView.getContext());
        this.mMenu = menu;
        setOrientation(HORIZONTAL);
    }

    public SwipeMenu getmMenu() {
        return mMenu;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        this.onSwipeItemClickListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this::onMenuItemClick);
    }

    private void onMenuItemClick(View item) {
        if (onSwipeItemClickListener != null) {
            onSwipeItemClickListener.onItemClick(this, mMenu, indexOfChild(item));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = mMenu.getContentView();
        if (content != null && content.getMeasuredHeight() > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
