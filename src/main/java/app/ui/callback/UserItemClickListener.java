/*
 * Click listener for a contact or group-member row. It reads the object tagged on the row's
 * contact name view and opens either the current user's profile page or another user's info page.
 * A User tag opens ProfileActivity for the current user and UserInfoActivity for anyone else. A
 * GroupUser tag does the same, but first applies the group's member-info restriction and adds
 * group extras. Any other tag is only logged.
 */
package app.ui.callback;

import app.im.ResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.UserInfoActivity;
import im.utils.Log;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 联系人或者群组点击监听,包括联系人列表选中
 */
public class UserItemClickListener implements View.OnClickListener{
    private final String logTag = "UserClickListener";
    private Context context;
    private String groupId;

    public UserItemClickListener(Context context, String groupId){
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    public void onClick(View view) {
        Log.i(logTag,"do click user item");
        // When the plain tag is null, the keyed tag on the same view is used instead.
        Object object = view.findViewById(ResourceIds.contact_name_txt).getTag();
        if(object == null)
            object = view.findViewById(ResourceIds.contact_name_txt).getTag(-835572091);
        if (object instanceof User)
        {
            User user = (User) object;
            Intent intent = new Intent();

            Log.d(logTag, "contact list user jid1:" + user.getJID());
            User me = UserManager.getInstance().getUserMe();

            // A null current user is treated as someone else, so the info page opens.
            if (me == null || !me.getJID().equals(user.getJID()))
            {
                intent.putExtra("aim_user", user.getJID());
                intent.setClass(context, UserInfoActivity.class);
            }
            else
                intent.setClass(context, ProfileActivity.class);
            context.startActivity(intent);
        }
        else if(object instanceof GroupUser){
            User user = ((GroupUser) object).getUser();
            // The group is looked up by the part of groupId before the first '@', so "team@host"
            // gives "team". groupId must be non-null on this path.
            Group group = GroupManager.getInstance().getGroupBySimpleName(groupId.split("@")[0]);
            Intent intent = new Intent();
            // When the group forbids viewing member info, only its owner or managers get past this
            // point, and everyone else returns without opening anything. If no group is found, the
            // check is skipped.
            if(group != null && group.isForbiddenCheckMemInfo()){
                if(!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                    Log.w(logTag, "forbidden check member info and you is not owner or manager");
                    return;
                }
            }
            User me = UserManager.getInstance().getUserMe();
            if(me != null && me.getJID().equals(user.getJID())) {
                intent.setClass(context, ProfileActivity.class);
            }else{
                intent.putExtra("aim_user", user.getJID());
                // Members who are already contacts get no group extra. For non-contacts, groupId
                // is attached unless the member's name equals the logged-in username.
                if(UserManager.getInstance().contactersContainsKey(user.getName())){
                    Log.d(logTag, "contact list user jid:" + user.getJID());
                }else{
                    if(!AppConfigManager.getInstance().getUsername().equals(user.getName()))
                        intent.putExtra("group_name_key", groupId);
                }
                // Set to 1 when a group was found and the viewer owns or manages it, otherwise 0,
                // which includes the case where no group was found.
                intent.putExtra("force_for_group_manager",group != null && group.isOwnerOrManager( AppConfigManager.getInstance().getUsername()) ? 1 : 0);

                intent.setClass(context,UserInfoActivity.class);
            }
            context.startActivity(intent);
        }else{
            Log.w(logTag, "other case:" + object);
        }
    }
}
