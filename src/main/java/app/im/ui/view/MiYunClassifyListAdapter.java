/*
 * Adapter that feeds a list of classify items into a ListView. setData copies the caller's items
 * into an internal list, and getView binds each item's title and count into a recycled row. Every
 * row's container gets the same click and long-click listeners, and the bound item is stored as
 * the title view's tag so a handler can find which item the row shows.
 */
package app.im.ui.view;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AsimMiYunClassifyItem;
import im.utils.ResourceUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MiYunClassifyListAdapter extends BaseAdapter {
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private LayoutInflater inflater;
    /**
     * Raw list that getView casts entry by entry to AsimMiYunClassifyItem; setData only ever adds
     * that type.
     */
    private List items = new ArrayList();

    public MiYunClassifyListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID names a different item after setData reorders
        // or replaces the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassifyViewHolder holder;
        AsimMiYunClassifyItem item = (AsimMiYunClassifyItem)getItem(position);
        // A row is inflated only when no recycled view is offered, and the holder kept in its tag
        // saves repeated findViewById lookups on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds2.miyun_classify_item, parent,
                    false);
            holder = new ClassifyViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(ResourceIds.miyun_classify_item_view);
            holder.titleView = (TextView) convertView.findViewById(ResourceIds.miyun_classify_item_title);
            holder.countView = (TextView) convertView.findViewById(ResourceIds.miyun_classify_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ClassifyViewHolder) convertView.getTag();
        }
        // Set on every bind, because a recycled row still carries the tag of the item it showed
        // before.
        holder.titleView.setTag(item);
        // Directory IDs 0 and 1 get fixed localized labels, and any other ID shows the item's own
        // name; for example, ID 5 named "Work" shows "Work".
        if(item.getDirectoryId() == 0){
            holder.titleView.setText(ResourceUtils.getString(holder.titleView.getContext(), StringResourceIds.miyun_classify_default));
        }else if(item.getDirectoryId() == 1){
            holder.titleView.setText(ResourceUtils.getString(holder.titleView.getContext(), StringResourceIds.miyun_classify_collection));
        }else{
            holder.titleView.setText(item.getName());
        }
        holder.titleView.setSingleLine();
        holder.titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // The count goes in as the argument of a bracketed-number string resource rather than
        // being concatenated.
        holder.countView.setText(ResourceUtils.getString(holder.countView.getContext(), StringResourceIds.left_bracket_number_right_bracket, item.getCount()));
        // Listeners are read at bind time, so one set after rows are bound reaches them only when
        // they are bound again.
        holder.layout.setOnClickListener(clickListener);
        holder.layout.setOnLongClickListener(longClickListener);
        return convertView;

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Clears and then copies, so later changes to the caller's list do not show here; it does not
     * notify the view, so callers must call notifyDataSetChanged to redraw.
     */
    public void setData(ArrayList<AsimMiYunClassifyItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    private class ClassifyViewHolder {
        LinearLayout layout;
        TextView titleView;
        TextView countView;
    }
}
