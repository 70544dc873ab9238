/*
 * Generic list adapter in which a CommonViewHolder, obtained for the fixed layoutId, supplies or
 * reuses each row view. Subclasses implement only convert to fill a holder from its item. The data
 * list can be swapped at any time and may be null, in which case the list shows no rows.
 */
package app.im.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * viewHolderd的基类Adapter
 */

public abstract class BaseViewHolderAdapter extends BaseAdapter {
    protected Context context;
    private LayoutInflater inflater;
    private List datas;
    private final int layoutId;

    public BaseViewHolderAdapter(Context context, List<?> datas, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
        this.layoutId = layoutId;
    }

    private CommonViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return CommonViewHolder.get(context, convertView, parent, layoutId, position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not called for it.
        return this.datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = getViewHolder(position, convertView, parent);
        // The subclass gets the raw item for this position and must bind every view it uses,
        // because recycled rows keep values from earlier items.
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(CommonViewHolder viewHolder, Object obj);

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must notify before the
     * change shows.
     */
    public void setmDatas(List<?> mDatas) {
        this.datas = mDatas;
    }
}
