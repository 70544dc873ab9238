/*
 * Fills one ListView row per box-talk member with avatar, nickname and a manager label, shown only
 * for the member whose username equals the box master name from AppConfigManager. Rows are
 * recycled through a MemberViewHolder kept in each view's tag.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.LayoutIds;
import app.im.StringResourceIds;
import app.im.ViewIds;
import ak.im.module.BoxTalkMember;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.utils.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class BoxMemberAdapter extends BaseAdapter {
    private Context context;
    private List members;
    public BoxMemberAdapter(List<BoxTalkMember> members, Context context) {
        this.members = members;
        this.context = context;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow a member when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BoxTalkMember member = (BoxTalkMember)members.get(i);
        MemberViewHolder holder = null;
        if(view == null){
            // Inflated with no parent, so the layout root's layout params are not applied; a
            // holder is created only for a newly inflated row.
            view = LayoutInflater.from(context).inflate(LayoutIds.boxtalk_member_list_layout, null);
            holder = new MemberViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (MemberViewHolder)view.getTag();
        }
        // Both branches set the label because a recycled row may still show the previous member's
        // label.
        if(AppConfigManager.getInstance().getBoxMasterName().equals(member.getUsername())){
            holder.masterView.setText(ResourceUtils.getString(context, StringResourceIds.boxtalk_manage_9));
        }else{
            holder.masterView.setText("");
        }
        holder.nameView.setText(member.getNickname());
        GlideImageManager.getInstance().displayImage(member.getPhoto_thumb_url(),
                DrawableResources2.ic_default_male, holder.avatarView);
        return view;
    }

    /**
     * Caches the avatar, name and label views so findViewById runs only when a row is inflated.
     */
    final class MemberViewHolder{
        ImageView avatarView;
        TextView nameView, masterView;
        public MemberViewHolder(View convertView) {
            this.avatarView = (ImageView) convertView.findViewById(ViewIds.head);
            this.nameView = (TextView) convertView.findViewById(ViewIds.name);
            this.masterView = (TextView) convertView.findViewById(ViewIds.master);
        }
    }
}
