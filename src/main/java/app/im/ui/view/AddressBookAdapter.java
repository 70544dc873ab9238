/*
 * Feeds a ListView with contact rows built from a caller-supplied User list, recycling row views
 * through an AddressHolder stored as each row's tag. getView fills in the nickname, department,
 * gender icon and avatar. When setMode has set mode 7, it also shows a selection icon whose state
 * comes from isForbidden and from UserManager's selected set. The adapter keeps the last bound
 * user, row and holder in fields, so these describe only the call in progress.
 */
package app.im.ui.view;

import app.im.DrawableResources;
import app.im.LayoutResources;
import app.im.ResourceIds;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

public class AddressBookAdapter extends BaseAdapter {
    public static String VIEW_TAG_KEY = "view_tag_key";
    private User user;

    private LayoutInflater inflater;

    private Context context;
    /**
     * Only the value 7 changes what getView draws; any other value, including the default 3, gives
     * the plain row with the selection icon hidden.
     */
    private int mode =3;
    private Set selectedNames;
    View currentView = null;
    AddressHolder holder=null;

    /**
     * Held by reference rather than copied, so edits the caller makes to its list are seen by
     * getCount and getItem.
     */
    private List users;

    /**
     * @param selectedNames 黑名单
     */
    public AddressBookAdapter(Context context, List<User> users, Set<String> selectedNames) {
        this.users=users;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.selectedNames = selectedNames;
    }

    /**
     * A user cannot be picked when their name equals the logged-in username or appears in
     * selectedNames; with no selectedNames given, only the own account is blocked.
     */
    private boolean isForbidden(User user) {
        if (AppConfigManager.getInstance().getUsername().equals(user.getName())) {
            return true;
        }
        if (selectedNames == null) {
            return false;
        }
        return selectedNames.contains(user.getName());
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        user = (User) getItem(position);
        if (convertView == null) {
            currentView = inflater.inflate(LayoutResources.address_book_item, null);
            holder = new AddressHolder();
            holder.nicknameText = (TextView) currentView.findViewById(ResourceIds.address_book_nickname_txt);
            holder.akeyIdText = (TextView) currentView.findViewById(ResourceIds.address_book_akeyid_txt);
            holder.akeyIdLayout = currentView.findViewById(ResourceIds.address_book_akeyid_layout);
            holder.remarkText = (TextView) currentView.findViewById(ResourceIds.address_book_remark_txt);
            holder.departmentText = (TextView) currentView.findViewById(ResourceIds.tv_2);
            holder.remarkLayout = currentView.findViewById(ResourceIds.address_book_remark_layout);
            holder.avatar = (ImageView) currentView.findViewById(ResourceIds.address_book_avatar);
            holder.genderIcon = (ImageView) currentView.findViewById(ResourceIds.address_book_gender);
            //选择框
            holder.selectIcon = (ImageView)currentView.findViewById(ResourceIds.address_is_select_view);
            currentView.setTag(holder);
        } else {
            currentView = convertView;
            holder = (AddressHolder) convertView.getTag();
        }
        // Tagging the nickname view with the user lets code that holds only that view recover
        // which contact the row shows.
        holder.nicknameText.setTag(user);
        //暂时不要备注
        String remark = user.getRemark();
        // Both layouts are hidden on every bind, so a recycled row never shows an ID or remark
        // left over from an earlier user.
        holder.akeyIdLayout.setVisibility(View.GONE);
        holder.remarkLayout.setVisibility(View.GONE);

        //群，职务，群名片
        String dutyDepart = user.getDutyDepart();
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the
        // department line; visibility is set in both branches because a reused row may carry the
        // other state.
        if (TextUtils.isEmpty(dutyDepart)) {
            holder.departmentText.setVisibility(View.GONE);
        } else {
            holder.departmentText.setVisibility(View.VISIBLE);
            holder.departmentText.setText(dutyDepart);
        }

        //性别
        String sex = user.getGender();
        // The match is exact and case sensitive: only "Female" and "Male" show an icon, and any
        // other value, including null, hides it.
        if ("Female".equals(sex)) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(DrawableResources.sex_woman_icon);
        } else if ("Male".equals(sex)) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(DrawableResources.sex_man_icon);
        } else {
            holder.genderIcon.setVisibility(View.GONE);
        }

        if (7 == mode) {
            //多选状态下表示可选中
            holder.selectIcon.setVisibility(View.VISIBLE);
            //人员不能被选中的条件:是自己或者黑名单中的人
            if (isForbidden(user)) {
                // Each branch sets a string tag together with the image, so whatever later reads
                // the icon's tag sees the same state that was drawn.
                holder.selectIcon.setImageResource(DrawableResources.ic_user_forbidden);
                holder.selectIcon.setTag("forbidden");
            } else if (UserManager.getInstance().isUserSelected(user)) {
                holder.selectIcon.setTag("ic_user_selected");
                holder.selectIcon.setImageResource(DrawableResources.ic_user_selected);
            } else {
                holder.selectIcon.setTag("ic_user_unselect");
                holder.selectIcon.setImageResource(DrawableResources.ic_user_unselect);
            }

            // Selection mode shows the display nickname, while other modes use the
            // group-and-nickname form.
            holder.nicknameText.setText(user.getDisplayNickName());

        } else {
            holder.nicknameText.setText(user.getGroupAndNickName());
            holder.selectIcon.setVisibility(View.GONE);
        }
        // The user is also stored under a keyed tag, separate from the holder tag set at creation,
        // so the row carries both.
        currentView.setTag(VIEW_TAG_KEY.hashCode(), user);
        GlideImageManager.getInstance().displayUserAvatar(user, holder.avatar);

        return currentView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public User getItem(int position) {
        return (User) users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class AddressHolder {
        TextView nicknameText;
        TextView akeyIdText;
        View akeyIdLayout;
        TextView remarkText;
        TextView departmentText;
        View remarkLayout;
        ImageView avatar;
        ImageView genderIcon;
        ImageView selectIcon;
    }

}
