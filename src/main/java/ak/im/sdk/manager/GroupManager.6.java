package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.InviteGroupMemberIQ;
import app.smack.JoinAllMucRoomIQ;
import app.smack.KickMemberIQ;
import app.smack.AttentionMessageManagementIq;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import app.event.GroupChangedEvent2;
import app.event.ToastEvent;
import app.callback.ReJoinAllGroupHandler;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.ErrorIQ;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;

import app.config.GsonHolder;

import api.ApiResponse;

/**
 * Holds joined groups in groupCache keyed by simple name (the part before "@"), and groups not yet
 * confirmed by the server in tempGroups. Server requests here block until a reply or the default
 * Smack reply timeout.
 */
public class GroupManager {
    private static DataBaseHelper dbHelper = null;
    /**
     * Keys are simple names without the domain, so callers strip "@..." before lookups.
     */
    private ConcurrentMap groupCache = null;
    /**
     * Keyed by the simple name's hashCode(), so lookups must hash the same simple name.
     */
    private SparseArray tempGroups = null;//存在没有上服务器确认的群,由临时群生成的group

    /**
     * Builds a display name: my nickname, the separator, then each member's nickname joined by the
     * separator. With an empty list it is just my nickname.
     */
    @NonNull
    public String initGroupNameByMember(List<String> userStrs) {
        String groupName;
        if (userStrs.size() == 0)
            groupName = UserManager.getInstance().getUserMe().getNickName();
        else {
            groupName = UserManager.getInstance().getUserMe().getNickName()
                    + StringUtils.getStrByResId(StringResourceIds.splitflag);
            int len = userStrs.size(), i = 0;
            //根据群成员的数量确定要显示的群名称
            for (String jid : userStrs) {
                User user = UserManager.getInstance().getUserIncontacters(jid);
                // A jid not in contacts adds no name, but the separator after it is still
                // appended.
                if (null != user)
                    groupName += user.getNickName();
                ++i;
                if (i < len) {
                    groupName += ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.splitflag);
                }
            }
        }
        // Names over 15 chars keep the first 12 plus "...", so the result is never longer than 15.
        // For example, 20 chars become 12 + 3 = 15.
        if (groupName.length() > 15) {//名称过长时截断
            groupName = groupName.substring(0, 12) + "...";
        }
        return groupName;
    }

    //groupName：张三、李四
    public String initGroupNameByMemberObj(List<User> users) {
        String groupName = "";
        if (users.size() == 0)
            groupName = UserManager.getInstance().getUserMe().getDisplayName();
        else {
            // Same rules as initGroupNameByMember, but uses display names for me and the User
            // objects given. Null entries add only a separator.
            groupName = UserManager.getInstance().getUserMe().getDisplayName()
                    + StringUtils.getStrByResId(StringResourceIds.splitflag);
            int len = users.size(), i = 0;
            //根据群成员的数量确定要显示的群名称
            for (User user : users) {
                if (null != user)
                    groupName += user.getNickName();
                ++i;
                if (i < len) {
                    groupName += ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.splitflag);
                }
            }
        }
        if (groupName.length() > 15) {//名称过长时截断
            groupName = groupName.substring(0, 12) + "...";
        }
        return groupName;
    }

    /**
     * When dbHelper is null, the rows are dropped with only a warning.
     */
    public void insert(String tableName, List<ContentValues> list) {
        if (dbHelper != null)
            dbHelper.insert(tableName, list);
        else
            Log.w("GroupManager", "db helper is null,insert failed");
    }

    /**
     * Returns an ErrorIQ reply unchanged so the caller can read its description. Returns null on
     * send failure, timeout or an error in a typed reply.
     */
    public Stanza inviteMember(String simpleName, JSONArray usersName) {
        ConnectionManager connectionManager = ConnectionManager.XmppConnectionManager.getInstance();
        XMPPConnection conn = connectionManager.getConnection();
        Stanza newInviteIQ = new InviteGroupMemberIQ(simpleName, usersName);
        // The collector is created before sending so a fast reply is not missed.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(newInviteIQ.getStanzaId()));
        try {
            conn.sendStanza(newInviteIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when invite group memebr.");
            return null;
        }
        InviteGroupMemberIQ invitedgInviteIQ;
        try {
            // On timeout the result is null. Dereferencing it below throws, and the catch returns
            // null.
            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (result instanceof ErrorIQ)
                return result;
            invitedgInviteIQ = (InviteGroupMemberIQ) result;
            Log.w("GroupManager", "encounter excp(fail" + invitedgInviteIQ.getmInviteResult());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse invite group mem result" + e.toString());
            return null;
        }
        if (invitedgInviteIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send invite group member."
                    + invitedgInviteIQ.getError().toString());
            return null;
        }
        return invitedgInviteIQ;

    }

    /**
     * Returns "success", the server's error description, or null. The session id is the full group
     * jid.
     */
    public String inviteMemberIntoExistGroup(String sessionId, ArrayList<String> invitedMems) {
        String groupJid = sessionId;
        // The server identifies groups by the part before "@".
        String groupSimpleName = groupJid.split("@")[0];
        JSONArray jsonArray = new JSONArray();
        Group group = getGroupBySimpleName(groupSimpleName);
        List<String> allUserJids = new ArrayList<>();
        //在多人聊天页面现有要被邀请的用户,计算出真实邀请的群用户
        ConcurrentHashMap<String, GroupUser> groupMembers = group.getMemberMap();
        if (groupMembers == null) return null;
        // Collects the jids of current members so only new users are sent in the invite.
        for (String memUserName : groupMembers.keySet()) {
            GroupUser gu = groupMembers.get(memUserName);
            User u = gu.getUser();
            allUserJids.add(u.getJID());
        }

        for (String userJid : invitedMems) {
            if (!allUserJids.contains(userJid)) {
                allUserJids.add(userJid);
                // The invite carries bare user names without the domain.
                jsonArray.put(userJid.split("@")[0]);
            }
        }
        Stanza newInviteIQ = inviteMember(group.getSimpleName(), jsonArray);
        if (newInviteIQ == null)
            return null;
        if (newInviteIQ instanceof ErrorIQ) {
            ErrorIQ errorIQ = (ErrorIQ) newInviteIQ;
            // The error text is JSON carrying an ApiResponse, whose description is returned to the
            // caller.
            String errorJSONString = errorIQ.getError().getDescriptiveText();
            ApiResponse apiResponse = GsonHolder.akGson().fromJson(errorJSONString, ApiResponse.class);
            return apiResponse.getDescription();
        }
        List<User> newInviteUsers = null;
        // Local state is updated only after the server accepted the invite.
        for (String userJid : invitedMems) {
            GroupUser groupUser = group.getMemberByJID(userJid);
            if (groupUser == null) {
                // Users not in contacts are fetched as strangers and collected, so they are saved
                // in one batch below.
                User strangers = UserManager.getInstance().getUserIncontacters(userJid);
                if (strangers == null) {
                    strangers = UserManager.getInstance().getOneStrangerByJid(userJid);
                    if (newInviteUsers == null) {
                        newInviteUsers = new ArrayList<>();
                    }
                    newInviteUsers.add(strangers);
                }
                groupUser = new GroupUser(strangers);
                groupUser.refreshPY();
                group.addOneMemberIntoMap(groupUser);
            }
            //更新该用户入群通知的状态
            NoticeManager.getInstance().updateStatusByWithAndSrc(sessionId, userJid.split("@")[0],
                    "group_request_notify_2",
                    "allow_join_group_2");
        }
        if (newInviteUsers != null && newInviteUsers.size() > 0) {
            //新加入的用户存数据库
            UserManager.getInstance().batchSaveStranger(newInviteUsers);
        }
        InviteGroupMemberIQ invitedgInviteIQ = (InviteGroupMemberIQ) newInviteIQ;
        long newGroupCode = invitedgInviteIQ.getmGroupVersionCode();
        long listVersionCode = invitedgInviteIQ.getmListVersionCode();
        // A group version more than one ahead of ours means changes were missed, so the whole list
        // is resynced. For example, local 5 and server 6 gives 6 - 1 = 5, which is not greater
        // than 5, so the change is applied locally. Server 7 gives 6 > 5, so a sync runs.
        if (newGroupCode - 1 > group.getmVersionCode()) {
            syncGroupsListInfo(listVersionCode);
        } else {
            group.setmVersionCode(newGroupCode);
            updateGroupMembersInfoInDB(group);
            updateGroupsListSyncInfo(listVersionCode);
        }
        EventBus.getDefault().post(new GroupChangedEvent2(group.getSimpleName()));
        return "success";
    }

    /**
     * 判断某个用户在该群组中是否有远程焚毁权限,先判断是否为该群组的群主或管理员，再看该群组的配置
     */
    public boolean isAllowRemoteDestroy(String group, String jid) {
        // Accepts either a full group jid or a simple name. Unknown groups are denied.
        if (group == null || jid == null)
            return false;
        String simpleName = group.contains("@") ? group.split("@")[0] : group;
        Group g = getGroupBySimpleName(simpleName);
        if (g == null)
            return false;
        //如果是群主或管理员，返回true
        if (g.isOwnerOrManager(jid))
            return true;
        return g.isAllowRemoteDestroy();
    }

    public boolean isAllowSendBlackboard(String group, String jid) {
        if (group == null || jid == null) {
            return false;
        }
        // Accepts a full jid or a simple name. Owner and managers bypass the blackboard ban.
        String simpleName = group.contains("@") ? group.split("@")[0] : group;
        Group g = getGroupBySimpleName(simpleName);
        if (g == null) {
            return false;
        }
        if (g.isOwnerOrManager(jid)) {
            return true;
        }
        return !g.isForbiddenBlackBoard();
    }

    /**
     * Checks only the in-memory cache, not the database.
     */
    public boolean isGroupExist(String groupName) {
        if (groupCache == null || groupName == null) {
            Log.w("GroupManager", "groups or simple name is null," + groupName);
            return false;
        }
        String simpleName = groupName;
        if (groupName.contains("@")) {
            simpleName = groupName.split("@")[0];
            return (groupCache.get(simpleName) != null);
        }
        return (groupCache.get(groupName) != null);
    }

    public boolean isGroupExitsInDbBySimpleName(String simpleName) {
        boolean bHaveOne = false;
        try {
            // A null dbHelper throws here and is reported as "not found".
            bHaveOne = dbHelper.isExistsByField("groups", "group_simplename", simpleName);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("GroupManager", "GroupExitsInDbBySimpleName mDBHelper id null");
        }
        return bHaveOne;
    }

    /**
     * 判断某群组是否还在临时群组里。
     *
     * @param simpleName 要判断的群名
     * @return 如果存在则返回true，反之false。
     */
    public boolean isGroupInTempCache(String simpleName) {
        if (TextUtils.isEmpty(simpleName)) return false;
        if (tempGroups == null)
            return false;
        Group temp = (Group) tempGroups.get(simpleName.hashCode());
        return temp != null;
    }

    /**
     * 判断某个群组里是否有权限发现成员，要注意只要群主和群里有权限的管理员才可以看到群成员详细信息
     */
    public boolean isLimitedByMemberHideProperty(String simpleName) {
        Group g = getGroupBySimpleName(simpleName);
        if (g == null) {
            Log.w("GroupManager", "group is null:" + simpleName);
            return false;
        }
        User me = UserManager.getInstance().getUserMe();
        if (me == null) {
            Log.w("GroupManager", "user me is null:" + simpleName);
            return true;
        }
        if (g.isOwnerOrManager(me.getJID())) return false;
        return g.isMemberHide();
    }

    /**
     * 禁言模式下判断用户是否被限制发言
     */
    public boolean isLimitedInBanMode(String sessionId) {
        String simpleGName = sessionId;
        // Full group jids contain "conference." and are reduced to the simple name.
        if (sessionId.contains("conference.")) {
            simpleGName = getSimpleNameByGroupname(sessionId);
        }
        Group g = getGroupBySimpleName(simpleGName);
        User me = UserManager.getInstance().getUserMe();
        if (me == null || g == null) {
            Log.w("GroupManager", "me or g is null:" + g);
            return false;
        }

        // Only-owner-voice is checked first. Under it, owner and managers may still speak, while
        // only-audio limits everyone.
        if (g.isOnlyOwnerVoice()) {
            return !g.isOwnerOrManager(me.getJID());
        } else if (g.isOnlyAudio()) {//群里设置了禁止发言
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断某个名字是否在某个群组里面.
     *
     * @param name     要判断的名字
     * @param fullName 该群的名字
     * @return 如果存在则返回true，不存在或出错返回false.
     */
    public boolean isMemberInGroupByName(String name, String fullName) {
        if (name == null || fullName == null) {
            Log.w("GroupManager", "some var is null,group name:" + fullName + ",name:" + name);
            return false;
        }

        // Compares against member user names, not nicknames.
        String groupName = getSimpleNameByGroupname(fullName);
        Group group = (Group) groupCache.get(groupName);
        if (group == null) {
            Log.w("GroupManager", "g is null judge failed");
            return false;
        }
        ArrayList<String> members = group.getMemberListName();
        int size = members.size();
        for (int i = 0; i < size; i++) {
            if (members.get(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 某人是否在其他群组中
     */
    public boolean isOneMemberInOtherGroup(String uname, String currGroup) {
        // Keys of the returned map are group names, so this checks whether currGroup is among
        // uname's groups.
        HashMap<String, String> groups = getMultipleGroupsMembersNameList(uname);
        if (groups == null) return false;
        return groups.containsKey(currGroup);
    }

    /**
     * 判断某个名字是否在某些群组里面,如果有在群组中,则返回true,
     * 这个uname对应的是这个用户名,不是群名.
     */
    public boolean isSomeBodyInGroups(String uname) {
        if (groupCache == null || uname == null) {
            Log.w("GroupManager", "some var is null,uname:" + uname);
            return false;
        }
        // Values are re-read per key, and a group removed concurrently is skipped.
        for (Object groupName : groupCache.keySet()) {
            Group g = (Group) groupCache.get(groupName);
            if (g == null) continue;
            if (g.isMemberInGroup(uname)) return true;
        }

        return false;
    }

    /**
     * Returns "success", the error text from the server, or null on no connection, send failure,
     * timeout or a non-result reply.
     */
    public String joinAllMucroomToServer() {
        ConnectionManager connectionManager = ConnectionManager.XmppConnectionManager.getInstance();
        XMPPConnection conn = connectionManager.getConnection();
        if (conn == null) {
            Log.w("GroupManager", "connection is null,join-all-mucroom failed");
            return null;
        }
        Stanza newSetPresenceIQ = new JoinAllMucRoomIQ();
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(newSetPresenceIQ.getStanzaId()));
        try {
            conn.sendStanza(newSetPresenceIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when join-all-mucroom to server.");
            return null;
        }
        IQ joinAllMucRoomIQ;
        try {
            // A reply that is not an IQ fails the cast and is handled as a parse failure.
            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            joinAllMucRoomIQ = (IQ) result;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse join-all-mucroom result.");
            return null;
        }
        if (joinAllMucRoomIQ == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send join-all-mucroom info.");
            return null;
        }
        if (joinAllMucRoomIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send join-all-mucroom info."
                    + joinAllMucRoomIQ.getError().toString());
            return joinAllMucRoomIQ.getError().toString();
        }
        if ("result".equals(joinAllMucRoomIQ.getType().toString())) {
            Log.i("GroupManager", "join-all-mucroom successful");
            return "success";
        } else {
            Log.i("GroupManager", "join-all-mucroom failed");
            return null;
        }
    }

    /**
     * 群聊室不为空时，向消息发送器添加重新加入所有群的处理器。
     */
    public void joinWithHistory(MultiUserChat chat, int maxChars)
            throws Exception {
        if (chat == null) {
            Log.w("GroupManager", "muc is null");
            return;
        }
        MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
    }

    /**
     * 群聊室不为空时，向消息发送器添加重新加入所有群的处理器。
     */
    public void joinWithSince(MultiUserChat chat, Date since)
            throws Exception {
        if (chat == null) {
            Log.w("GroupManager", "muc is null join failed");
            return;
        }
        MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
    }

    /**
     * 群聊室不为空时，向消息发送器添加重新加入所有群的处理器。
     */
    public void joinWithoutHistory(MultiUserChat chat)
            throws Exception {
        if (chat == null) {
            Log.w("GroupManager", "muc is null");
            return;
        }
        MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
    }

    /**
     * Returns "kick_success", "kick_failed", the localized "had removed" text, or a description
     * from the server's error JSON.
     */
    public String kickMemberFromExistGroup(String groupJid, JSONArray usersName) {
        ConnectionManager connectionManager = ConnectionManager.XmppConnectionManager.getInstance();
        String simpleGName = getSimpleNameByGroupname(groupJid);
        JSONArray Jusers = new JSONArray();//只踢去掉domain的用户名
        // If an entry cannot be read, the users collected so far are still kicked.
        try {
            for (int i = 0; i < usersName.length(); i++) {
                Jusers.put(usersName.getString(i).split("@")[0]);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Stanza newKickIQ = new KickMemberIQ(simpleGName, Jusers);
        Stanza result = null;
        XMPPConnection connection = connectionManager.getConnection();
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(newKickIQ.getStanzaId()));
        try {
            connection.sendStanza(newKickIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when kick group memebr.");
            return "kick_failed";
        }

        KickMemberIQ kickGroupMemberIQ;
        try {
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // An error reply is not a KickMemberIQ, so the cast throws. The reply stays in result,
            // and its error is examined in the catch.
            kickGroupMemberIQ = (KickMemberIQ) result;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                Log.i("GroupManager", "encounter excp(fail) when parse kick group mem result," + result.toXML().toString());
                //在此处根据网络请求异常的信息，来过滤出来，服务器携带的错误：不能踢不属于群成员的人的逻辑
                if (result.getError() != null) {
                    String errInfo = result.getError().getDescriptiveText();
                    // The server reports the users are not in the room, so they are removed
                    // locally as if kicked.
                    if (!TextUtils.isEmpty(errInfo) && errInfo.contains("not in the room")) {
                        Group group = getGroupBySimpleName(simpleGName);
                        UserManager.getJidByName(AppConfigManager.getInstance().getUsername());
                        for (int i = 0; i < usersName.length(); i++) {
                            String hideThisUserJID = null;
                            try {
                                hideThisUserJID = usersName.getString(i);
                                String friendJID = hideThisUserJID.split("@")[0];
                                // The member map is keyed by bare user name, while message hiding
                                // takes the full jid.
                                group.removeOneMemberFromMap(friendJID);
                                MessageManager.getInstance().hideAllMessagesByGroupAndMember(groupJid, hideThisUserJID);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        String responseText = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds
                                .had_removed);
                        // Persist, resync the list and refresh the UI so every view drops the
                        // removed users.
                        updateGroupMembersInfoInDB(group);
                        syncGroupsListInfo();
                        AppContextHolder.sendRefreshGroupInfoBrocast(groupJid);
                        return responseText;
                    } else if (result.getError().getErrorGenerator() != null
                            && result.getError().getErrorGenerator().contains("not in the room")) {
                        Group group = getGroupBySimpleName(simpleGName);
                        String myJID = UserManager.getJidByName(AppConfigManager.getInstance().getUsername());
                        for (int i = 0; i < usersName.length(); i++) {
                            String hideThisUserJID = null;
                            try {
                                hideThisUserJID = usersName.getString(i);//hideThisUserJID为带domain的,
                                String degradeMsgWaiting = StringUtils
                                        .generateGroupTipsContent(StringResourceIds.x_removed_group,
                                                groupJid, hideThisUserJID, myJID);
                                MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()),
                                        groupJid, "group",
                                        "recv_message",
                                        TimeUtils.getRightTime(),
                                        degradeMsgWaiting, false);
                                String friendJID = hideThisUserJID.split("@")[0];
                                group.removeOneMemberFromMap(friendJID);
                                MessageManager.getInstance().hideAllMessagesByGroupAndMember(groupJid, hideThisUserJID);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        updateGroupMembersInfoInDB(group);
                        syncGroupsListInfo();
                        AppContextHolder.sendRefreshGroupInfoBrocast(groupJid);
                        return "kick_success";
                    } else if (!TextUtils.isEmpty(errInfo) && errInfo.contains("description")) {
                        try {
                            JSONObject errorObj = JSON.parseObject(errInfo);
                            if (errorObj.containsKey("description")) {
                                return errorObj.getString("description");
                            }
                        } catch (Exception ignored) {
                        }

                    }

                }
            }
            return "kick_failed";
        }
        if (kickGroupMemberIQ == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send kick group mem message");
            return "kick_failed";
        }
        if (kickGroupMemberIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send kick group member."
                    + kickGroupMemberIQ.getError().toString());
            return "kick_failed";
        }
        if (kickGroupMemberIQ.isKickGroupMemberSuccess()) {
            return "kick_success";
        } else {
            return "kick_failed";
        }

    }

    /**
     * 解析字符串为发言限制名单.
     */
    public List<String> loadBanSpeakList(String benSpeakList) {
        List<String> banList = new ArrayList<String>();
        com.alibaba.fastjson.JSONArray list;
        try {
            if (!TextUtils.isEmpty(benSpeakList)) {
                list = JSON.parseArray(benSpeakList);
                for (int i = 0; i < list.size(); i++) {
                    banList.add(list.getString(i));
                }
            }
        } catch (com.alibaba.fastjson.JSONException e1) {
            e1.printStackTrace();
        }
        return banList;
    }

    /**
     * Returns members keyed by user name. Null or empty input gives an empty map. On a parse error
     * the members added so far are returned.
     */
    public ConcurrentHashMap<String, GroupUser> loadGroupMembers(String membersStr, String simpleGroupName) {
        ConcurrentHashMap<String, GroupUser> groupMembers = new ConcurrentHashMap<String, GroupUser>(); //群成员
        if (membersStr == null || membersStr.length() == 0) return groupMembers;
        try {

            com.alibaba.fastjson.JSONArray memberIn = JSON.parseArray(membersStr);
            JSONObject nodeValue;
            boolean meFound = false;
            User me = null;
            for (int j = 0; j < memberIn.size(); j++) {
                nodeValue = memberIn.getJSONObject(j);
                String userName = nodeValue.getString("username");
                String memberName = nodeValue.getString("nickname");
                // Entries without a user name are skipped.
                if (StringUtils.isEmptyString(userName)) {
                    Log.w("GroupManager", "user name is null," + userName
                            + ",nick:" + memberName + ",in group:" + simpleGroupName);
                } else {
                    // Only the first entry matching my user name gets the full User object. Every
                    // other entry, including later duplicates of me, gets only the user name.
                    if (!meFound && AppConfigManager.getInstance().getUsername().equals(userName)) {
                        me = UserManager.getInstance().getUserMe();
                        meFound = true;
                    } else {
                        me = null;
                    }
                    GroupUser tempGU = null;
                    if (me == null) {
                        tempGU = new GroupUser(null, userName);
                    } else {
                        tempGU = new GroupUser(me);
                    }
                    tempGU.loadNickname(memberName);
                    // A duplicate user name replaces the earlier entry.
                    groupMembers.put(userName, tempGU);
                }
            }
        } catch (com.alibaba.fastjson.JSONException e1) {
            e1.printStackTrace();
            Log.w("GroupManager", "load group :" + simpleGroupName + "'s members error");
        }
        return groupMembers;
    }

    /**
     * Returns null when the input cannot be parsed.
     */
    public com.alibaba.fastjson.JSONArray loadSpecialAttentionList(String attentionList) {
        com.alibaba.fastjson.JSONArray array = null;
        try {
            array = JSON.parseArray(attentionList);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 对消息进行标星操作
     */
    public Observable<Integer> modifyAttentionMsg(ChatMessage msg, boolean starFalg) {
        if (msg == null) {
            Log.w("GroupManager", "msg is null add attention failed");
            return null;
        }
        User userMe = UserManager.getInstance().getUserMe();
        if (userMe == null) {
            Log.w("GroupManager", "use me is null");
            return null;
        }
        if ("group".equals(msg.getChatType()) && !TextUtils.isEmpty(msg.getWith())) {
            Group g = GroupManager.getInstance().getGroupBySimpleName(msg.getWith().split("@")[0]);
            // Owner and managers may star messages even when the blackboard is forbidden. Others
            // get a toast and no request.
            if (g != null && g.isForbiddenBlackBoard() && !g.isOwnerOrManager(userMe.getJID())) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.group_no_black_board));
                return null;
            }
        }

        String mySessionId = StringUtils.getSessionIdByName(msg.getWith(), userMe.getName());
        long seq = msg.getmSeqNO();
        // The request identifies the message by its sequence number, so a value below 1 cannot be
        // sent.
        if (seq < 1) {
            Log.w("GroupManager", "illegal seq do not continue");
            return null;
        }
        List<Long> seqs = new ArrayList<Long>();
        seqs.add(seq);
        AttentionMessageManagementIq attentionMessageManagementIq = new
                AttentionMessageManagementIq(mySessionId, seqs, starFalg);
        // The reply is mapped through checkOpResult to an Integer result code.
        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(attentionMessageManagementIq)
                .map(s -> checkOpResult(s));
    }

}
