/*
 * Applies a notice that a group room was destroyed. execute ignores rooms that are not in the
 * local group list. For a local room it quits the group and hides its messages, then either stores
 * the new sync time or runs a full group list sync, depending on how the stored list version
 * compares with syncTime. The refresh broadcasts and bus events at the end run after success and
 * after a caught exception, but not for a room that was not local, because that case returns
 * early.
 */
package app.callback;

import app.im.AppContextHolder;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;

import app.event.FromHolder;
import app.event.GroupStatusEvent;
import app.event.GroupListRefreshEvent;

public class GroupDestroyedHandler implements Handler {
    private final String roomJid;
    private final String creatorJid;
    private final String roomName;
    private final long syncTime;

    public GroupDestroyedHandler(String roomJid, String creatorJid, String roomName, long syncTime) {
        this.roomJid = roomJid;
        this.creatorJid = creatorJid;
        this.roomName = roomName;
        this.syncTime = syncTime;
    }

    @Override
    public void execute() {
        Log.d("GroupDestroyedHandler", "Handler execute");
        try {
            String simpleName = roomJid.split("@")[0];
            //如果本地不存在,则直接返回
            if (!GroupManager.getInstance().isGroupExist(simpleName)) {
                Log.i("GroupDestroyedHandler", "recv destroy from room " + roomJid + " which is not in my group list(" + UserManager.getInstance().getUserMe() + ", ignore the destroy ctrl msg.");
                return;
            }
            GroupManager.getInstance().quitGroup(roomJid);
            MessageManager.getInstance().hideAllMessagesByGroup(roomJid);

            // When dontNeedSyncAllGroup accepts the stored list version against syncTime, only the
            // stored sync time is advanced; otherwise the whole group list is synced from the
            // server.
            if (StringUtils.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(), syncTime, 1)) {
                GroupManager.getInstance().updateGroupsListSyncInfo(syncTime);
            } else {
                GroupManager.getInstance().syncGroupsListInfo(syncTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppContextHolder.sendRefreshNoticeBroadcast();
        AppContextHolder.sendRefreshGroupInfoBrocast(null);
        AppContextHolder.sendRefreshGroupListBrocast();
        AppContextHolder.sendRefreshMsgBroadcast();
        // A destroyed group is reported with status 2; GroupKickedHandler sends 1 or 3 for the
        // same event type.
        EventBusHelper.sendEvent(new GroupStatusEvent(roomJid.split("@")[0], 2));
        EventBusHelper.sendEvent(new GroupListRefreshEvent());
        EventBusHelper.sendEvent(new FromHolder());
    }

}
