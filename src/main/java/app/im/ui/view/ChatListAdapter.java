/*
 * Binds the recent-chat list. Each ChatHisBean row is resolved by its chat type to a contact, the
 * private cloud, the feedback user or a group through UserManager and GroupManager. Its name,
 * avatar, icons and read-only label are then set from the result. Rows whose contact or group
 * cannot be resolved are blanked and returned early. In multi-choose mode the selection marks are
 * read from UserManager's shared selection list; updateSelection toggles entries in that same list
 * but does not notify, so the list must be redrawn after a toggle to show the change.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatHisBean;
import ak.im.module.Group;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    /**
     * May be null; getCount then returns 0, so getView is never asked for a row of a null list.
     */
    private List<ChatHisBean> chatList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, the read-only label stays hidden even for sessions whose read-only status is on.
     */
    private boolean hideOnlyReadIcon;
    /**
     * Defaults to true; when false, rows show a selection mark and may show the cannot-select
     * text.
     */
    private boolean singleChoose = true;

    public ChatListAdapter(Context context, List<ChatHisBean> chatList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chatList = chatList;
    }

    /**
     * Selection lives in UserManager, not in this adapter, so it survives row recycling and is the
     * same state that updateSelection changes.
     */
    private boolean isSelected(Object obj) {
        return UserManager.getInstance().isUserSelected(obj);
    }

    /**
     * Blanks a recycled row when its contact or group is missing, so it does not keep the previous
     * chat's name, avatar or icons. The name tag is also cleared so nothing reads a stale name
     * from it.
     */
    private void clearRow(View convertView, ViewHolder holder) {
        holder.contactNameTxt.setText("");
        holder.avatarImg.setImageDrawable(null);
        holder.securityImg.setVisibility(View.GONE);
        holder.pureVoiceImg.setVisibility(View.GONE);
        holder.disableSendImg.setVisibility(View.GONE);
        holder.groupMemberTxt.setVisibility(View.GONE);
        holder.onlyReadStatusTxt.setVisibility(View.GONE);
        holder.selectImg.setVisibility(View.GONE);
        convertView.setTag(ResourceIds.transform_view, null);
    }

    @Override
    public int getCount() {
        return chatList != null ? chatList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chatList != null ? chatList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatHisBean chatHisBean = chatList.get(position);

        ViewHolder holder = null;
        // A new row is inflated and its child views are looked up once and kept in the tag.
        // Recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds2.recent_chat_list_item, null);
            holder = new ViewHolder();
            holder.contactNameTxt = (TextView) convertView.findViewById(ResourceIds.contact_name_txt);
            holder.avatarImg = (ImageView) convertView.findViewById(ResourceIds.contact_avatar_img);
            holder.securityImg = (ImageView) convertView.findViewById(ResourceIds.security_img);
            holder.pureVoiceImg = (ImageView) convertView.findViewById(ResourceIds.iv_pure_voice);
            holder.disableSendImg = (ImageView) convertView.findViewById(ResourceIds.iv_disable_send_msg);

            holder.groupMemberTxt = (TextView) convertView.findViewById(ResourceIds.group_member);
            holder.onlyReadStatusTxt = (TextView) convertView.findViewById(ResourceIds.only_read_status);
            holder.serverIdTxt = (TextView) convertView.findViewById(ResourceIds.server_id);
            holder.selectImg = (ImageView) convertView.findViewById(ResourceIds.is_select_img);
            holder.cantSelectTxt = (TextView) convertView.findViewById(ResourceIds.cant_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only some branches below make these two views visible, so they are reset first;
        // otherwise a recycled row could keep them from an earlier chat.
        holder.cantSelectTxt.setVisibility(View.GONE);
        holder.serverIdTxt.setVisibility(View.GONE);
        String userKey = chatHisBean.getWith();
        boolean isPC = false;
        User contacter = null;
        Group group = null;
        String name = null;
        if ("single".equals(chatHisBean.getChatType())) {
            holder.groupMemberTxt.setVisibility(View.GONE);
            // When both the sender and the peer are the current user, the chat is with oneself. It
            // is shown as the private cloud, with a resource string for the name and a fixed
            // drawable for the avatar.
            if (UserManager.getInstance().isUserMebyJID(chatHisBean.getFrom()) && UserManager.getInstance().isUserMebyJID(userKey)) {
                isPC = true;
                contacter = UserManager.getInstance().getPrivateCloud();
            } else {
                isPC = false;
                contacter = UserManager.getInstance().getUserIncontacters(userKey);
            }

            // If the contact cannot be resolved, the row is cleared and binding stops here.
            if (contacter == null) {
                Log.e("RecentChatListAdapter", "the user in chat his been does not exists:" + userKey);
                clearRow(convertView, holder);
                return convertView;
            }
            name = contacter.getDisplayName();
            if (isPC) {
                name = StringUtils.getStrByResId(StringResourceIds.ak_cloud);
            }
            holder.contactNameTxt.setText(name);

            // A non-empty binding ID marks the contact with the security icon.
            if (!TextUtils.isEmpty(contacter.getBindingID())) {
                holder.securityImg.setVisibility(View.VISIBLE);
            } else {
                holder.securityImg.setVisibility(View.INVISIBLE);
            }

            if (isPC) {
                GlideImageManager.getInstance().loadImageFromResource(holder.avatarImg, DrawableResources2.private_cloud);
            } else {
                GlideImageManager.getInstance().displayUserAvatar(contacter, holder.avatarImg);
            }
            // The server id line appears only when splitting the user name on '#' gives more than
            // one part. For example "a#b" and "#b" give two parts and show it, while "a#" gives
            // one part, since split drops trailing empty strings.
            if (contacter.getName().contains("#")) {
                if (contacter.getName().split("#").length > 1) {
                    holder.serverIdTxt.setVisibility(View.VISIBLE);
                    holder.serverIdTxt.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(contacter));
                }
            }

            holder.pureVoiceImg.setVisibility(View.GONE);
            holder.disableSendImg.setVisibility(View.GONE);
        }

        if ("feedback".equals(chatHisBean.getChatType())) {
            holder.groupMemberTxt.setVisibility(View.GONE);
            contacter = UserManager.getInstance().loadFeedBackUser();
            // If this account is the feedback master, the row shows a fixed title instead of the
            // feedback user's display name.
            if (AppConfigManager.getInstance().isFeedBackMaster()) {
                name = ResourceUtils.getString(context, StringResourceIds.feedback_title);
            } else {
                name = contacter.getDisplayName();
            }
            holder.contactNameTxt.setText(name);
            GlideImageManager.getInstance().displayUserAvatar(contacter, holder.avatarImg);
            holder.securityImg.setVisibility(View.INVISIBLE);
            holder.pureVoiceImg.setVisibility(View.GONE);
            holder.disableSendImg.setVisibility(View.GONE);
        } else if ("group".equals(chatHisBean.getChatType())) {
            // The stored peer key is a full group name; it is reduced to a simple name before
            // lookup. A group that cannot be found blanks the row.
            String gn = GroupManager.getInstance().getSimpleNameByGroupname(userKey);
            group = GroupManager.getInstance().getGroupBySimpleName(gn);

            if (group == null) {
                Log.e("RecentChatListAdapter", "the group in chat his been does not exists.");
                clearRow(convertView, holder);
                return convertView;
            }

            if (group.isSecurity()) {
                holder.securityImg.setVisibility(View.VISIBLE);
            } else {
                holder.securityImg.setVisibility(View.INVISIBLE);
            }

            if (group.isOnlyAudio()) {
                holder.pureVoiceImg.setVisibility(View.VISIBLE);
            } else {
                holder.pureVoiceImg.setVisibility(View.GONE);
            }

            if (group.isOnlyOwnerVoice()) {
                holder.disableSendImg.setVisibility(View.VISIBLE);
            } else {
                holder.disableSendImg.setVisibility(View.GONE);
            }


            String groupStringRes = ResourceUtils.getString(context, StringResourceIds.x_p);
            // The member label is the member count followed by a localised suffix, for example 5
            // members give "5" plus that suffix.
            holder.groupMemberTxt.setText(group.getMemberMap().size() + groupStringRes);
            holder.groupMemberTxt.setVisibility(View.GONE);
            name = group.getNickName();
            holder.contactNameTxt.setText(name);

            GlideImageManager.getInstance().displayGroupAvatar(group, holder.avatarImg);

        } else {
            holder.pureVoiceImg.setVisibility(View.GONE);
            holder.disableSendImg.setVisibility(View.GONE);
            Log.w("RecentChatListAdapter", "other chat typ1e:" + chatHisBean.getChatType());
        }

        boolean onlyReadStatus = false;
        AKSessionBean akSessionBean = null;
        // Read-only status is computed only for a non-empty peer that is neither the current user
        // nor the assistant. With the feature on and forceUse set, it is always true; otherwise it
        // is the session's own read status, or false when no session exists.
        if (!TextUtils.isEmpty(userKey)) {
            akSessionBean = SessionManager.getInstance().getAKSession(userKey);
            if (!UserManager.getInstance().isMeOrAssistant(userKey)) {
                ReadOnlyInfo readOnlyInfo = AppConfigManager.getInstance().getReadOnlyInfo();

                if (readOnlyInfo != null && readOnlyInfo.isFunc_open()) {
                    onlyReadStatus = readOnlyInfo.isForceUse() ? true : akSessionBean != null ? akSessionBean.isReadStatus() : false;

                } else {
                    onlyReadStatus = akSessionBean != null ? akSessionBean.isReadStatus() : false;
                }
            }
        }

        // In multi-choose mode a contact row is selectable unless the contact is the feedback
        // master, whose mark is hidden. A group row is selectable only when the current user is
        // its owner or a manager; otherwise the cannot-select text replaces the mark.
        if (!singleChoose) {
            holder.selectImg.setVisibility(View.VISIBLE);

            boolean isSelect = false;
            if (contacter != null) {
                if (!contacter.isFeedBackMaster()) {
                    isSelect = isSelected(contacter);
                } else {
                    isSelect = false;
                    holder.selectImg.setVisibility(View.GONE);
                }
            } else if (group != null) {
                User me = UserManager.getInstance().getUserMe();
                if (group.isOwnerOrManager(me.getJID())) {
                    //群主或管理员可以选择群聊
                    isSelect = isSelected(group);
                } else {
                    //非群主或管理员则不能选择群聊
                    isSelect = false;
                    holder.cantSelectTxt.setVisibility(View.VISIBLE);
                    holder.selectImg.setVisibility(View.GONE);
                }
            }

            if (isSelect) {
                holder.selectImg.setImageResource(DrawableResources2.ic_user_selected);
            } else {
                holder.selectImg.setImageResource(DrawableResources2.ic_user_unselect);
            }
        } else {
            holder.selectImg.setVisibility(View.GONE);
        }

        // The label shows only when the status is on and setNeedHideOnlyReadIcon has not asked to
        // hide it.
        boolean setVisible = onlyReadStatus && !hideOnlyReadIcon ? true : false;
        holder.onlyReadStatusTxt.setVisibility(setVisible ? View.VISIBLE : View.GONE);
        holder.securityImg.setVisibility(View.GONE);
        // The display name travels with the row under this tag key. It is null for rows whose name
        // was never set.
        convertView.setTag(ResourceIds.transform_view, name);
        return convertView;
    }

    public boolean isSingleChoose() {
        return singleChoose;
    }

    public void refreshList(List<ChatHisBean> chatList) {
        // A null list is ignored and the current rows stay.
        if (chatList != null) {
            this.chatList = chatList;
            notifyDataSetChanged();
        }
    }

    public void setNeedHideOnlyReadIcon(boolean needHideOnlyReadIcon) {
        this.hideOnlyReadIcon = needHideOnlyReadIcon;
    }

    public void setSingleChoose(boolean singleChoose) {
        this.singleChoose = singleChoose;
    }

    /**
     * Resolves the chat to the same contact, private cloud or group that getView uses, then
     * toggles it in UserManager's shared selection. It returns false when nothing is changed:
     * feedback chats, groups the current user does not own or manage, and additions once 50
     * entries are selected. It returns true after a toggle.
     */
    public boolean updateSelection(ChatHisBean chat) {
        UserManager userManager = UserManager.getInstance();
        String userKey = chat.getWith();
        Object selected = null;
        if ("single".equals(chat.getChatType())) {
            if (userManager.isUserMebyJID(chat.getFrom()) && userManager.isUserMebyJID(userKey)) {
                selected = userManager.getPrivateCloud();
            } else {
                selected = userManager.getUserIncontacters(userKey);
            }
        } else if ("feedback".equals(chat.getChatType())) {
            return false;
        } else if ("group".equals(chat.getChatType())) {
            String gn = GroupManager.getInstance().getSimpleNameByGroupname(userKey);
            selected = GroupManager.getInstance().getGroupBySimpleName(gn);
            // A group that cannot be found counts the same as one the user does not own or manage.
            if (selected != null ? !((Group) selected).isOwnerOrManager(userManager.getUserMe().getJID()) : true) {
                return false;
            }
        }

        if (!userManager.isUserSelected(selected)) {
            // The limit applies only to adding; with 50 already selected the next add is refused,
            // while removing is always allowed.
            if (userManager.getSelectedUserList().size() >= 50) return false;
            userManager.addSelectedUserIntoList(selected);
        } else {
            userManager.removeSelectedUser(selected);
        }
        return true;
    }


    /**
     * Holds the row's child views, looked up once at inflation and stored as the row's default tag
     * so recycled rows skip the lookups.
     */
    public class ViewHolder {
        public ImageView securityImg;
        public ImageView avatarImg;
        public ImageView pureVoiceImg;
        public ImageView disableSendImg;
        public TextView contactNameTxt;
        public TextView groupMemberTxt;
        public TextView onlyReadStatusTxt;
        public TextView serverIdTxt;
        public ImageView selectImg;
        public TextView cantSelectTxt;
    }
}
