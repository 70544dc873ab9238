/*
 * Wraps a BeanListAdapter so that each of its rows sits inside a swipeable item with a menu behind
 * it. Counts, items, ids, enabled state and data-set observers all pass straight through to the
 * wrapped adapter, so change notifications on it reach the list. getView asks the wrapped adapter
 * for the content view, then builds or reuses a SwipeItemView whose menu type depends on the row's
 * bean: type 0 for the assistant account or the current user, and type 1 for everyone else. The
 * parent must be a SwipeMenuListView, because its interpolators are read and it is passed to each
 * SwipeMenuLayout.
 */
package app.im.ui.view;

import ak.im.module.ChatHisBean;
import ak.im.module.Group;
import ak.im.module.User;

import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Perforam binding views from a listadapter.
 * Then wrap the content view with a SwipeMenuLayout and the SwipeMenu
 */
public class SwipeMenuWrapperAdapter extends BaseAdapter implements SwipeMenuLayout.OnSwipeItemClickListener {
    private ListAdapter adapter;
    private Context context;
    /**
     * Taken from the wrapped adapter at construction and indexed by position in getView, while
     * getCount comes from the wrapped adapter, so the two have to stay the same size.
     */
    private List beans;
    /**
     * Name for the row being bound. It is set on each getView call and decides the menu type.
     */
    private String currentName;
    private Object currentItem = null;

    public SwipeMenuWrapperAdapter(Context context, BeanListAdapter adapter) {
        this.adapter = adapter;
        this.context = context;
        beans = adapter.getBeans();
    }


    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SwipeItemView itemView;

        // Example: a User or Group bean gives its name, and a ChatHisBean gives its getWith value.
        // A bean of any other type leaves currentName and the menu type as the previous call set
        // them.
        Object bean = beans.get(position);
        currentItem = bean;

        if (bean instanceof User) {
            currentName = ((User) bean).getName();
        } else if (bean instanceof Group) {
            currentName = ((Group) bean).getName();
        } else if (bean instanceof ChatHisBean) {
            currentName = ((ChatHisBean) bean).getWith();
        }
        // For a new row, the wrapped adapter inflates the content with no view to reuse, and a
        // fresh menu and SwipeMenuLayout are built around it. Casting the parent throws
        // ClassCastException outside a SwipeMenuListView.
        if (convertView == null) {
            View contentView = adapter.getView(position, convertView, parent);
            SwipeMenu menu = new SwipeMenu(context);
            if (AkeyChatUtils.isAKeyAssistant(currentName) || UserManager.getInstance().isUserMebyJID(currentName))
                menu.setViewType(0);
           else {
                menu.setViewType(1);
            }

            menu.setContentView(contentView);
            createMenu(menu);
            SwipeMenuLayout menuLayout = new SwipeMenuLayout(menu,
                    (SwipeMenuListView) parent);
            menuLayout.setOnSwipeItemClickListener(this);
            itemView = new SwipeItemView(contentView, menuLayout,
                    ((SwipeMenuListView) parent).getCloseInterpolator(),
                    ((SwipeMenuListView) parent).getOpenInterpolator());
            itemView.setPosition(position);
        } else {
            itemView = (SwipeItemView) convertView;
            // On reuse, the old content view goes back to the wrapped adapter to be rebound. The
            // menu layout is rebuilt only when the needed type differs from the one the row
            // already holds.
            View contentView = adapter.getView(position, itemView.getContentView(), parent);
            if (AkeyChatUtils.isAKeyAssistant(currentName) || UserManager.getInstance().isUserMebyJID(currentName)) {
                if (itemView.getMenuView().getmMenu().getViewType() != 0) {
                    SwipeMenu menu = new SwipeMenu(context);
                    menu.setViewType(0);
                    menu.setContentView(contentView);
                    createMenu(menu);
                    SwipeMenuLayout menuLayout = new SwipeMenuLayout(menu,
                            (SwipeMenuListView) parent);
                    menuLayout.setOnSwipeItemClickListener(this);
                    itemView.setMenuView(menuLayout);
                }
            } else {
                if (itemView.getMenuView().getmMenu().getViewType() != 1) {
                    SwipeMenu menu = new SwipeMenu(context);
                    menu.setViewType(1);
                    menu.setContentView(contentView);
                    createMenu(menu);
                    SwipeMenuLayout menuLayout = new SwipeMenuLayout(menu,
                            (SwipeMenuListView) parent);
                    menuLayout.setOnSwipeItemClickListener(this);
                    itemView.setMenuView(menuLayout);
                }
            }
            // Closing the menu keeps a recycled row from showing a menu that was left open at
            // another position.
            itemView.closeMenu();
            itemView.setPosition(position);
        }
        // 被包装的适配器可按位置决定是否允许滑动
        if (adapter instanceof SwipEnableAdapter) {
            boolean swipEnable = ((SwipEnableAdapter) adapter).getSwipEnableByPosition(position);
            itemView.setSwipEnable(swipEnable);
        }
        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }


    /**
     * Called on each newly built menu before it is wrapped in a SwipeMenuLayout. It does nothing
     * in this class.
     */
    public void createMenu(SwipeMenu menu) {
    }

    /**
     * Receives item clicks from every menu layout this adapter builds. It does nothing in this
     * class.
     */
    @Override
    public void onItemClick(SwipeMenuLayout view, SwipeMenu menu, int index) {
    }

    public void setOnSwipeItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
    }
}
