/*
 * Feeds an ExpandableListView: group headers come from groupNames, and under each header sit the
 * Group entries of childLists at the same index. The two lists are parallel, so childLists needs
 * an entry for every group position. Header and child views are recycled through holders stored in
 * view tags. Headers show the title and an arrow for the expansion state; children show the
 * group's avatar and nickname and, when configured, its member count.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.Group;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupListAdapter extends BaseExpandableListAdapter {
    /**
     * Both lists are kept by reference, so caller changes appear after notifyDataSetChanged.
     */
    private ArrayList groupNames;

    private ArrayList childLists;

    private Context context;

    private LayoutInflater inflater;

    public GroupListAdapter(Context context, ArrayList<String> groupNames,
                            ArrayList<ArrayList<Group>> childLists) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupNames = groupNames;
        this.childLists = childLists;
    }


    @Override
    public int getGroupCount() {
        return this.groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Indexes childLists by group position, so a missing child list throws
        // IndexOutOfBoundsException.
        return ((ArrayList) this.childLists.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return (String) groupNames.get(groupPosition);
    }

    @Override
    public Group getChild(int groupPosition, int childPosition) {
        return (Group) ((ArrayList) this.childLists.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids above are bare positions, and child ids repeat across groups, so they are reported as
     * unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 组视图
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHeaderHolder headerHolder = null;
        View v = convertView;
        String name = getGroup(groupPosition);

        if (v == null) {
            headerHolder = new GroupHeaderHolder();
            v = inflater.inflate(ResourceIds2.new_group_head_layout, null);
            headerHolder.title = (TextView) v.findViewById(ResourceIds.Join_size);
            headerHolder.icon = (ImageView) v.findViewById(ResourceIds.join_img);
            v.setTag(headerHolder);
        } else {
            // A recycled header already holds its holder from first inflation.
            headerHolder = (GroupHeaderHolder) v.getTag();
        }
        headerHolder.title.setText(name);
        // Set on every call because a recycled header may show the other arrow; down means
        // expanded, right means collapsed.
        headerHolder.icon
                .setImageResource(isExpanded ? DrawableResources2.down_sv_black
                        : DrawableResources2.right_sv_black);
        return v;
    }

    /**
     * 孩子视图
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Group entity = getChild(groupPosition, childPosition);
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater
                    .inflate(ResourceIds2.new_contact_fragment_item, null);
            holder.memberCountView = (TextView) convertView
                    .findViewById(ResourceIds.size);
            holder.headImg = (ImageView) convertView
                    .findViewById(ResourceIds.head_img);
            holder.iconView = (ImageView) convertView
                    .findViewById(ResourceIds.icon);
            holder.nameView = (TextView) convertView
                    .findViewById(ResourceIds.name);
            holder.catalogView = (TextView) convertView
                    .findViewById(ResourceIds.catalog);
            holder.rootView = convertView.findViewById(ResourceIds.root);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The catalog label is always hidden in this list.
        holder.catalogView.setVisibility(View.GONE);

        holder.iconView.setVisibility(View.GONE);
        holder.memberCountView.setVisibility(View.GONE);

        // Icon and count are shown only when AppConfigManager allows public room counts; the count
        // text is set either way.
        holder.iconView.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
        holder.memberCountView.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
        // String.valueOf is needed because setText(int) would treat the number as a resource id; a
        // member map with 3 entries shows "3".
        holder.memberCountView.setText(String.valueOf(entity.getMemberMap()
                .size()));
        GlideImageManager.getInstance()
                .displayGroupAvatar(entity, holder.headImg);
        holder.nameView.setText(entity.getNickName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ChildViewHolder {
        public TextView nameView;
        public ImageView headImg;
        public TextView memberCountView;
        public ImageView iconView;
        public TextView catalogView;
        public View rootView;

    }

    class GroupHeaderHolder {
        TextView title;
        ImageView icon;
    }
}
