/*
 * A RecyclerView adapter that lists usernames with a checkmark, using a boolean array whose
 * indexes line up with the list positions. handleItemClick toggles a position's flag, except for
 * the signed-in user, and then rebinds that row so its icon changes. Each row's tag holds its
 * position so the shared click listener can pass it to handleItemClick. getSelectedCount and
 * getSelectedNameList read the same array.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;

import app.display.DisplayNameHelper;
import app.display.OrgDepartmentManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectableUserAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List items;
    private View.OnClickListener clickListener;
    /**
     * Shared with the caller and changed in place. Positions past its length count as unselected.
     */
    private boolean[] selectedFlags;

    public SelectableUserAdapter(Context context, ArrayList<String> dataItems, boolean[] selectedFlags){
        this.context = context;
        this.items = dataItems;
        this.selectedFlags = selectedFlags;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount () {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType (int pos) {
        // Every real position returns 1. onCreateViewHolder does not look at the type.
        if(pos < items.size()){
            return 1;
        }
        return 2;
    }

    public int getSelectedCount(){
        int count = 0;
        if(selectedFlags == null){
            return count;
        }
        for (boolean selected : selectedFlags){
            count += selected ? 1 : 0;
        }
        return count;
    }

    public ArrayList<String> getSelectedNameList(){
        ArrayList<String> nameList = new ArrayList<>();
        if(selectedFlags == null){
            return nameList;
        }
        // The loop runs over the flags' length, so items must have at least that many entries.
        for(int i = 0; i < selectedFlags.length; i++){
            if(selectedFlags[i]){
                nameList.add((String)items.get(i));
            }
        }
        return nameList;
    }

    public void handleItemClick(int position){
        // The signed-in user's own row is never toggled. The checks before the comparison keep
        // items.get inside the list's bounds.
        if((null != items) && (items.size() > position) && ((String) items.get(position)).equals(AppConfigManager.getInstance().getUsername())){
            // if it's self, then deal with nothing
        }else {
            // set select flagList if not me
            if (selectedFlags != null && selectedFlags.length > position){
                // A position beyond the flags array is not toggled, but the row is still rebound
                // below.
                selectedFlags[position] = !selectedFlags[position];
            }

            // notify data changed
            this.notifyItemChanged(position);
        }
    }

    public boolean isSelected(int position){
        if(selectedFlags == null){
            return false;
        }
        if(selectedFlags.length <= position){
            return false;
        }
        return selectedFlags[position];
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder itemHolder, int position) {

        // get real item view holder
        UserViewHolder holder = (UserViewHolder) itemHolder;

        // get username
        String userName = (String) items.get(position);

        // set nick
        User user = UserManager.getInstance().getUserInfoByName(userName);
        // User info may be missing. The texts are then cleared so a recycled row does not keep the
        // previous user's name and org.
        if(user != null){
            holder.nickView.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user));
            holder.orgView.setText(OrgDepartmentManager.getUserSimpleOrgName(user));
        }else{
            holder.nickView.setText("");
            holder.orgView.setText("");
        }

        // set avatar image
        GlideImageManager.getInstance().displayUserAvatar(userName, holder.avatarView);

        // show select flag
        if(isSelected(position)) {
            holder.selectView.setImageResource(DrawableResources2.ic_user_selected);
        }else{
            holder.selectView.setImageResource(DrawableResources2.ic_user_unselect);
        }

        // show select view
        holder.selectView.setVisibility(View.VISIBLE);

        // set tag and click listener
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(ResourceIds2.simple_user_item, null));
    }

    public void setClickListener(View.OnClickListener itemClick){
        this.clickListener = itemClick;
    }


    public static class UserViewHolder extends RecyclerView.ViewHolder{
        TextView nickView;
        TextView orgView;
        ImageView avatarView;
        ImageView selectView;
        View rootView;
        public UserViewHolder(View itemView){
            super(itemView);
            this.nickView = itemView.findViewById(ResourceIds.tv_nick);
            this.orgView = itemView.findViewById(ResourceIds.tv_org);
            this.avatarView = itemView.findViewById(ResourceIds.iv_avatar);
            this.selectView = itemView.findViewById(ResourceIds.iv_select);
            this.rootView = itemView;
        }
    }
}
