/*
 * Fills a grid of member avatars for a group, where each element is either a GroupUser or a String
 * key, with the key "invite_member" drawing an invite button. getView shows a GroupUser's avatar
 * and display name, using the "me" string for the signed-in user, and shows a role identification
 * icon and label only when the user's role is found and has identification turned on. Each avatar
 * view carries its element under a fixed tag key, and the public click and long-click listeners
 * are attached to the avatar views during binding. refreshList swaps in a new element list and
 * redraws.
 */
package app.im.ui.view;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.Role;
import ak.im.module.User;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.RoleManager;
import im.utils.Log;
import im.utils.StringUtils;

import app.im.AppContextHolder;
import app.im.StringResources;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.display.DisplayNameHelper;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupElementAdapter extends BaseAdapter
{
    private String TAG = "GroupElementAdapter";
    /**
     * Holds GroupUser objects and String keys together, which is why it is a raw list and getView
     * tests each element's type.
     */
    private ArrayList elements;
    private Group     group;

    /**
     * Public and read during each bind, so a listener assigned later only reaches views bound
     * after that point.
     */
    public View.OnClickListener     clickListener;
    public View.OnLongClickListener longClickListener;

    /**
     * The list is stored as given; a null list is tolerated because getCount and getItem both
     * check for null.
     */
    public GroupElementAdapter(ArrayList<Object> list, Group group)
    {
        this.elements = list;
        this.group = group;
    }

    public int getCount()
    {
        if (elements == null) return 0;
        return elements.size();
    }

    @Override
    public Object getItem(int i)
    {
        return elements == null ? null : elements.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // getItem yields null when there is no list, and the recycled or null view is then
        // returned unchanged.
        Object object = getItem(i);
        if (object == null)
        {
            Log.w(TAG, "item is null return");
            return view;
        }
        ElementViewHolder elementViewHolder;
        // A new row is inflated and its holder stored in the tag only when there is no view to
        // reuse; otherwise the holder comes back from the tag.
        if (view == null)
        {
            view = LayoutInflater.from(AppContextHolder.get()).inflate(ResourceIds2.circle_avatar_layout, viewGroup, false);
            elementViewHolder = new ElementViewHolder();
            elementViewHolder.avatarView = (ImageView) view.findViewById(ResourceIds.group_element_avatar_img);
            elementViewHolder.nicknameView = (TextView) view.findViewById(ResourceIds.group_element_nickname);
            //识别图标
            elementViewHolder.identificationIcon = view.findViewById(ResourceIds.identification_icon);
            elementViewHolder.identificationText = view.findViewById(ResourceIds.identification_txt);
            view.setTag(elementViewHolder);
        } else
        {
            elementViewHolder = (ElementViewHolder) view.getTag();
        }
        if (object instanceof GroupUser)
        {
            GroupUser groupUser = (GroupUser) object;
            User user = groupUser.getUser();
            // A member without a User returns early, leaving the view's name, avatar and icons as
            // an earlier bind left them.
            if (user == null)
            {
                Log.w(TAG, "some err happened,user is null");
                return view;
            }
            GlideImageManager.getInstance().displayUserAvatar(user, elementViewHolder.avatarView);

            // Compares JIDs, so the signed-in user's own entry reads as the "me" string instead of
            // the group display name.
            if (UserManager.getInstance().getUserMe().getJID().equals(user.getJID()))
            {
                elementViewHolder.nicknameView.setText(StringUtils.getStrByResId(StringResources.me));
            } else
            {
                elementViewHolder.nicknameView.setText(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(groupUser, group));
            }

            // The same fixed key is used for the invite entry below, so whatever reads this tag
            // gets either a GroupUser or the String key.
            elementViewHolder.avatarView.setTag(-835572091, groupUser);

            // The long-click listener is attached only to member avatars, never to the invite
            // entry.
            if (longClickListener != null)
            {
                elementViewHolder.avatarView.setOnLongClickListener(longClickListener);
            }
            //如果role id不为空，加载识别图标
            if(!TextUtils.isEmpty(user.getUser_role_id())){
                // The role is looked up by id; identification is shown only when that id is
                // non-empty, the role is found, and identification is open for it.
                Role role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
                if(null != role){
                    if(RoleManager.getInstance().isOpenIdentification(role)){
                        GlideImageManager.getInstance().displayUserIdentification(role,elementViewHolder.identificationIcon);
                        elementViewHolder.identificationText.setText(TextUtils.isEmpty(role.getHead_shot_name())?"":role.getHead_shot_name());
                        elementViewHolder.identificationText.setVisibility(View.VISIBLE);
                        elementViewHolder.identificationIcon.setVisibility(View.VISIBLE);
                    }else{
                        // Each branch that does not show identification hides both views, because
                        // a recycled row may still show them from another member.
                        elementViewHolder.identificationText.setVisibility(View.GONE);
                        elementViewHolder.identificationIcon.setVisibility(View.GONE);
                    }
                }else{
                    elementViewHolder.identificationText.setVisibility(View.GONE);
                    elementViewHolder.identificationIcon.setVisibility(View.GONE);
                }
            }else{
                elementViewHolder.identificationText.setVisibility(View.GONE);
                elementViewHolder.identificationIcon.setVisibility(View.GONE);
            }

        } else if (object instanceof String)
        {
            // Only "invite_member" gets the invite drawable and an empty name; any other String
            // key still has its identification views hidden below.
            String key = (String) object;
            if ("invite_member".equals(key))
            {
                GlideImageManager.getInstance().loadImageFromResource(elementViewHolder.avatarView, DrawableResources2.invite_group_member);
                elementViewHolder.nicknameView.setText(null);
                elementViewHolder.avatarView.setTag(-835572091, object);
                view.setTag(elementViewHolder);
            }
            // Runs for every String key, since those entries never have a role.
            elementViewHolder.identificationText.setVisibility(View.GONE);
            elementViewHolder.identificationIcon.setVisibility(View.GONE);
        }

        if (clickListener != null)
        {
            elementViewHolder.avatarView.setOnClickListener(clickListener);
        }
        return view;
    }

    /**
     * Once the new list is stored, notifyDataSetChanged makes the grid ask getCount and getView
     * again.
     */
    public void refreshList(ArrayList<Object> list)
    {
        if (list == null)
        {
            elements = new ArrayList();
        }
        this.elements = list;
        notifyDataSetChanged();
    }


    /**
     * Holds the four views found once at inflation, so rebinding a reused row skips the
     * findViewById lookups.
     */
    private class ElementViewHolder
    {
        private ImageView avatarView;
        private TextView  nicknameView;
        private ImageView identificationIcon;
        private TextView  identificationText;
    }

}
