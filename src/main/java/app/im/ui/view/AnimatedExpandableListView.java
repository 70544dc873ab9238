/*
 * ExpandableListView keeps asking its adapter for children through getChildView and
 * getChildrenCount. The adapter makes both final and forwards their arguments unchanged to the
 * Real pair, so subclasses override only those two. The nested listener interface adds nothing to
 * SwipeMenuLayout's listener and only names it under this class.
 */
package app.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose adapter gives its children through getRealChildView and
 * getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * It declares no members of its own, so an implementation needs only the methods of
     * SwipeMenuLayout.OnSwipeItemClickListener. It must still name this interface to be used as
     * this type.
     */
    public interface OnSwipeItemClickListener extends SwipeMenuLayout.OnSwipeItemClickListener {
    }

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The adapter of the list: subclasses bind children in getRealChildView and count them in
     * getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Called for each child row the list shows. convertView may be a recycled row to rebind,
         * or null when a new row must be built.
         */
        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        /**
         * The list uses this value as the child count of a group, so returning 0 leaves an
         * expanded group with no rows.
         */
        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
