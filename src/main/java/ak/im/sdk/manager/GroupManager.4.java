package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.DestroyGroupIq;
import app.smack.ErrorTextParser;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.asim.protobuf.Akeychat;
import app.display.DisplayNameHelper;
import app.event.ToastEvent;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.AbstractError;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class GroupManager {
    private static DataBaseHelper dbHelper;
    private ConcurrentMap groupCache = null;
    private ConcurrentHashMap reviewMap;

    /**
     * Null or empty input returns early. Messages, notifications and cache entries are cleared per
     * name, then the rows are deleted in one batch.
     */
    public void deleteGroups(ArrayList<String> groupNameList) {
        if ((groupNameList == null) || (groupNameList.size() == 0)) {
            Log.i("GroupManager", "do not need delete groups data");
            return;
        }
        MessageManager messageManager = MessageManager.getInstance();
        NoticeManager noticeManager = NoticeManager.getInstance();

        Iterator it = groupNameList.iterator();
        while (it.hasNext()) {
            String groupName = (String) it.next();
            messageManager.deleteSessionMessage(groupName);
            noticeManager.clearIMMessageNotify(groupName);
            noticeManager.delNoticeByWith(groupName);
            deleteGroupInRamByGroupName(groupName);
        }
        delGroupsInDB(groupNameList);
    }

    public String createOneGroupByUserObj(List<User> members, String news) {
        String myUserName = AppConfigManager.getInstance().getUsername();

        String roomName;
        try {
            roomName = myUserName + "_" + TimeUtils.getCurDateLong();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("GroupManager", "create failed for room exception");
            return "group_create_fail";
        }
        roomName = roomName + "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();
        Log.i("GroupManager", "roomName :" + roomName);

        User userMe = UserManager.getInstance().getUserMe();
        if (userMe == null) {
            Log.w("GroupManager", "user me is null");
            return "group_create_fail";
        }
        Group g = new Group(roomName);
        g.setAvatarUrl("");
        g.setNews("");
        g.setOnlyAudio(false);
        g.setOnlyOwnerVoice(false);
        String bindingId= userMe.getBindingID();
        // Security is on only when the binding id is non-null, non-empty and not the literal text
        // "null".
        if(bindingId!=null&&!"".equals(bindingId)&&!"null".equals(bindingId)) {
            g.setSecurity(true);
        }else{
            g.setSecurity(false);
        }
        // An existing cached group with the same simple name is not recreated.
        if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(roomName))) {
            return roomName;
        }
        g.setSimpleName(getSimpleNameByGroupname(roomName));
        g.setName(roomName);
        g.setNickName(initGroupNameByMemberObj(members));
        g.setPubilcGroup(false);
        ConcurrentHashMap realMembers = new ConcurrentHashMap();
        // userMe is fetched again here, falling back to the locally stored record and then a
        // lookup by name.
        userMe = UserManager.getInstance().getUserMe();
        if (userMe == null) {
            userMe = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
            if (userMe == null) {
                userMe = UserManager.getInstance().getUserByName(AppConfigManager.getInstance().getUsername(),false);
                if (userMe == null) {
                    Log.w("GroupManager", "can't get userme so return null.");
                    return null;
                }
            }
        }
        g.setOwner(userMe.getName());

        // This relies on User.equals. If the current user is already in members, the loop below
        // adds it instead.
        if (!members.contains(userMe)) {
            GroupUser groupuser = new GroupUser(userMe);
            groupuser.refreshPY();
            realMembers.put(userMe.getName(), groupuser);
        }
        if (members.size() > 0) {
            Iterator failed = members.iterator();
            while (failed.hasNext()) {
                User user = (User) failed.next();
                if (user == null) {
                    Log.w("GroupManager", "can't get user so some error happened null.");
                } else {
                    Log.i("GroupManager", "add one stranger into group,jid:" + user.getJID());
                    GroupUser groupuser = new GroupUser(user);
                    groupuser.refreshPY();
                    // Members are keyed by name, so duplicate users collapse into one entry.
                    realMembers.put(user.getName(), groupuser);
                }
            }
        }
        if (realMembers.size() < 1) {
            Log.w("GroupManager", "group memebr list is err ,so create failed.");
            return "group_create_fail";
        } else {
            g.setMemberList(realMembers);
            // The group is cached before createGroup runs.
            addGroupToRam(g);
            String simpleName = createGroup(g, news);
            return simpleName;
        }
    }

    public void delGroupBySimplenameLocal(String simpleName) {
        if (dbHelper == null) {
            Log.d("GroupManager", "mDBHelper id null");
        } else {
            int ret = this.deleteByField("groups", "group_simplename", simpleName);
            Log.i("GroupManager", "delete group by simplelocal name:" + simpleName + ",result:" + ret);
        }
    }

    public void delGroupsInDB(ArrayList<String> list) {
        if (dbHelper == null) {
            Log.d("GroupManager", "mDBHelper id null");
        } else {
            this.deleteByField("groups", "group_name", list);
        }
    }

    /**
     * This returns 0 when there is no database helper; otherwise it returns the helper's result.
     */
    public int deleteByField(String table, String field, String value) {
        if (dbHelper == null) {
            Log.w("GroupManager", "delete by filed is failed for null db helper");
            return 0;
        } else {
            return dbHelper.deleteByField(table, field, value);
        }
    }

    public void deleteGroupInRamByGroupName(String name) {
        deleteGroupInRamByGroupSimepleName(getSimpleNameByGroupname(name));
    }

    /**
     * A missing cache or name never throws; it only logs a stack trace and leaves the cache
     * untouched.
     */
    public void deleteGroupInRamByGroupSimepleName(String simplename) {
        if (groupCache != null && simplename != null) {
            removeGroupFromRam(simplename);
        } else {
            new Exception("remove group excp").printStackTrace();
            Log.w("GroupManager", "some var is null delete group form ram failed,simple name:" + simplename);
        }
    }

    /**
     * Observable.create is lazy: nothing is sent until subscription, and each subscription repeats
     * the request.
     */
    public Observable<Akeychat.MucReviewDeleteResponse> deleteMucReview(String groupName, long reviewId) {
        return Observable.create(emitter -> deleteMucReviewInternal(groupName, reviewId, emitter));
    }

    public Observable<Akeychat.MucVoteDeleteResponse> deleteMucVote(String groupName, long voteId) {
        return Observable.create(emitter -> deleteMucVoteInternal(groupName, voteId, emitter));
    }

    /**
     * dbHelper is static, so closing it here affects every instance. Afterwards, methods that
     * check the cache return empty results or false.
     */
    public void destroy() {
        if (this.dbHelper != null) {
            this.dbHelper.closeDatabase(null);
            this.dbHelper = null;
        }
        if (this.groupCache != null) {
            this.groupCache.clear();
            this.groupCache = null;
        }
        EventBusHelper.unregister(this);
    }

    public boolean destroyOneGroup(String groupName,boolean remoteDestroy) {
        // The IQ carries only the part of the name before "@".
        Stanza destroyGroup = new DestroyGroupIq(groupName.split("@")[0], remoteDestroy);
        ConnectionManager.XmppConnectionManager connectionManager = ConnectionManager.XmppConnectionManager.getInstance();
        XMPPConnection connection = connectionManager.getConnection();
        // The collector is created before the stanza is sent, so a fast reply cannot arrive
        // unseen.
        StanzaCollector responseCollector = connection.createStanzaCollector(new StanzaIdFilter(destroyGroup.getStanzaId()));
        Stanza response = null;
        DestroyGroupIq responseIq = null;
        try {
            connection.sendStanza(destroyGroup);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when quit group .");
            return false;
        }
        long timeout = SmackConfiguration.getDefaultReplyTimeout();

        try {
            // nextResult gives null on timeout, and the cast throws ClassCastException when the
            // reply is some other IQ type. Both cases land in the catch below.
            response = responseCollector.nextResult(timeout);
            responseIq = (DestroyGroupIq) response;
            responseCollector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse quit group  result");
            // The response may be null here. The inner try absorbs that, so only an error text
            // containing "is not exists" counts as success. The group is then treated as already
            // gone and removed locally, followed by a full list sync.
            try {
                String errorText = ErrorTextParser.parseErrorText(((IQ)response).getChildElementXML().toString());
                if (errorText != null && errorText.contains("is not exists")) {
                    NoticeManager.getInstance().clearIMMessageNotify(groupName);
                    deleteGroupInRamByGroupName(groupName);
                    AppContextHolder.sendRefreshGroupInfoBrocast(null);
                    AppContextHolder.sendRefreshMsgBroadcast();
                    AppContextHolder.sendRefreshGroupListBrocast();
                    delGroupBySimplenameLocal(getSimpleNameByGroupname(groupName));
                    syncGroupsListInfo();
                    return true;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Only a reply of the wrong type goes on to show the server's error text as a toast.
            // Every other failure just returns false.
            if (!(e instanceof ClassCastException)){
                return false;
            }
            AbstractError error = ((IQ)response).getError();
            if (error != null){
                String message = error.getDescriptiveText();
                if (!TextUtils.isEmpty(message)){
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(message));
                }
            }
            return false;
        }

        // A null result here means no reply arrived within the default timeout.
        if (responseIq == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send quit group  message");
            return false;
        } else if (responseIq.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send quit group ." + responseIq.getError().toString());
            return false;
        } else if (!responseIq.isDestroyGroupSuccess()) {
            return false;
        } else if (groupCache != null) {
            long groupListVersionCode = responseIq.getmListVersionCode();
            if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(groupName))) {
                try {
                    NoticeManager.getInstance().clearIMMessageNotify(groupName);
                    deleteGroupInRamByGroupName(groupName);
                    AppContextHolder.sendRefreshGroupInfoBrocast(null);
                    AppContextHolder.sendRefreshMsgBroadcast();
                    AppContextHolder.sendRefreshGroupListBrocast();
                    delGroupBySimplenameLocal(getSimpleNameByGroupname(groupName));
                    // This compares the stored list version with the one in the reply, passing 1
                    // as the third argument. When it returns true, only the stored version is
                    // updated; otherwise a full group-list sync runs from the reply's version.
                    if (StringUtils.dontNeedSyncAllGroup(getInstance().getGroupListVersionCode(), groupListVersionCode, 1)) {
                        updateGroupsListSyncInfo(groupListVersionCode);
                    } else {
                        getInstance().syncGroupsListInfo(groupListVersionCode);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Names in this group that are absent from the multi-group member map are deleted as
     * strangers. If the map is null, an empty list is passed on.
     */
    public void deleteStrangersInGroupFromDB(String groupName) {
        Group group = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
        if (group == null) {
            return;
        }
        ArrayList strangerList = new ArrayList();
        HashMap nameList = getMultipleGroupsMembersNameList(groupName);
        Iterator it = group.getMemberListName().iterator();

        String name;
        while (it.hasNext()) {
            name = (String) it.next();
            if (nameList != null && !nameList.containsKey(name)) {
                strangerList.add(name);
            }
        }
        UserManager.getInstance().deleteStrangersFromDB(strangerList);
    }

    public Observable<Akeychat.MucReviewResponse> doReview(String groupName, long reviewId, String content,
            List<Akeychat.MucReviewItem> items) {
        return Observable.create(emitter -> doReviewInternal(groupName, reviewId, content, items, emitter));
    }

    public Observable<Akeychat.MucVoteResponse> doVote(String groupName, long voteId, List<Integer> options, String remark) {
        return Observable.create(emitter -> doVoteInternal(groupName, voteId, options, remark, emitter));
    }

    public Group generateAGroup(Akeychat.MucRoomInfo info) {
        return generateAGroup(info, false);
    }

    /**
     * Only fields present in the message overwrite the new Group. A few fields fall back to fixed
     * defaults when absent. The group is also put into the cache before its ContentValues are
     * returned.
     */
    public ContentValues generateAGroupToSave(Akeychat.MucRoomInfo info, boolean skipUserLookup) {
        Group group = new Group(StringUtils.getGroupNameBySimpleName(info.getMucroommname()));
        group.setmVersionCode(info.getVersioncode());
        if (info.hasSubject()) {
            group.setNickName(info.getSubject());
        }
        group.setOwner(info.getOwner());
        if (info.hasNews()) {
            group.setNews(info.getNews());
        }
        if (info.hasSecurity()) {
            group.setSecurity(info.getSecurity());
        }
        if (info.hasAvatarUrl()) {
            group.setAvatarUrl(info.getAvatarUrl());
        }
        if (info.hasOnlyOwnerVoice()) {
            group.setOnlyOwnerVoice(info.getOnlyOwnerVoice());
        }
        if (info.hasOnlyAudio()) {
            group.setOnlyAudio(info.getOnlyAudio());
        }
        if (info.hasAkeyid()) {
            group.setAkeyId(info.getAkeyid());
        }
        if (info.hasAkeyidsearch()) {
            group.setAllowSearchByAkeyId(info.getAkeyidsearch());
        }
        if (info.hasScreenshotPunish()) {
            group.setScreenShotPunish(info.getScreenshotPunish());
        }
        if (info.hasReadonlyScreenshotPunish()) {
            group.setReadScreenShotPunish(info.getReadonlyScreenshotPunish());
        }
        if (info.getMemberinfolistCount() > 0) {
            List<Akeychat.MucMemberInfo> memberInfoList = info.getMemberinfolistList();
            if (memberInfoList != null) {
                ConcurrentHashMap<String, GroupUser> members = new ConcurrentHashMap<>();
                // Only the first entry matching the current username takes the local "me" user.
                // Any later duplicate goes through the normal lookup.
                boolean meHandled = false;
                for (Akeychat.MucMemberInfo memberInfo : memberInfoList) {
                    String username = memberInfo.getUsername();
                    User user;
                    if (!meHandled && AppConfigManager.getInstance().getUsername().equals(username)) {
                        user = UserManager.getInstance().getUserMe();
                        meHandled = true;
                    } else if (!skipUserLookup) {
                        user = UserManager.getInstance().getUserInfoByNameForGroup(username);
                    } else {
                        user = null;
                    }
                    GroupUser groupUser;
                    // With skipUserLookup, a member is built from the name alone. Otherwise an
                    // unknown user gets a placeholder holding only its name and JID.
                    if (skipUserLookup && user == null) {
                        groupUser = new GroupUser(null, username);
                    } else {
                        if (user == null) {
                            user = new User();
                            user.setName(username);
                            user.setJID(UserManager.getJidByName(username));
                        }
                        groupUser = new GroupUser(user);
                    }
                    if (memberInfo.hasNickname()) {
                        groupUser.setmNickname(memberInfo.getNickname());
                    }
                    // Members are keyed by username, so a repeated name keeps the last entry.
                    members.put(username, groupUser);
                }
                group.setMemberList(members);
            }
        }
        if (info.hasIsPublic()) {
            group.setPubilcGroup(info.getIsPublic());
        }
        if (info.hasMemberCount()) {
            group.setMemberCount(info.getMemberCount());
        }
        if (info.hasMemberSendTopMessage()) {
            // The stored flag is the inverse of the server's "members may send top message".
            group.setForbiddenBlackBoard(!info.getMemberSendTopMessage());
        }
        // Managers are looked up among the members built above, so the member list must be set
        // first. A manager missing from it is logged and skipped.
        if (info.getMucroomManagersCount() > 0) {
            for (String managerName : info.getMucroomManagersList()) {
                GroupUser manager = group.getMemberByName(managerName);
                if (manager != null) {
                    group.getmGroupManagerMap().put(managerName, manager);
                } else {
                    Log.d("GroupManager",
                            "the manager is not exist in group, key is " + managerName + ",group name is " + group.getName());
                }
            }
        }
        // A repeated protobuf field cannot tell "sent empty" from "not sent", so this flag marks
        // an explicit clear. It runs after the additions and therefore wins over them.
        if (info.hasEmptyMucroomManagers() && info.getEmptyMucroomManagers()) {
            group.getmGroupManagerMap().clear();
        }
        if (info.hasAutoRequestAgree()) {
            group.setAllowJoinDirect(info.getAutoRequestAgree());
        }
        if (info.hasRemoteDestroyAllowed()) {
            // When absent, remote destroy defaults to allowed. The sign-in auto/public flags below
            // default to true, and card sending and the speak limit default to false and 0.
            group.setAllowRemoteDestroy(info.getRemoteDestroyAllowed());
        } else {
            group.setAllowRemoteDestroy(true);
        }
        if (info.hasPrivateKeyBundle()) {
            group.setmKeyBundle(info.getPrivateKeyBundle());
        }
        if (info.hasMemberHide()) {
            group.setMemberHide(info.getMemberHide());
        }
        if (info.hasBanViewMemberInfo()) {
            group.setForbiddenCheckMemInfo(info.getBanViewMemberInfo());
        }
        if (info.getBanSpeakMembersCount() > 0) {
            group.setBanSpeakMembers(info.getBanSpeakMembersList());
        }
        // This works the same way as the manager flag: an explicit empty marker replaces any ban
        // list set just above.
        if (info.hasEmptyBanSpeakMembers() && info.getEmptyBanSpeakMembers()) {
            group.setBanSpeakMembers(new ArrayList<>());
        }
        if (info.hasForbiddenBurn()) {
            group.setForbiddenBurn(info.getForbiddenBurn());
        }
        if (info.hasGroupInfoProhibited()) {
            group.setProhibitedGroupInfo(info.getGroupInfoProhibited());
        }
        if (info.hasAllowMembersVote()) {
            group.setAllowMembersVote(info.getAllowMembersVote());
        }
        if (info.hasStorageDayType()) {
            group.setStorageDaySetType(info.getStorageDayType().getNumber());
        }
        if (info.hasForbidModGroupNickname()) {
            group.setProhibitedNickname(info.getForbidModGroupNickname());
        }
        if (info.hasSignInAuto()) {
            group.setAutoOfSign(info.getSignInAuto());
        } else {
            group.setAutoOfSign(true);
        }
        if (info.hasSignInPublic()) {
            group.setPublicOfSign(info.getSignInPublic());
        } else {
            group.setPublicOfSign(true);
        }
        if (info.hasSignInSwitch()) {
            group.setOpenOfSign(info.getSignInSwitch());
        }
        if (info.hasSignInMessage()) {
            group.setPasswordOfSign(info.getSignInMessage());
        }
        if (info.hasLeaveGroupRemind()) {
            group.setLeaveGroupRemind(info.getLeaveGroupRemind());
        }
        if (info.hasAllowMembersSendCards()) {
            group.setAllowSendCard(info.getAllowMembersSendCards());
        } else {
            group.setAllowSendCard(false);
        }
        if (info.hasSendMessageLimit()) {
            group.setSpeakFrenquency(info.getSendMessageLimit().getNumber());
        } else {
            group.setSpeakFrenquency(0);
        }
        if (info.hasGroupMessageStoreDay()) {
            group.setGroupMessageStoreDay(info.getGroupMessageStoreDay());
        }
        if (info.hasAllowMembersVoip()) {
            group.setGroupMuc(info.getAllowMembersVoip());
        }
        addGroupToRam(group);
        return getGroupContentValues(group);
    }

    /**
     * The map is created on first use. A review with the same id replaces the earlier one.
     */
    public void generateReview(Akeychat.MucReviewInfo info) {
        if (reviewMap == null) {
            reviewMap = new ConcurrentHashMap<>();
        }
        reviewMap.put(info.getMucReviewId(), info);
    }

    /**
     * The group's owner must still be the previous owner and must resolve to a user, since the tip
     * text and the sender JID are both taken from it.
     */
    public void generateTransferGroupOnwerTipsMessage(String newOwnerName, Group group) {
        String oldOwnerName = group.getUserByName(group.getOwner()).getName();
        GroupUser newOwner;
        if (isMemberInGroupByName(newOwnerName, group.getName())) {
            newOwner = group.getMemberByName(newOwnerName);
        } else {
            newOwner = null;
        }
        String tips;
        // Four wordings cover whether the current user is the old owner or the new one, and
        // whether the new owner is still a member.
        if (AppConfigManager.getInstance().getUsername().equals(oldOwnerName)) {
            if (newOwner != null) {
                tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                        DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(newOwner),
                        StringUtils.getStrByResId(StringResourceIds.you));
            } else {
                tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                        StringUtils.getStrByResId(StringResourceIds.original_group_owner),
                        StringUtils.getStrByResId(StringResourceIds.you));
            }
        } else if (newOwner != null) {
            if (AppConfigManager.getInstance().getUsername().equals(newOwner.getName())) {
                tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                        StringUtils.getStrByResId(StringResourceIds.you),
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(group.getUserByName(group.getOwner())));
            } else {
                tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                        DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(newOwner),
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(group.getUserByName(group.getOwner())));
            }
        } else {
            tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                    StringUtils.getStrByResId(StringResourceIds.original_group_owner),
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(group.getUserByName(group.getOwner())));
        }
        MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
                "group", "recv_message", TimeUtils.getRightTime(), tips, false);
    }

    public void generateVoteData(List<Akeychat.MucVoteInfo> list) {
        if (list == null) {
            Log.w("GroupManager", "list is null");
            return;
        }
        for (Akeychat.MucVoteInfo info : list) {
            generateVoteData(info);
        }
    }

    /**
     * This returns a new list each call, empty when there is no cache. The null check covers
     * groups removed between reading a key and fetching its value.
     */
    public ArrayList<Group> getAllGroup() {
        Group g = null;
        ArrayList<Group> arrGroups = new ArrayList<Group>();
        if (groupCache == null) {
            Log.d("GroupManager", "groups is null.");
            return arrGroups;
        } else {
            Iterator iter = groupCache.keySet().iterator();
            while (iter.hasNext()) {
                String g_simpleName = (String) iter.next();
                g = (Group) groupCache.get(g_simpleName);
                if (g != null) {
                    arrGroups.add(g);
                }
            }
            return arrGroups;
        }
    }
    
    @Deprecated
    public String getDisplayNickForGroupMember(Group group, String userJid, Context context) {
        // Null arguments give an empty string. An unknown member falls back to user info, and then
        // to the "account was logged out" text.
        if (group == null || userJid == null || context == null)
            return "";
        GroupUser gu = group.getMemberByName(userJid);
        if (gu != null) {
            return DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(gu);
        }
        User u = UserManager.getInstance().getUserInfoByName(userJid, false, false);
        if (u != null) {
            return DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(u);
        }
        return ResourceUtils.getString(context, StringResourceIds.the_account_was_logout);
    }

    /**
     * This returns null when the text is not a valid bare JID.
     */
    public EntityBareJid getEntityBareJid(String jid) {
        try {
            return JidCreate.entityBareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result has one entry per cached group with a non-empty attention list. The value is that
     * list as JSON text.
     */
    public List<Akeychat.UserPrivateWithString> getFocusList() {
        List<Akeychat.UserPrivateWithString> resList = new ArrayList<>();
        if (groupCache == null) {
            Log.w("GroupManager", "contacter is null get null push status list");
            return resList;
        } else {
            Iterator iter = groupCache.keySet().iterator();
            Akeychat.UserPrivateWithString.Builder user = Akeychat.UserPrivateWithString.newBuilder();
            while (iter.hasNext()) {
                String contactkey = (String) iter.next();
                Group g = (Group) groupCache.get(contactkey);
                if (g == null) {
                    Log.w("GroupManager", "sorry its(" + contactkey + ") info is null,skit it");
                } else {
                    // One builder is reused, so it is cleared before each group.
                    user.clear();
                    com.alibaba.fastjson.JSONArray arr = g.getmAttentionList();
                    if (arr == null || arr.size() == 0) {
                        continue;
                    }
                    user.setWithId(StringUtils.getJidByName((contactkey)));
                    user.setValue(arr.toJSONString());
                    resList.add(user.build());
                }
            }
            return resList;
        }
    }
}
