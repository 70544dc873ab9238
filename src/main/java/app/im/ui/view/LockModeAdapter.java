/*
 * Lists lock-mode options, each LockModeItem pairing a type with its label, as plain recycled
 * rows. Text color depends on position and on the app's dark-mode flag. In a list longer than two,
 * the second-to-last row is red; other rows are gray in light mode, while dark mode gives them
 * white text and a dark clickable background.
 */
package app.im.ui.view;

import ak.application.AKApplication;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.List;

public class LockModeAdapter extends BaseAdapter {

    private List<LockModeItem> items;
    private Context context;
    private static class LockModeViewHolder {
        TextView textView;
    }

    /**
     * The list parameter is kept by reference as the items.
     */
    public LockModeAdapter(List<LockModeItem> location, Context context){
        this.items = location;
        this.context = context;
    }



    @Override
    public int getCount() {
        return items == null?0:items.size();
    }

    @Override
    public LockModeItem getItem(int i) {
        // A null list yields null, but getCount is then 0, so getView never reads it.
        return items == null? null:items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LockModeViewHolder holder;
        LockModeItem item = getItem(i);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(ResourceIds2.lock_mode_item, null);
            holder = new LockModeViewHolder();
            holder.textView = (TextView) view.findViewById(ResourceIds.lock_mode_item_text);
            view.setTag(holder);
        } else {
            holder = (LockModeViewHolder) view.getTag();
        }
        holder.textView.setText(item.text);

        // Dark styling is applied first; the red branch below can still override the text color.
        if (AKApplication.isDarkModel()){
            holder.textView.setBackground(AppCompatResources.getDrawable(context, DrawableResources2.clickable_background_fit_dark));
            holder.textView.setTextColor(ContextCompat.getColor(context, ColorRes2.white));
        }

        // The red text applies only when there are more than two items. For example, with 4 items,
        // index 2 is red and the rest are gray, or white in dark mode.
        if(getCount() > 2 && i == getCount() - 2) {// second-to-last item gets red text
            // Context.getColor exists only from API 23 (M); older devices go through
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textView.setTextColor(context.getColor(ColorRes2.akc_color_button_red));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(ColorRes2.akc_color_button_red));
            }
        } else if (!AKApplication.isDarkModel()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textView.setTextColor(context.getColor(ColorRes2.gray));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(ColorRes2.gray));
            }
        }

        return view;
    }

    /**
     * type is compared with the MODE_ values below; the constructor accepts any int.
     */
    public static class LockModeItem {
        public int type;
        public String text;
        public static int MODE_SET = 1;
        public static int MODE_VERIFY = 2;
        public static int MODE_CHANGE = 3;
        public static int MODE_CLOSE  = 4;
        public LockModeItem(int type, String text) {
            this.text = text;
            this.type = type;
        }
    }
}
