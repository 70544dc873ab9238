/*
 * Supplies rows to an animated expandable list. Each group entry is a SectionModel whose title
 * fills a header row and whose items are User or Group contacts shown as child rows. The list
 * stays null until setData or refreshlist hands one in, so every count and lookup relies on one of
 * them having run first. Header and child binding each reuse a recycled view through a holder kept
 * in its tag, and each sets every visibility it owns, so a recycled row never shows the previous
 * contact's icon, remark or member count. Click and long-click listeners come from the caller and
 * are attached as rows are bound.
 */
package app.im.ui.view;

import app.im.DrawableResourceIds;
import app.im.LayoutResourceIds;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.User;
import im.sdk.manager.GlideImageManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
        implements SwipeMenuLayout.OnSwipeItemClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list whose entries are cast to SectionModel on every access; it is replaced wholesale
     * and never edited here.
     */
    private List groups;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    /**
     * Scratch fields overwritten on each bind call; they hold only the row being bound at that
     * moment and carry nothing meaningful between calls.
     */
    private User user;
    private Group group;
    private Object child = null;
    View childView = null;
    ContactViewHolder childHolder = null;
    SwipeItemView childItem = null;
    GroupViewHolder groupHolder = null;
    View groupView = null;


    public ExampleAdapter(Context context) {
        this.context = context;
        // The inflater is built once from the context and reused for every header and child row.
        inflater = LayoutInflater.from(this.context);
    }

    /**获取key的icon*/
    private int getKeyIconRes(User user){
        // A null user yields 0, which callers read as no key icon.
        if (user == null){
            Log.w("ExampleAdapter", "user is null");
            return 0;
        }
        // Markers are tested in this order and the first match wins, so an ID containing both
        // "akey.bt" and "@" gets the bkey icon.
        if (user.getBindingID() != null && user.getBindingID().contains("akey.bt")){
            return DrawableResourceIds.bkey_gray;
        }
        if (user.getBindingID() != null && user.getBindingID().contains("akey.tf")){
            return DrawableResourceIds.tkey_gray;
        }
        if (user.getBindingID() != null && user.getBindingID().contains("akey.sw")){
            return DrawableResourceIds.skey_gray;
        }
        // Any ID containing "@" falls through to the ukey icon once none of the earlier markers
        // matched.
        if (user.getBindingID() != null && (user.getBindingID().contains("akey.usb")
                ||user.getBindingID().contains("@"))){
            return DrawableResourceIds.ukey_gray;
        }
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both positions must be in range for the section and its items list; nothing here clamps
        // them.
        return ((SectionModel) groups.get(groupPosition)).items.get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, repeated across groups and shifting when data changes, which is
        // why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SectionModel groupItem = getGroup(groupPosition);
        // A null convertView means a fresh header is inflated and its views are looked up once;
        // otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            groupHolder = new GroupViewHolder();
            groupView = inflater.inflate(LayoutResourceIds.contact_list_item, parent, false);
            groupHolder.indicatorImage = (ImageView) groupView
                    .findViewById(ResourceIds.indicator);
            groupHolder.titleText = (TextView) groupView.findViewById(ResourceIds.text);
            groupView.setTag(groupHolder);
        } else {
            groupView = convertView;
            groupHolder = (GroupViewHolder) groupView.getTag();
        }
        groupHolder.titleText.setText(groupItem.title);
        // The indicator is reset on every bind because a recycled header may still show the icon
        // of its previous expand state.
        if (isExpanded) {
            groupHolder.indicatorImage.setImageResource(DrawableResourceIds.ic_expand_more_black_24dp);
        } else {
            groupHolder.indicatorImage.setImageResource(DrawableResourceIds.ic_chevron_right_black_24dp);
        }
        return groupView;
    }

    @Override
    public SectionModel getGroup(int groupPosition) {
        return (SectionModel) groups.get(groupPosition);
    }

    private static class GroupViewHolder {
        TextView titleText;
        ImageView indicatorImage;
    }

    private static class ContactViewHolder{
        TextView nameText;
        TextView  remarkText;
        ImageView headImage;
        ImageView dividerImage;
        ImageView securityImage;
        TextView memberCountText;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
        // The child decides which branch below fills the row: User, Group, or neither.
        child = getChild(groupPosition, childPosition);
        if (convertView == null) {
            childHolder = new ContactViewHolder();
            childView = inflater.inflate(LayoutResourceIds.contact_expand_item, parent, false);
            childHolder.nameText = (TextView) childView.findViewById(ResourceIds.contact_name_txt);
            childHolder.dividerImage = (ImageView) childView.findViewById(ResourceIds.alphabetic_divide_img);
            childHolder.remarkText = (TextView) childView.findViewById(ResourceIds.contact_remark_txt);
            childHolder.headImage = (ImageView) childView.findViewById(ResourceIds.contact_head_img);
            childHolder.securityImage = (ImageView) childView.findViewById(ResourceIds.security_img);
            childHolder.memberCountText = (TextView) childView.findViewById(ResourceIds.group_user_number);
            // The click listener is attached only when the row is first created, and long click only
            // for a User; long click is attached again whenever a recycled row is bound to a User.
            if (child instanceof User ){
                childView.setOnLongClickListener(longClickListener);
            }
            childView.setOnClickListener(clickListener);
            childView.setTag(childHolder);
        } else {
            childView = convertView;
            childHolder = (ContactViewHolder) childView.getTag();
        }
        if (child instanceof User){
            user = (User) child;
            // Reattached on each User bind so that a recycled row first created for a Group still
            // gets long click.
            childView.setOnLongClickListener(longClickListener);
            // For the assistant account the display name is used even when it is null; other users
            // fall back to getName when no display name is set.
            if (AkeyChatUtils.isAKeyAssistant(user.getJID())){
                childHolder.nameText
                        .setText(user.getDisplayName());
            }else {
                if (user.getDisplayName() != null){
                    childHolder.nameText
                            .setText(user.getDisplayName());
                }else {
                    childHolder.nameText
                            .setText(user.getName());
                }
            }
            GlideImageManager.getInstance().displayUserAvatar(user,childHolder.headImage);
            // The key icon shows only when the binding ID is non-empty and maps to a non-zero
            // resource; every other case hides it.
            if (user.getBindingID() != null && user.getBindingID().length() > 0){
                int keyIconRes = getKeyIconRes(user);
                if (keyIconRes != 0){
                    childHolder.securityImage.setImageResource(keyIconRes);
                    childHolder.securityImage.setVisibility(View.VISIBLE);
                }else {
                    childHolder.securityImage.setVisibility(View.GONE);
                }
            }else {
                childHolder.securityImage.setVisibility(View.GONE);
            }
            //如果有备注
            if (user.getRemark() != null && user.getRemark().trim().length() != 0) {
                // A remark made only of spaces trims to length 0 and is hidden like a missing one.
                childHolder.remarkText.setText(user.getRemark());
                childHolder.remarkText.setVisibility(View.VISIBLE);
            }else {
                childHolder.remarkText.setVisibility(View.GONE);
            }
            // Hidden for users because a recycled row may last have shown a group's member count.
            childHolder.memberCountText.setVisibility(View.GONE);
        }else if(child instanceof Group){
            group = (Group) child;
            childHolder.nameText.setText(group.getNickName());
            //添加安全群的icon
            if (group.isSecurity()){
                // Every secure group uses the skey icon; no binding ID is consulted.
                childHolder.securityImage
                        .setImageResource(DrawableResourceIds.skey_gray);
                childHolder.securityImage.setVisibility(View.VISIBLE);
            }else {
                childHolder.securityImage.setVisibility(View.GONE);
            }
            //没有备注
            childHolder.remarkText.setVisibility(View.GONE);
            //显示群成员数
            childHolder.memberCountText.setText(group.getMemberListName().size() + ResourceUtils.getString(context, StringResourceIds.person_num));
            // The text is the member list size followed by the localized suffix, e.g. 12 members
            // gives "12" plus that string.
            childHolder.memberCountText.setVisibility(View.VISIBLE);
            GlideImageManager.getInstance().displayGroupAvatar(group, childHolder.headImage);
        }

        //存储
        childHolder.nameText.setTag(child);
        // A child that is neither User nor Group keeps the row's text and visibilities from its
        // last bind; only the name tag is updated.
        return childView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // The animated base adapter asks for this "real" count, which is the size of the section's
        // items list.
        return ((SectionModel) groups.get(groupPosition)).items.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**刷新list*/
    public void refreshlist(final List<SectionModel> items) {
        groups = items;
        // Replaces the list and rebinds every row, whereas setData below swaps the list without
        // telling the view.
        this.notifyDataSetChanged();
    }

    /**设置内容*/
    public void setData(final List<SectionModel> items) {
        // No notification is sent, so this suits setting data before the adapter is attached or
        // before an explicit refresh.
        groups = items;
    }
    /**设置点击事件*/
    public void setOnClickListener(View.OnClickListener listener) {
        // Read only when a child row is first inflated, so rows created before this call keep the
        // old listener.
        clickListener = listener;
    }

    /**设置长按事件*/
    public void setOnLongClickListener(View.OnLongClickListener longClickListener){
        // Applied whenever a User row is bound, so a new listener also reaches recycled User rows.
        this.longClickListener = longClickListener;
    }

    public void setOnSwipeItemClickListener(AnimatedExpandableListView.OnSwipeItemClickListener listener) {
    }

    @Override
    public void onItemClick(SwipeMenuLayout view, SwipeMenu menu, int position) {
    }

    public void setMenuClickOperation(){
    }

}
