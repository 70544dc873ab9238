/*
 * A list adapter for a mixed list of User, AKBot and Group items. getView reuses row holders,
 * hides the optional views, then fills the row for the item's type. User and bot rows show a
 * letter header when their sort letters differ from the previous item's, and the first position of
 * each letter is recorded in letterIndexMap under a lowercased key, which getMap exposes. Group
 * rows show the avatar, the name and, if the app config allows, the member count.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.AKBot;
import ak.im.module.Group;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

public class NewContactListAdapter extends BaseAdapter{

    private int selectedIndex = 0;
    private Context context;
    private List list;
    /**
     * Maps a lowercased header letter to the position of its first row. Entries are added only as
     * header rows are bound and are never removed, so letters whose first row has not been drawn
     * yet are missing.
     */
    private HashMap letterIndexMap = new HashMap();
    private View.OnClickListener clickListener;

    public NewContactListAdapter(Context context, List<?> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount () {
        // The list passed in must not be null.
        return list.size();
    }

    @Override
    public Object getItem (int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    public List<?> getList(){
        return this.list;
    }

    public HashMap<String,Integer> getMap(){
        return letterIndexMap;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        ContactViewHolder holder;

        Object item = this.list.get(position);
        View view;

        if(convertView == null){
            holder = new ContactViewHolder();
            view = LayoutInflater.from(context).inflate(ResourceIds2.new_contact_fragment_item, null);
            holder.sizeView = view.findViewById(ResourceIds.size);
            holder.avatarView = view.findViewById(ResourceIds.head_img);
            holder.iconView = view.findViewById(ResourceIds.icon);
            holder.nameView = view.findViewById(ResourceIds.name);
            holder.catalogView = view.findViewById(ResourceIds.catalog);
            holder.rootView = view.findViewById(ResourceIds.root);
            holder.statusView = view.findViewById(ResourceIds.txt_user_online_status);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ContactViewHolder) convertView.getTag();
        }

        // The item is the row's tag so the shared click listener can read which entry was tapped.
        holder.rootView.setTag(item);

        User user = null;
        AKBot bot = null;
        Group group = null;

        if(item instanceof User) {
            user = (User) item;
        }else if(item instanceof AKBot){
            bot = (AKBot) item;
        }else {
            group = (Group) item;
        }

        // Recycled rows may still show views left visible for a different item type, so these
        // start hidden each time.
        holder.catalogView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        holder.sizeView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);

        boolean needPutIntoMap = false;

        if(user != null){
            holder.catalogView.setText(user.getSortLetters());

            // 1 when this item starts a new letter group
            int section = position != 0 ? (position > 0 ? (user.getSortLetters().equals(sortLettersAt(position-1)) ? 0 : 1 ) : 0 ) : 1;

            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (0 != section) {
                needPutIntoMap = true;
            }
            holder.catalogView.setVisibility(section != 0 ? View.VISIBLE : View.GONE);

            refreshSingleItem(holder, user);

        }else if(bot != null){
            holder.catalogView.setText(bot.getSortLetters());

            // 1 when this item starts a new letter group
            int section = position != 0 ? (position > 0 ? (bot.getSortLetters().equals(sortLettersAt(position-1)) ? 0 : 1 ) : 0 ) : 1;

            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (0 != section) {
                needPutIntoMap = true;
            }
            holder.catalogView.setVisibility(section != 0 ? View.VISIBLE : View.GONE);

            int defaultBotAvatar = !bot.isCustom ? DrawableResources2.ic_default_bot : DrawableResources2.ai_bot_head;

            GlideImageManager.getInstance().displayBot(bot.avatarKey, holder.avatarView, defaultBotAvatar);
            holder.nameView.setText(bot.nick);
        }else if(group != null){
            // The icon and the member count are shown or hidden together, by the same config flag.
            holder.iconView.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
            holder.sizeView.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
            holder.sizeView.setText(String.valueOf(group.getMemberMap().size()));
            GlideImageManager.getInstance().displayGroupAvatar(group, holder.avatarView);
            holder.nameView.setText(group.getNickName());
        }

        if(needPutIntoMap){
            // The key is the header text lowercased, so a "B" header stores "b" with this
            // position. needPutIntoMap stays false for group rows.
            letterIndexMap.put(holder.catalogView.getText().toString().toLowerCase(), position);
        }

        holder.rootView.setOnClickListener(clickListener);

        return view;
    }

    /**
     * Fills the avatar, the name (falling back to getName when the display name is null) and the
     * last-seen status. A first value above 0 shows the status text, green when it is 1 and gray
     * for other positive values. A null or non-positive value hides it. The returned Pair itself
     * must not be null.
     */
    public void refreshSingleItem(ContactViewHolder holder, User user){
        GlideImageManager.getInstance().displayUserAvatar(user, holder.avatarView);
        String displayNameWithoutOrgAndGroup = user.getDisplayNameWithoutOrgAndGroup();
        String displayName = displayNameWithoutOrgAndGroup == null? user.getName(): displayNameWithoutOrgAndGroup;
        holder.nameView.setText(displayName);

        Pair<Integer, String> statusData = UserManager.getInstance().getUserLastSeenStatus(user);
        if(statusData.getFirst() != null && statusData.getFirst() > 0){
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(ContextCompat.getColor(context, statusData.getFirst() == 1 ? ColorRes2.main_green : ColorRes2.bonchat_txt_gray));
            holder.statusView.setText(statusData.getSecond());
        }else{
            holder.statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a Group, which counts as a letter change for the item after it.
     */
    private Object sortLettersAt(int index){
        Object prev = list.get(index);
        if(prev instanceof User) return ((User) prev).getSortLetters();
        if(prev instanceof AKBot) return ((AKBot) prev).getSortLetters();
        return null;
    }

    public void setItemClick(View.OnClickListener itemClick){
        this.clickListener = itemClick;
    }

    public static class ContactViewHolder{
        public TextView nameView;
        public ImageView avatarView;
        public TextView sizeView;
        public ImageView iconView;
        public TextView catalogView;
        public View rootView;
        public TextView statusView;
    }
}
