/*
 * Builds the rows of a message long-press menu from MsgLongClickMenuItem entries, one text view
 * per item. addMenu appends to the list given to the constructor. An optional text size applies to
 * every row.
 */
package app.im.ui.view;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.MsgLongClickMenuItem;
import im.utils.DensityUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class LongClickMenuAdapter extends BaseAdapter {
    private ArrayList menuItems;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The value -1 means no size was set, so the layout's own text size is kept.
     */
    private int textSize  = -1;

    public LongClickMenuAdapter(Context context, ArrayList<MsgLongClickMenuItem> menuItems) {
        this.menuItems = menuItems;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void addMenu(ArrayList<MsgLongClickMenuItem> menuList) {
        this.menuItems.addAll(menuList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public MsgLongClickMenuItem getItem(int position) {
        return (MsgLongClickMenuItem) menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MsgLongClickMenuItem item = getItem(position);
        // A fresh row is inflated on every call and convertView is not reused. This means margin
        // changes made for the first or last row cannot carry over to other positions.
        convertView = inflater.inflate(ResourceIds2.text_item,null,false);
        TextView textView = convertView.findViewById(ResourceIds.tv_op_item);
        // The first row gets an 8dp top margin and the last row an 8dp bottom margin. A
        // single-item menu gets both, because both checks are independent.
        if (position == 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.setMargins(params.leftMargin, DensityUtils.dip2px(8.0f), params.rightMargin, params.bottomMargin);
        }

        if (position == menuItems.size() -1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, DensityUtils.dip2px(8.0f));
        }

        textView.setText(item.getContent());
        if (textSize != -1) {
            // The int is passed to TextView.setTextSize(float), which reads it as scaled pixels.
            textView.setTextSize(textSize);
        }
        // The item is stored as the row tag so a click handler can read which menu entry was
        // chosen.
        convertView.setTag(item);
        return convertView;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
