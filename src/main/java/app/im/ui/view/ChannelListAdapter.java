/*
 * Shows channels in a RecyclerView, one row per AKChannel, with its nick, an avatar loaded through
 * GlideImageManager, and the channel stored as the row's tag for the shared click listener. The
 * list reference is kept as given and may be null, which counts as empty. refreshData swaps in new
 * contents and rebinds every row. The section helpers map the first sort letter of a channel to a
 * list position and back.
 */
package app.im.ui.view;

import app.im.R;
import ak.im.module.AKChannel;
import im.sdk.manager.GlideImageManager;
import im.utils.Log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter {

    private List channels;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    /**
     * Keeps the caller's list itself, not a copy, so a later refreshData that clears and refills
     * it also changes the caller's list.
     */
    public ChannelListAdapter(Context c, ArrayList<AKChannel> lstChannels) {
        context = c;
        channels = lstChannels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    /**
     * Linear scan for the first channel whose sort letters start with the character whose code
     * equals section, e.g. section 66 ('B') returns the first 'B' channel; returns -1 when none
     * match. An empty sort-letter string throws from charAt.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            AKChannel channel = (AKChannel) channels.get(i);
            String nameInitials = channel.getSortLetters();
            char firstChar = nameInitials.charAt(0);

            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the first sort letter as its char code; position is not range-checked.
     */
    public int getSectionForPosition(int position) {
        AKChannel channel = (AKChannel) channels.get(position);
        return channel.getSortLetters().charAt(0);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView nickView;
        ImageView avatarView;
        TextView alphabeticView;
        LinearLayout alphabeticLayout;
        View itemView;
        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nickView = itemView.findViewById(R.id.tv_nick);
            this.avatarView = itemView.findViewById(R.id.iv_avatar);
            // Puts a default channel image in place before any avatar load runs for the row.
            this.avatarView.setImageResource(R.drawable.ic_default_channel);
            this.alphabeticLayout =itemView.findViewById(R.id.ll_alphabetic);
            this.alphabeticView =itemView.findViewById(R.id.tv_alphabetic);
            this.itemView=itemView;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ChannelViewHolder minViewHolder = (ChannelViewHolder)viewHolder;
        AKChannel channel=(AKChannel)channels.get(position);
        minViewHolder.nickView.setText(channel.nick);
        GlideImageManager.getInstance().displayChannel(channel.avatarKey,minViewHolder.avatarView);
        // Lets the click listener get the channel back from the clicked view.
        minViewHolder.itemView.setTag(channel);
        minViewHolder.itemView.setOnClickListener(this.clickListener);
        int section = getSectionForPosition(position);
        getPositionForSection(section);
        // the alphabetic header is always hidden
        minViewHolder.alphabeticLayout.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        ChannelViewHolder mViewHolder = new ChannelViewHolder(inflater.inflate(R.layout.simple_user_item, viewGroup, false));
        return mViewHolder;
    }

    public void refreshData(ArrayList<AKChannel> newChannels){
        if(newChannels==null){
            Log.w("ChannelListAdapter","channel is null cancel update");
            return;
        }

        // A null list is replaced by newChannels itself. If the adapter already holds newChannels,
        // the list is kept as is and only the views are refreshed.
        if(channels==null) channels=newChannels;
        else if(channels!=newChannels){
            // The existing list object is reused, so every holder of that reference sees the new
            // contents.
            channels.clear();
            channels.addAll(newChannels);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect for rows bound after the call, since onBindViewHolder attaches the listener at
     * bind time.
     */
    public  void setClickListener(View.OnClickListener l){
        clickListener = l;
    }

}
