/*
 * Lists public groups, with one row per Group showing avatar, nickname, owner, member count,
 * security icon and id. The row also marks whether the signed-in user already belongs to the
 * group. getView uses the usual holder pattern but keeps the current group, row view and holder in
 * instance fields that every call overwrites. Each row also carries its Group under a keyed tag
 * separate from the holder tag.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResources;
import ak.im.module.Group;
import ak.im.module.User;
import app.display.DisplayNameHelper;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.utils.ResourceUtils;
import codec.StringHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PublicGroupAdapter extends BaseAdapter {
    private Group currentGroup;
    private List groups;
    private LayoutInflater inflater;
    private Context context;
    /**
     * These are rewritten on every getView call, so they only describe the row bound most
     * recently.
     */
    View convertView = null;
    GroupViewHolder holder = null;
    /**
     * Its hashCode is used as the key for the tag that carries each row's Group.
     */
    public static String VIEW_TAG_KEY = "view_tag_key";
    public PublicGroupAdapter(Context context, List<Group> groups) {
        this.groups = groups;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Group getItem(int position) {
        return (Group) groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentGroup = getItem(position);
        // A recycled row already holds a GroupViewHolder in its plain tag, so the lookups are done
        // only when a row is first inflated.
        if(convertView == null) {
            this.convertView = inflater.inflate(ResourceIds2.item_public_group_, null);
            holder = new GroupViewHolder();
            holder.avatarView = this.convertView.findViewById(ResourceIds.public_group_avatar);
            holder.nicknameText = this.convertView.findViewById(ResourceIds.public_group_nickname_txt);
            holder.memberText = this.convertView.findViewById(ResourceIds.public_group_ismember_txt);
            holder.ownerText = this.convertView.findViewById(ResourceIds.public_group_owner_name);
            holder.memberCountText = this.convertView.findViewById(ResourceIds.public_group_total_num);
            holder.securityIcon = this.convertView.findViewById(ResourceIds.public_group_security_img);
            holder.asimIdText = this.convertView.findViewById(ResourceIds.public_group_asimid);
            holder.asimIdLayout = this.convertView.findViewById(ResourceIds.asim_id_layout);
            this.convertView.setTag(holder);
        } else {
            this.convertView = convertView;
            holder = (GroupViewHolder) convertView.getTag();
        }

        GlideImageManager.getInstance().displayGroupAvatar(currentGroup, holder.avatarView);
        //是否已经加入群功能
        if (GroupManager.getInstance().isMemberInGroupByName(AppConfigManager.getInstance().getUsername(), currentGroup.getName())) {
            holder.memberText.setVisibility(View.VISIBLE);
            holder.memberText.setText(ResourceUtils.getString(context, StringResources.public_group_ismember));
        } else {
            // The text is cleared as well as hidden, so a recycled row cannot show a stale label
            // if it is made visible later.
            holder.memberText.setVisibility(View.GONE);
            holder.memberText.setText(StringHelper.getEmptyString());
        }
        if (currentGroup.getNickName() != null) {
            String gnName = currentGroup.getNickName();
            holder.nicknameText.setText(gnName);
        } else {
            holder.nicknameText.setText(StringHelper.getEmptyString());
        }
        //群主
        User groupOwner = currentGroup.getmOwner();
        if (groupOwner != null) {
            CharSequence ownerName = DisplayNameHelper.getUserDisplayNameWithOrg(groupOwner);
            holder.ownerText.setText(ownerName);
        } else {
            holder.ownerText.setText(StringHelper.getEmptyString());
        }
        //群成员个数
        holder.memberCountText.setText(ResourceUtils.getString(context, StringResources.left_bracket_x_people_right_bracket, currentGroup.getMemberCount()));


        if (currentGroup.isSecurity()) {
            holder.securityIcon.setVisibility(View.VISIBLE);
            holder.securityIcon.setImageResource(DrawableResources2.skey_gray);
        } else {
            // INVISIBLE keeps the icon's space, so rows line up whether or not the group is
            // secure.
            holder.securityIcon.setVisibility(View.INVISIBLE);
        }
        // The id row is shown only for a non-empty id. Otherwise its whole layout is removed and
        // its text cleared.
        if (!TextUtils.isEmpty(currentGroup.getAkeyId())) {
            holder.asimIdLayout.setVisibility(View.VISIBLE);
            holder.asimIdText.setText(currentGroup.getAkeyId());
        } else {
            holder.asimIdText.setText(StringHelper.getEmptyString());
            holder.asimIdLayout.setVisibility(View.GONE);
        }
        // This keyed tag does not replace the holder stored in the plain tag, so both stay on the
        // row.
        this.convertView.setTag(VIEW_TAG_KEY.hashCode(), currentGroup);
        return this.convertView;
    }
    class GroupViewHolder{
        ImageView avatarView;
        TextView nicknameText,memberText;
        TextView ownerText,memberCountText;
        ImageView securityIcon;
        TextView asimIdText;
        View asimIdLayout;
    }
}
