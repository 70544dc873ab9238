/*
 * A RecyclerView adapter that shows bots as rows with a nickname and an avatar, and always hides
 * each row's alphabet header. The bot list is kept by reference. refreshData refills that same
 * list in place and redraws every row. One click listener, set through setClickListener, is
 * attached to every row, and each row's tag holds its bot so the listener can tell which one was
 * tapped.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.AKBot;
import im.sdk.manager.GlideImageManager;
import im.utils.Log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BotListAdapter extends RecyclerView.Adapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself. refreshData clears and refills it, so the caller's list
     * changes too.
     */
    private List bots;
    private View.OnClickListener clickListener;

    /**
     * channels may be null. getItemCount then reports 0, and the next non-null list passed to
     * refreshData is adopted as is.
     */
    public BotListAdapter(Context context, ArrayList<AKBot> channels){
        this.context = context;
        this.bots = channels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount () {
        return bots == null ? 0 : bots.size();
    }
    /**
     * Linear scan that returns the first index whose sort letters begin with the given char code,
     * or -1 when none match. For example, section 66 matches the first bot whose letters start
     * with 'B'. Every sort-letter string must be non-empty, or charAt(0) throws.
     */
    public int getPositionForSection (int section) {

        for (int i = 0; i < getItemCount(); i++) {
            if (((AKBot) bots.get(i)).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition (int position) {

        // Returns the first sort letter as an int; for "B…" this is 66.
        return ((AKBot) bots.get(position)).getSortLetters().charAt(0);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder itemHolder, int position) {

        BotViewHolder holder = (BotViewHolder) itemHolder;
        AKBot bot = (AKBot) bots.get(position);

        // set nick
        holder.nickView.setText(bot.nick);

        // Custom bots and built-in bots get different fallback images, which displayBot receives
        // along with the avatar key.
        int defaultBotAvatar = !bot.isCustom ? DrawableResources2.ic_default_bot : DrawableResources2.ai_bot_head;

        // set avatar image
        GlideImageManager.getInstance().displayBot(bot.avatarKey, holder.avatarView, defaultBotAvatar);

        // the letter header is always hidden
        int section = getSectionForPosition(position);
        getPositionForSection(section);
        holder.alphabetLayout.setVisibility(View.GONE);

        // set tag and click listener
        holder.rootView.setTag(bot);
        holder.rootView.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        return new BotViewHolder(inflater.inflate(ResourceIds2.simple_bot_item, null));
    }

    public void setClickListener(View.OnClickListener itemClick){
        this.clickListener = itemClick;
    }



    public static class BotViewHolder extends RecyclerView.ViewHolder{
        TextView nickView;
        ImageView avatarView;
        LinearLayout alphabetLayout;
        TextView alphabetView;
        View rootView;
        public BotViewHolder(View itemView){
            super(itemView);
            this.nickView = itemView.findViewById(ResourceIds.tv_nick);
            this.avatarView = itemView.findViewById(ResourceIds.iv_avatar);
            // Sets a default image once, before any bind, so a new row never appears without an
            // avatar.
            avatarView.setImageResource(DrawableResources2.ic_default_bot);
            this.alphabetLayout = itemView.findViewById(ResourceIds.ll_alphabetic);
            this.alphabetView = itemView.findViewById(ResourceIds.tv_alphabetic);
            rootView = itemView;
        }
    }

    /**
     * A null list is logged and ignored, and the current rows stay. Otherwise the new entries are
     * copied into the existing list, and notifyDataSetChanged rebinds every row.
     */
    public void refreshData(ArrayList<AKBot> channels){
        if(channels == null){
            Log.w("BotListAdapter", "channel is null cancel update");
            return;
        }
        if(bots == null){
            this.bots = channels;
        }else{
            this.bots.clear();
            this.bots.addAll(channels);
        }
        this.notifyDataSetChanged();
    }


}
