/*
 * Builds the vote-type choices for a RecyclerView: positions 1 to voteCount-1 for single or
 * limited choices, plus a final no-limit entry, each with a checkbox image. The listener set
 * through setmClick receives the tapped row's VoteItem as the view tag, and selectOneItem moves
 * the selection flag.
 */
package app.im.ui.view;

import app.im.DrawableResources;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResources;
import im.utils.StringUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class VoteTypeAdapter extends RecyclerView.Adapter<VoteTypeAdapter.VoteHolder> {
    private Context context;
    private int voteCount;
    private LayoutInflater inflater;
    private ArrayList<VoteItem> items;
    private View.OnClickListener clickListener;
    private int selectedPosition;

    public VoteTypeAdapter(Context context, int voteCount, int selectedPos) {
        this.context = context;
        // -1 is treated as 2, which yields only the single and no-limit entries; a count below -1
        // reaches the ArrayList constructor in initItems and throws IllegalArgumentException.
        if (voteCount == -1) {
            this.voteCount = 2;
        } else {
            this.voteCount = voteCount;
        }
        selectedPosition = selectedPos;
        initItems();
    }

    private void initItems() {
        items = new ArrayList<>(voteCount);
        // For voteCount 4 and selectedPos 2, the loop gives single, multi 2 and multi 3, with
        // multi 2 checked, before the last entry is added.
        for (int i = 0; i < voteCount - 1; i++) {
            VoteItem item = new VoteItem();
            item.position = i + 1;
            item.selected = ((selectedPosition - 1) == i);
            item.description = getDescriptionByVoteType(item.position, voteCount);
            items.add(item);
        }
        //for `不限`

        if (voteCount >= 2) {
            VoteItem item = new VoteItem();
            item.position = voteCount;
            item.description = getDescriptionByVoteType(item.position, voteCount);
            items.add(item);
        }

        inflater = LayoutInflater.from(context);
    }

    public static String getDescriptionByVoteType(int item, int voteNormal) {
        String next;
        if (item == 1) {
            next = StringUtils.getStrByResId(StringResources.vote_type_single);
        } else if (item == (voteNormal)) {
            next = StringUtils.getStrByResId(StringResources.vote_type_multi_no_limit);
        } else {
            next = String.format(StringUtils.getStrByResId(StringResources.vote_type_multi_x), item);
        }
        return next;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public VoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VoteHolder holder = new VoteHolder(inflater.inflate(LayoutResources.vote_type_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(VoteHolder holder, int position) {
        VoteItem item = items.get(position);
        // index records the adapter position at bind time, so the click listener can read it from
        // the tag.
        item.index = position;
        holder.descriptionText.setText(item.description);
        if (item.selected) {
            holder.checkbox.setImageResource(DrawableResources.content_checkbox_focused);
        } else {
            holder.checkbox.setImageResource(DrawableResources.content_checkbox_empty);
        }
        holder.itemView.setTag(item);
        // The listener is attached on every bind, so rows bound before setmClick is called get no
        // listener until they are bound again.
        holder.itemView.setOnClickListener(clickListener);
    }

    /**
     * Takes a zero-based list index, not the item position, and clears all other items. It does
     * not notify the adapter, so the caller must refresh the list for the checkboxes to change.
     */
    public void selectOneItem(int position) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            items.get(i).selected = (i == position);
        }
    }

    public void setmClick(View.OnClickListener mClick) {
        this.clickListener = mClick;

    }

    public static class VoteHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        ImageView checkbox;
        View itemView;

        public VoteHolder(View itemView) {
            super(itemView);
            descriptionText = (TextView) itemView.findViewById(ResourceIds.tv_vote_type_des);
            checkbox = (ImageView) itemView.findViewById(ResourceIds.iv_vote_type_select);
            // Every row hides the ticket-count view from the shared layout.
            itemView.findViewById(ResourceIds.tv_vote_x_ticket)
                    .setVisibility(View.GONE);
            this.itemView = itemView;
        }
    }

    public static class VoteItem {
        public int position;
        public int index;
        public String description;
        public boolean selected;
    }
}
