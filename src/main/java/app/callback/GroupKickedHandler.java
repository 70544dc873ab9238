/*
 * Applies the current user's removal from a group, by a kick or by another action. When the stored
 * group list version allows skipping a full sync, the group is quit locally, its messages are
 * hidden and the sync time is stored; otherwise a full group list sync runs instead. In both cases
 * the multi-user chat room is then left. Even after a caught exception it refreshes messages and
 * posts a status event.
 */
package app.callback;

import app.im.AppContextHolder;
import ak.im.module.Group;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;

import app.event.GroupStatusEvent;
import app.event.GroupListRefreshEvent;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupKickedHandler implements Handler {
    private MultiUserChat muc;
    private Group group;
    String reason;
    private final String action;
    private final long syncTime;

    public GroupKickedHandler(Group group, String kicked, String action, long syncTime, String reason) {
        this.group = group;
        this.action = action;
        this.syncTime = syncTime;
        this.reason = reason;
    }

    @Override
    public void execute() {
        Log.d("GroupKickedHandler", "Handler execute");
        boolean kick = false;
        try {
            String simpleName = group.getName();
            // Only the exact action string kick counts as a kick. If an exception comes before
            // this line, kick stays false and the event reports 3.
            kick = "kick".equals(action);
            if (StringUtils.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(), syncTime, 1)) {
                GroupManager.getInstance().quitGroup(simpleName);//更新本地表群的关系信息
                MessageManager.getInstance().hideAllMessagesByGroup(simpleName);
                GroupManager.getInstance().updateGroupsListSyncInfo(syncTime);
            } else {
                GroupManager.getInstance().syncGroupsListInfo(syncTime);
            }
            //通知XMPP已方法退了这个群组
            muc = GroupManager.getInstance().getMUC(group.getName());
            muc.leave();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppContextHolder.sendRefreshMsgBroadcast();
        // Status 1 marks a kick and 3 any other removal.
        EventBusHelper.sendEvent(new GroupStatusEvent(group.getSimpleName(), kick ? 1 : 3));
        EventBusHelper.sendEvent(new GroupListRefreshEvent());
    }
}
