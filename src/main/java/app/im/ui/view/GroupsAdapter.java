/*
 * Backs a ListView of chat groups mixed with plain String section titles, with an optional
 * selection mode. getView builds a group row from the Group and several managers, greying out and
 * disabling groups where the logged-in user may not speak. Selection lives in selectedMap, keyed
 * by the hash of each group's simple name. refreshList seeds that map from UserManager when
 * selectMode is 1, and switchSelectedState, selectAll and deselectAll change it and redraw. The
 * map is created only in refreshList, so in selection mode refreshList has to run first.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.Group;
import ak.im.module.ReadOnlyInfo;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupsAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList groups;
    /**
     * Selected groups keyed by getSimpleName().hashCode(). Null until refreshList runs with
     * selectMode 1.
     */
    private SparseArray selectedMap;
    private View.OnClickListener clickListener = null;
    private View.OnLongClickListener longClickListener = null;

    //判断选人模式：0-浏览,1-选择
    private short selectMode = 0;

    private Context context;

    /**
     * In selection mode, rows of groups the user neither owns nor manages show the cant_select
     * label instead of a select icon.
     */
    private boolean hideCantSelect = false;
    /**
     * When false, the read-only label is hidden on every row.
     */
    private boolean showOnlyRead = false;

    public GroupsAdapter(Context context, ArrayList<Object> groups)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public GroupsAdapter(Context context, ArrayList<Object> groups,short selectMode,boolean hideCantSelect)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.selectMode=selectMode;
        this.hideCantSelect = hideCantSelect;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two row kinds: group rows and title rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Any entry that is not a Group is a title, and getView casts it to String.
        Object o = getItem(position);
        if(o instanceof Group)
            return 0;
        else
            return 1;
    }

    @Override
    public int getCount()
    {
        return groups.size();
    }

    @Override
    public Object getItem(int position)
    {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = null;
        TextViewHolder textViewHolder= null;
        GroupViewHolder groupViewHolder = null;
        int type = getItemViewType(position);
        if(type == 0)
        {
            Group g = (Group)getItem(position);
            // The holder is kept in the row's tag, so a recycled convertView skips inflating and
            // view lookups. The two view types keep group and title holders from being mixed.
            if (convertView == null) {
                v = inflater.inflate(ResourceIds2.group_item, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.nameText = v.findViewById(ResourceIds.group_name);
                groupViewHolder.memberNumText = v.findViewById(ResourceIds.group_member_num);
                groupViewHolder.avatarImage = v.findViewById(ResourceIds.group_avatar_img);
                groupViewHolder.selectIcon = v.findViewById(ResourceIds.iv_select);
                groupViewHolder.voiceIcon = (ImageView) v.findViewById(ResourceIds.iv_pure_voice);
                groupViewHolder.disableSendIcon =(ImageView) v.findViewById(ResourceIds.iv_disable_send_msg);
                groupViewHolder.readOnlyText = v.findViewById(ResourceIds.only_read_status);
                groupViewHolder.cantSelectText = v.findViewById(ResourceIds.cant_select);
                v.setTag(groupViewHolder);
            }else       {
                v = convertView;
                groupViewHolder = (GroupViewHolder)v.getTag();
            }
            final String groupName = g.getNickName() ;
            // A group is forbidden for the logged-in user when the user is banned from speaking.
            // It is also forbidden when only owners may speak and the user is neither owner nor
            // manager.
            boolean isForbid = g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername()) || (!g.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) && g.isOnlyOwnerVoice());
            // Reset first, because a recycled row may still show the label from a group bound
            // earlier.
            groupViewHolder.cantSelectText.setVisibility(View.GONE);
            groupViewHolder.nameText.setText(groupName);
            groupViewHolder.nameText.setTextColor(context.getResources().getColor(isForbid ? ColorRes2.lightgray : ColorRes2.darkgray));

            // The member count is hidden for groups that GroupManager limits by the member hide
            // property.
            if(GroupManager.getInstance().isLimitedByMemberHideProperty(g.getSimpleName())) {
                groupViewHolder.memberNumText.setVisibility(View.GONE);
            }
            else {
                groupViewHolder.memberNumText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.people), g.getMemberMap().size()));
                groupViewHolder.memberNumText.setVisibility(View.VISIBLE);
            }
            if(selectMode == 0){
                groupViewHolder.selectIcon.setVisibility(View.INVISIBLE);
            }else{
                // Admin means owner or manager, checked against UserManager's own user name.
                boolean isAdmin = g.isOwnerOrManager(UserManager.getInstance().getUserMe().getName());
                if(hideCantSelect && !isAdmin){
                    groupViewHolder.selectIcon.setVisibility(View.GONE);
                    groupViewHolder.cantSelectText.setVisibility(View.VISIBLE);
                }else{
                    // Forbidden groups keep the icon's space but hide it. State 2 shows the
                    // selected icon; 1 and any other value show the unselect icon.
                    groupViewHolder.selectIcon.setVisibility(isForbid ? View.INVISIBLE : View.VISIBLE);
                    short status = getSelectionState(g);
                    if(status == (short)1){
                        groupViewHolder.selectIcon.setImageResource(DrawableResources2.ic_user_unselect);
                    }else if(status == (short)2){
                        groupViewHolder.selectIcon.setImageResource(DrawableResources2.ic_user_selected);
                    }else{
                        groupViewHolder.selectIcon.setImageResource(DrawableResources2.ic_user_unselect);
                    }
                }
            }
            if(isForbid){
                groupViewHolder.disableSendIcon.setVisibility(View.VISIBLE);
            }else{
                groupViewHolder.disableSendIcon.setVisibility(View.GONE);
            }
            if(longClickListener != null) {
                v.setOnLongClickListener(longClickListener);
            }
            groupViewHolder.nameText.setTag(g);
            GlideImageManager.getInstance().displayGroupAvatar(g,groupViewHolder.avatarImage);
            if(clickListener != null) {
                v.setOnClickListener(clickListener);
            }
            // Runs after setOnClickListener, which would otherwise leave the row clickable, so
            // forbidden groups end up not clickable.
            v.setClickable(!isForbid);
            // Audio-only groups always hide the select icon and are not clickable in selection
            // mode, overriding the settings above.
            if(g.isOnlyAudio()) {
                groupViewHolder.voiceIcon.setVisibility(View.VISIBLE);
                if(selectMode != 0){
                    v.setClickable(false);
                }
                groupViewHolder.selectIcon.setVisibility(View.INVISIBLE);
            }
            else{
                groupViewHolder.voiceIcon.setVisibility(View.GONE);
            }
            AKSessionBean akSession = SessionManager.getInstance().getAKSession(g.getName());
            boolean isRead;
            // An enabled and forced read-only config marks every group read-only. Otherwise the
            // session's read status decides, and a missing session counts as not read-only.
            if(showOnlyRead) {
                ReadOnlyInfo readOnlyInfo = AppConfigManager.getInstance().getReadOnlyInfo();
                if(readOnlyInfo != null && readOnlyInfo.isFunc_open() && readOnlyInfo.isForceUse()) {
                    isRead = true;
                } else {
                    isRead = akSession != null && akSession.isReadStatus();
                }
            }else {
                Log.i("GroupsAdapter", "akSession is null and group is " + g.getName());
                isRead = false;
            }
            groupViewHolder.readOnlyText.setVisibility(isRead ? View.VISIBLE : View.GONE);
        }
        else
        {
            String title = (String)getItem(position);
            if (convertView == null) {
                v = inflater.inflate(ResourceIds2.txt_item, null);
                textViewHolder = new TextViewHolder();
                textViewHolder.titleText = (TextView) v.findViewById(ResourceIds.tv_title);
                v.setTag(textViewHolder);
            }else {
                v = convertView;
                textViewHolder = (GroupsAdapter.TextViewHolder) v.getTag();

            }
            textViewHolder.titleText.setText(title);
        }
        return v;
    }
    public void setNeedShowOnlyRead(boolean showOnlyRead) {
        this.showOnlyRead = showOnlyRead;
    }
    /***
     * 重置群列表，刷新选中状态
     */
    public void refreshList(ArrayList<Object> groupList){
        // The new list replaces the old one. Existing selections stay in the map, and groups in
        // UserManager's selected list are added.
        groups = groupList;
        if(selectMode == 1) {
            if(selectedMap == null){
                selectedMap = new SparseArray();
            }
            ArrayList<Object> selectedGroupList = UserManager.getInstance().getSelectedUserList();
            for (Object o : selectedGroupList) {
                if(o instanceof Group){
                    Group temp = (Group) o;
                    selectedMap.put(temp.getSimpleName().hashCode(), temp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 获取群聊选择状态
     * @return 1-未选择，2-已选择
     */
    private short getSelectionState(Group group){
        // Returns 1 when not selected, which includes a null group, and 2 when selected.
        // selectedMap must already exist.
        if(group == null){
            return (short)1;
        }
        if(selectedMap.get(group.getSimpleName().hashCode()) == null){
            return (short)1;
        }
        return (short)2;
    }

    /***
     * 切换群聊选择状态
     */
    public boolean switchSelectedState(Group g){
        // Returns true when the group is now selected. Returns false when it was deselected or
        // when g is null.
        if(g == null){
            Log.w("GroupsAdapter"," g is null");
            return false;
        }
        short state = getSelectionState(g);
        if(state == (short)1) {
            selectedMap.put(g.getSimpleName().hashCode(), g);
        }else{
            selectedMap.remove(g.getSimpleName().hashCode());
        }
        notifyDataSetChanged();
        if(state == (short)1){
            return true;
        }
        return false;
    }

    /**
     * 用户选择全部
     */
    public void selectAll() {
        // Skips title rows and groups where the logged-in user is banned from speaking; every
        // other entry is cast to Group and selected.
        for(Object obj:groups){
            if(obj instanceof String){
                continue;
            }
            Group g = (Group) obj;
            if(g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())){
                //成员被禁言
                continue;
            }
            selectedMap.put(g.getSimpleName().hashCode(), g);
        }
        notifyDataSetChanged();
    }

    /**
     * @decription 全部取消选择
     */
    public void deselectAll() {
        // Drops every selection, including those seeded from UserManager in refreshList.
        selectedMap.clear();
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener clickListener) {
        this.longClickListener = clickListener;
    }
    /**
     * Cached views of one group row, stored in the row's tag.
     */
    class GroupViewHolder
    {
        private TextView nameText;
        private TextView memberNumText;
        private CircleImageView avatarImage;
        private ImageView selectIcon;
        private ImageView  voiceIcon;
        //禁止发言图标
        private ImageView disableSendIcon;
        private TextView readOnlyText;
        private TextView cantSelectText;
    }
    
    public class TextViewHolder {
        TextView titleText;
    }
}
