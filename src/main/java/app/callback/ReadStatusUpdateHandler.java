/*
 * Sets a read status on the current user's messages in a group room, under the
 * 'all_remote_destroyed' kind, and then refreshes that room's session. If no visible message is
 * left, the session preview is cleared and its last sequence is reset to 0. Otherwise the
 * session's unread count is recalculated from the latest visible message. A group change event is
 * posted whenever the group is found.
 */
package app.callback;

import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.GroupManager;
import im.utils.Log;
import im.utils.StringUtils;

import android.text.TextUtils;

import event.GroupChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class ReadStatusUpdateHandler implements Handler {

    String mucRoom;
    String status;
    String tag = this.getClass().getName();

    public ReadStatusUpdateHandler(String mucRoom, String status) {
        this.mucRoom = mucRoom;
        this.status = status;
    }

    /**
     * A message with no unique id counts as empty, just like null.
     */
    private boolean isMessageEmpty(ChatMessage msg) {
        if (msg == null) {
            return true;
        }
        if (TextUtils.isEmpty(msg.getUniqueId())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void execute() {
        Log.i(tag, "mucroom:" + mucRoom);
        Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(mucRoom));
        if (group == null) {
            Log.w(tag, "group not found:" + mucRoom);
            return;
        }
        String from = StringUtils.getGroupNameBySimpleName(mucRoom);
        String my_jid = UserManager.getInstance().getUserMe().getJID();
        AKSessionBean session = SessionManager.getInstance().getAKSession(from);
        MessageManager.getInstance().updateReadStatusByUser(group.getName(), my_jid, "all_remote_destroyed", status);
        // Without a stored session only the status update and the change event apply.
        if (session != null) {
            MessageManager.getInstance().updateReadStatusByUser(group.getName(), my_jid, "all_remote_destroyed", status);
            // The visible message with the highest sequence decides whether the session still has
            // a preview.
            ChatMessage latest = MessageManager.getMaxmiumSeqVisibleMessage(from);
            if (isMessageEmpty(latest)) {
                session.setLastMessage("");
                session.setLastMsgSeqReal(0);
            } else {
                SessionManager.getInstance().updateSessionUnreadCountByDefault(latest);
            }

        }
        EventBus.getDefault().post(new GroupChangedEvent(group.getName(), "group"));
    }
}
