package app.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;

/**
 * A list whose rows (SwipeItemView) open a menu when swiped sideways. At most one row is open:
 * opening a row closes the row opened before it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener extends SwipeMenuLayout.OnSwipeItemClickListener {
    }

    private final Interpolator openInterpolator = new DecelerateInterpolator();
    private final Interpolator closeInterpolator = new AccelerateInterpolator();
    private SwipeItemView openRow;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    /** Called by a row that was swiped open. */
    void onRowOpened(SwipeItemView row) {
        if (openRow != null && openRow != row && openRow.getPosition() != row.getPosition()) {
            openRow.smoothCloseMenu();
        }
        openRow = row;
    }
}
