/*
 * Handles a group member destroying their session messages in a group room. It skips requests sent
 * by the current user. Otherwise it hides that member's messages for the session key and lowers
 * the room session's unread count by the number hidden. It then posts a group change event,
 * refreshes the group notification, and posts a remote-destroy event with the room and the
 * sender's JID.
 */
package app.callback;

import ak.im.module.Group;
import ak.im.module.User;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.GroupManager;
import im.utils.Log;
import im.utils.StringUtils;

import event.GroupChangedEvent;
import event.SessionRemoteDestroyEvent;

import org.greenrobot.eventbus.EventBus;

public class GroupSessionDestroyHandler implements Handler {

    private final String tag = this.getClass().getName();
    private final String srcUser;
    private final String mucRoom;
    private final String sessionKey;
    private final String extra;
    private final String fromJid;

    public GroupSessionDestroyHandler(String src, String mucRoom, String sessionKey, String extra) {
        // The user part is the text before the first '@', so 'alice@host/res' gives 'alice'. src
        // must not be null, or this split throws.
        srcUser = src.split("@")[0];
        fromJid = src;
        this.mucRoom = mucRoom;
        this.sessionKey = sessionKey;
        this.extra = extra;
    }

    @Override
    public void execute() {
        if (srcUser == null || mucRoom == null) {
            Log.d(tag, "src or mucroom is null ,so return");
            return;
        }
        Log.i(tag, "src \uff1a" + srcUser);
        // Destroys that the current user sent are not applied here.
        if (UserManager.getInstance().isUserMebyJID(fromJid)) {
            Log.i(tag, "group session destroy from me, waiting for receipts ");
            return;
        }
        Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(mucRoom));
        if (group == null) {
            Log.w(tag, "group not found:" + mucRoom);
            return;
        }
        User sendUser = group.getMemberByJID(fromJid).getUser();

        // The count is taken before hiding, so it covers the messages about to be hidden.
        int unread_msg_count_to_del = MessageManager.getInstance().getUnreadCountBySrcAndMucRoom(srcUser, mucRoom, sessionKey);

        //hide and update session
        MessageManager.getInstance().hideAllMessageByMucRoom(srcUser, mucRoom, sessionKey);
        // The flag passed on is true only when the room session's last message has this sender's
        // name anywhere in its from field, since the match is a substring match.
        if (SessionManager.getInstance().getLastMessage(StringUtils.getGroupNameBySimpleName(mucRoom)).getFrom().contains
                (srcUser)) {
            SessionManager.getInstance().updateSessionUnreadCountReduce(StringUtils.getGroupNameBySimpleName(mucRoom),
                    unread_msg_count_to_del, true);
        } else {
            SessionManager.getInstance().updateSessionUnreadCountReduce(StringUtils.getGroupNameBySimpleName(mucRoom),
                    unread_msg_count_to_del, false);
        }
        EventBus.getDefault().post(new GroupChangedEvent(group.getName(), "group"));
        NoticeManager.getInstance().dispatchIMGroupMessageNotify(group, sendUser, false, true);

        Log.i(tag, "session remote destroy,g:" + mucRoom + ",src:" + srcUser);
        // The event carries the room name as given and the sender as a JID rebuilt from the bare
        // name.
        SessionRemoteDestroyEvent session_key_remote_destroy_pair = new SessionRemoteDestroyEvent(mucRoom,
                StringUtils.getJidByName(srcUser));
        EventBus.getDefault().post(session_key_remote_destroy_pair);


    }
}
