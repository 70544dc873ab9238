/*
 * Long-click listener that hands the view, the group and the activity given at construction to
 * AkeyChatUtils.handleGroupMemberLongClick. It returns that call's result as the consumed flag.
 */
package app.ui.callback;

import ak.im.module.Group;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;

import android.view.View;

public class GroupMemberLongClickListener implements View.OnLongClickListener {
    private String logTag = "GroupMemberLongClick";
    private IBaseActivity listener;
    private Group group;
    public GroupMemberLongClickListener(IBaseActivity listener, Group group){
        this.listener = listener;
        this.group = group;
    }
    @Override
    public boolean onLongClick(View view) {
        return AkeyChatUtils.handleGroupMemberLongClick(view, group, listener);
    }
}
