package app.im.ui.view;

import android.content.Context;
import android.view.View;

/**
 * The swipe menu of one list row: the kind of menu the row gets (its view type) and the row's
 * content view, whose height the menu takes.
 */
public class SwipeMenu {

    private View contentView;
    private int viewType;

    /** The context is the one the row's views are made in; the menu keeps none of its own. */
    public SwipeMenu(Context context) {
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
