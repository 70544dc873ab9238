/*
 * Handles an invitation into a group chat room. It makes sure the group is known locally, adds an
 * invite tip message, refreshes group views and finally joins the room. If the room is already in
 * the local list and the current user owns it, the handler only refreshes (and opens the chat when
 * source is "copy") and does not join again. For an unknown room it first syncs the group list; a
 * failed sync, or a room still missing afterwards, ends the call. The join mode comes from the
 * history and since fields.
 */
package app.callback;

import app.im.AppContextHolder;
import app.im.StringResources;
import ak.im.module.Group;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.GroupManager;
import im.utils.Log;
import im.utils.EventBusUtil;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtil;
import app.event.ChatStartEvent;
import app.event.GroupListRefreshEvent;
import app.display.DisplayNameHelper;

import java.util.Date;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class JoinGroupHandler implements Handler {
    private final String roomJid;
    /**
     * When true, the join requests history. When false, since chooses between a join from a given
     * time and a join without history.
     */
    private final boolean history;
    /**
     * Time in epoch milliseconds, or -1 for none. It is used both as the join start time and as
     * the invite tip's timestamp.
     */
    private final long since;
    /**
     * JID of the inviting user, used only to look up a display name; may be null.
     */
    private final String inviter;
    /**
     * Compared only with "copy". That value opens the chat for owners and suppresses the invite
     * tip for non-owners.
     */
    private final String source;
    private MultiUserChat muc;
    private XMPPConnection connection;

    public JoinGroupHandler(String roomJid, boolean history, long since, String inviter, String source) {
        this.roomJid = roomJid;
        this.history = history;
        this.since = since;
        this.inviter = inviter;
        this.source = source;
    }

    /**
     * Adds one tip message to the group chat. The owner gets a "you created the group" tip; anyone
     * else gets an invitation tip naming the inviter.
     */
    private void addInviteTips(Group g) {
        if (g == null) {
            Log.w("JoinGroupHandler", "g is null");
            return;
        }
        String owner = AppConfigManager.getInstance().getUsername();
        String roomOwner = g.getOwner();
        // The configured username must be non-null here, because equals is called on it; owner
        // equality decides which tip is written.
        if (owner.equals(roomOwner)) {
            String s = StringUtils.generateGroupTipsContent(StringResources.you_create_group, g.getName(), null, null);
            MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(g.getOwner()),
                    g.getName(), "group",
                    "recv_message", TimeUtil.getRightTime(), s, false);
            // An owner joining with source "copy" also gets the chat opened through a
            // ChatStartEvent.
            if ("copy".equals(source)) {
                EventBusUtil.sendEvent(new ChatStartEvent("group", roomJid));
            }
        } else {
            // A non-owner whose source is "copy" gets no tip at all.
            if (!"copy".equals(source)) {
                User userByJid;
                String displayName;
                // The inviter's display name falls back to an empty string when inviter is null or
                // is not a member of g.
                if (inviter != null && (userByJid = g.getUserByJid(inviter)) != null) {
                    displayName = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(userByJid);
                } else
                    displayName = "";
                // The tip's time is since when one was given, otherwise the current time.
                MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(g.getOwner()),
                        roomJid, "group",
                        "recv_message", since != -1 ? since : TimeUtil.getRightTime(), ResourceUtils.getString(AppContextHolder.getResource(),
                                StringResources.x_invite_you_into_group,
                                displayName).toString(), false);
            }
        }
    }

    @Override
    public void execute() {
        Log.d("JoinGroupHandler", "Handler execute");
        try {
            connection = ConnectionManager.Companion.getInstance().getConnection();
            // The MultiUserChat is fetched before any branching; the join calls at the end of the
            // method use it.
            muc = GroupManager.getInstance().getMUC(roomJid);
            if (GroupManager.getInstance().isGroupExist(roomJid.split("@")[0])) {
                Log.i("JoinGroupHandler", "recv invite from room " + roomJid + " which is in my group list.");
                Group g = GroupManager.getInstance().getGroupBySimpleName(roomJid.split("@")[0]);
                // An owner already in the room gets no tip and no join, only the refresh events.
                if (g != null && g.isOwner(AppConfigManager.getInstance().getUsername())) {
                    Log.w("JoinGroupHandler", "i'm in this room,and i'm owner");
                    if ("copy".equals(source)) {
                        EventBusUtil.sendEvent(new ChatStartEvent("group", roomJid));
                    }
                    EventBusUtil.sendEvent(new GroupListRefreshEvent());
                    return;
                }
                // An existing group_invited_notify notice for this room means the invite was
                // already handled, so no second tip is added.
                if (!NoticeManager.getInstance().isNoticeExists(roomJid, "group_invited_notify", null, null)) {
                    addInviteTips(g);
                } else {
                    Log.w("JoinGroupHandler", "recv off-line-invite-msg,and notice exist");
                }
            } else {
                // A nonzero result from the sync counts as failure and ends the call with nothing
                // joined.
                if (GroupManager.getInstance().startSyncGroupList() != 0) {
                    Log.w("JoinGroupHandler", "some guy invite me into a group but some error happened");
                    return;
                }
                Group group = GroupManager.getInstance().getGroupBySimpleName(roomJid.split("@")[0]);
                if (group == null) {
                    Log.w("JoinGroupHandler", "group:" + roomJid + " not in groups");
                    return;
                }
                addInviteTips(group);
            }
            AppContextHolder.sendRefreshGroupInfoBrocast(null);
            AppContextHolder.sendRefreshGroupListBrocast();
            EventBusUtil.sendEvent(new GroupListRefreshEvent());
            // history=true joins with history, passing 60 * 1000 = 60000. Otherwise a since other
            // than -1 joins from new Date(since), and -1 joins without history.
            if (!history) {
                if (since != -1) {
                    GroupManager.getInstance().joinWithSince(muc, new Date(since));
                } else {
                    GroupManager.getInstance().joinWithoutHistory(muc);
                }
            } else {
                GroupManager.getInstance().joinWithHistory(muc, 60 * 1000);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("JoinGroupHandler", "encounter excp in join");
        }
    }
}
