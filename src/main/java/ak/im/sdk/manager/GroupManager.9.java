package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.uitls.AKTools;
import im.utils.Log;
import im.utils.StringUtils;
import app.smack.AllInfoSyncIq;

import android.content.ContentValues;
import android.util.SparseArray;
import com.asim.protobuf.Akeychat;

import event.GroupOwnerTransferEvent;
import app.event.NamedPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Process-wide singleton. Its single instance is created in InstanceHolder, and several methods
 * here read and write the shared static dbHelper.
 */
public class GroupManager {
    private static final String TAG = "GroupManager";
    private static DataBaseHelper dbHelper;
    private ConcurrentHashMap groupsByName;
    /**
     * Holder idiom: the instance is built when InstanceHolder is first touched, and JVM class
     * initialization guarantees it is built exactly once even under concurrent access.
     */
    abstract static class InstanceHolder{
        final static GroupManager s = new GroupManager();
    }
    /**
     * 更新群推送状态boolean
     *
     * @param pushStatus
     *            推送状态
     * @param group
     *            group对象
     */
    public  void updateGroupPushStatus(boolean pushStatus, Group group) {
        ContentValues values = new ContentValues();
        // Stored as the text "true" or "false", not as a SQL boolean, so readers must compare
        // strings.
        values.put("push_status", pushStatus + "");
        if (dbHelper == null) {
            Log.w(TAG, "updateGroup mDBHelper id null");
            return;
        }
        // The row is matched on group_name here, while updateWholeGroupInfoInDB matches on
        // group_simplename.
        if (dbHelper.isExistsByField("groups",
                "group_name", group.getName())) {
            dbHelper.update("groups", values,
                    "group_name=?", new String[] { group.getName() });
        } else {
            // 群记录可能不存在，此时插入一条记录
            dbHelper.insert("groups", values);
        }
    }
    public  void updateGroupSignInfoInDB(Group group){
        ContentValues cv = new ContentValues();
        if (group.isHasAutoChanged()) {
            cv.put("sign_in_auto", group.isAutoOfSign());
        }
        if (group.isHasOpenChanged()) {
            cv.put("sign_in_switch", group.isOpenOfSign());
        }
        if (group.isHasPublicChanged()) {
            cv.put("sign_in_public", group.isPublicOfSign());
        }
        if (group.isHasPassWordChanged()) {
            cv.put("sign_in_message", group.getPasswordOfSign());
        }
    }

    public void updateGroupsListSyncInfo(long newVersionCode) {
        SyncManager.getSingleton().updateSyncInfo("groups_list", newVersionCode);
    }

    public  void updateWholeGroupInfoInDB(Group g){
        if (dbHelper == null) {
            Log.w(TAG, "updateGroup mDBHelper is null-update-whole-g-info");
            return;
        }
        // When dbHelper is null, nothing is written and the caller gets no error.
        update("groups", getGroupContentValues(g), "group_simplename=?"
                , new String[]{g.getSimpleName()});
    }

    /**
     * judge a user is in group
     *
     * @param groupname group name
     * @param username  user name
     * @return true if user is in group
     */
    public  boolean userIsInGroup(String groupname, String username) {
        User u = new User();
        u.setJID(username);
        Group g = getGroupBySimpleName(getSimpleNameByGroupname(groupname));
        if (g == null) {
            Log.i(TAG, "groupname ：" + groupname + ",group is not exits");
            return false;
        }
        // Membership is checked by the part before '@', e.g. "u1@host" -> "u1", so a bare name
        // without '@' is used unchanged.
        return g.isMemberInGroup(username.split("@")[0]);
    }

    public  Group generateAGroup(Akeychat.MucRoomInfo mucRoomInfo,boolean allowCreateUserWhereNonSupport){
        Group mGroup = new Group(StringUtils.getGroupNameBySimpleName(mucRoomInfo.getMucroommname()));
        mGroup.setmVersionCode(mucRoomInfo.getVersioncode());
        if (mucRoomInfo.hasSubject()){
            mGroup.setNickName(mucRoomInfo.getSubject());
        }
        mGroup.setOwner(mucRoomInfo.getOwner());
        if (mucRoomInfo.hasNews()){
            mGroup.setNews(mucRoomInfo.getNews());
        }
        if (mucRoomInfo.hasSecurity()){
            mGroup.setSecurity(mucRoomInfo.getSecurity());
        }
        if (mucRoomInfo.hasAvatarUrl()){
            mGroup.setAvatarUrl(mucRoomInfo.getAvatarUrl());
        }
        if (mucRoomInfo.hasOnlyOwnerVoice()){
            mGroup.setOnlyOwnerVoice(mucRoomInfo.getOnlyOwnerVoice());
        }
        if (mucRoomInfo.hasOnlyAudio()){
            mGroup.setOnlyAudio(mucRoomInfo.getOnlyAudio());
        }
        if (mucRoomInfo.hasAkeyid()){
            mGroup.setAkeyId(mucRoomInfo.getAkeyid());
        }
        if (mucRoomInfo.hasAkeyidsearch()){
            mGroup.setAllowSearchByAkeyId(mucRoomInfo.getAkeyidsearch());
        }
        if (mucRoomInfo.hasScreenshotPunish()){
            mGroup.setScreenShotPunish(mucRoomInfo.getScreenshotPunish());
        }
        if (mucRoomInfo.hasReadonlyScreenshotPunish()){
            mGroup.setReadScreenShotPunish(mucRoomInfo.getReadonlyScreenshotPunish());
        }
        if (mucRoomInfo.getMemberinfolistCount()>0) {
            List<Akeychat.MucMemberInfo> memberinfolistList = mucRoomInfo.getMemberinfolistList();
            if (memberinfolistList != null) {
                ConcurrentHashMap<String,GroupUser> userList = new ConcurrentHashMap<>();
                // Only the first member entry equal to the logged-in username gets the shared
                // user-me object; meExist skips the comparison for later entries.
                boolean meExist = false;
                for (Akeychat.MucMemberInfo mucMemberInfo : memberinfolistList) {
                    String username = mucMemberInfo.getUsername();
                    User userTemp = null;
                    if (!meExist && AppConfigManager.getInstance().getUsername().equals(username)) {
                        userTemp = UserManager.getInstance().getUserMe();
                        meExist = true;
                    } else if (!allowCreateUserWhereNonSupport){
                        userTemp = UserManager.getInstance().getUserInfoByNameForGroup(username);
                    }
                    GroupUser userGroupTemp = null;
                    // Builds a GroupUser from the username alone so the member nickname can still
                    // be shown.
                    if (allowCreateUserWhereNonSupport&&(null==userTemp)){//重新生成一个groupuser，成员昵称仍然可以显示
                        userGroupTemp = new GroupUser(null,username);
                    }else {
                        // Fallback for an unknown user: a minimal User with only name and JID.
                        if (userTemp == null) {
                            userTemp = new User();
                            userTemp.setName(username);
                            userTemp.setJID(UserManager.getJidByName(username));
                        }
                        userGroupTemp = new GroupUser(userTemp);
                    }
                    if (mucMemberInfo.hasNickname()) {
                        userGroupTemp.setmNickname(mucMemberInfo.getNickname());
                    }
                    // Keyed by username, so a duplicate entry replaces the earlier one and keeps
                    // the last nickname.
                    userList.put(username, userGroupTemp);
                }
                mGroup.setMemberList(userList);
            }
        }
        if (mucRoomInfo.hasIsPublic())
            mGroup.setPubilcGroup(mucRoomInfo.getIsPublic());
        if (mucRoomInfo.hasMemberCount())
            mGroup.setMemberCount(mucRoomInfo.getMemberCount());
        // The server flag grants members the right to post top messages; the local flag forbids
        // it, hence the negation.
        if (mucRoomInfo.hasMemberSendTopMessage())
            mGroup.setForbiddenBlackBoard(!mucRoomInfo.getMemberSendTopMessage());//条件取反
        // Managers are only taken from the member list built above. A manager name with no member
        // entry is logged and dropped, so this must stay after setMemberList.
        if (mucRoomInfo.getMucroomManagersCount() >0){
            List<String> mucroomManagersList = mucRoomInfo.getMucroomManagersList();
            for (String key:mucroomManagersList){
                GroupUser groupUserManager = mGroup.getMemberByName(key);
                if (groupUserManager!=null){
                    mGroup.getmGroupManagerMap().put(key,groupUserManager);
                }else {
                    Log.d(TAG,"the manager is not exist in group, key is "+key+",group name is "+
                            mGroup.getName());
                }
            }
        }
        // Runs after the manager list is applied, so a true empty flag wins over any names sent in
        // the same message.
        if (mucRoomInfo.hasEmptyMucroomManagers()){
            if (mucRoomInfo.getEmptyMucroomManagers()){
                mGroup.getmGroupManagerMap().clear();
            }
        }
        if (mucRoomInfo.hasAutoRequestAgree()){
            mGroup.setAllowJoinDirect(mucRoomInfo.getAutoRequestAgree());
        }
        // Fields absent from the message get fixed defaults here, not left unset: remote destroy
        // true, sign-in auto and public true, send cards false, speak frequency 0.
        if (mucRoomInfo.hasRemoteDestroyAllowed()){
            mGroup.setAllowRemoteDestroy(mucRoomInfo.getRemoteDestroyAllowed());
        }else {
            mGroup.setAllowRemoteDestroy(true);//默认为允许远程解散
        }
        if (mucRoomInfo.hasPrivateKeyBundle()){
            mGroup.setmKeyBundle(mucRoomInfo.getPrivateKeyBundle());
        }

        if (mucRoomInfo.hasMemberHide()){
            mGroup.setMemberHide(mucRoomInfo.getMemberHide());
        }

        //成员是否可以查看群成员信息
        if (mucRoomInfo.hasBanViewMemberInfo()){
            mGroup.setForbiddenCheckMemInfo(mucRoomInfo.getBanViewMemberInfo());
        }
        //专人禁言
        if (mucRoomInfo.getBanSpeakMembersCount()>0){
            mGroup.setBanSpeakMembers(mucRoomInfo.getBanSpeakMembersList());
        }
        // Same precedence as managers: an explicit empty flag overrides a ban list sent alongside
        // it.
        if (mucRoomInfo.hasEmptyBanSpeakMembers()){
            if (mucRoomInfo.getEmptyBanSpeakMembers()){
                mGroup.setBanSpeakMembers(new ArrayList<>());
            }
        }
        if (mucRoomInfo.hasForbiddenBurn()){
            mGroup.setForbiddenBurn(mucRoomInfo.getForbiddenBurn());
        }
        if (mucRoomInfo.hasGroupInfoProhibited()){
            mGroup.setProhibitedGroupInfo(mucRoomInfo.getGroupInfoProhibited());
        }
        if (mucRoomInfo.hasAllowMembersVote()){
            mGroup.setAllowMembersVote(mucRoomInfo.getAllowMembersVote());
        }
        if (mucRoomInfo.hasStorageDayType()){
            mGroup.setStorageDaySetType(mucRoomInfo.getStorageDayType().getNumber());
        }
        if (mucRoomInfo.hasForbidModGroupNickname()){
            mGroup.setProhibitedNickname(mucRoomInfo.getForbidModGroupNickname());
        }
        if (mucRoomInfo.hasSignInAuto()){
            mGroup.setAutoOfSign(mucRoomInfo.getSignInAuto());
        }else {
            mGroup.setAutoOfSign(true);
        }
        if (mucRoomInfo.hasSignInPublic()){
            mGroup.setPublicOfSign(mucRoomInfo.getSignInPublic());
        }else {
            mGroup.setPublicOfSign(true);
        }

        if (mucRoomInfo.hasSignInSwitch()){
            mGroup.setOpenOfSign(mucRoomInfo.getSignInSwitch());
        }
        if (mucRoomInfo.hasSignInMessage()){
            mGroup.setPasswordOfSign(mucRoomInfo.getSignInMessage());
        }
        if (mucRoomInfo.hasLeaveGroupRemind()){
            mGroup.setLeaveGroupRemind(mucRoomInfo.getLeaveGroupRemind());
        }
        if (mucRoomInfo.hasAllowMembersSendCards()){
            mGroup.setAllowSendCard(mucRoomInfo.getAllowMembersSendCards());
        }else {
            mGroup.setAllowSendCard(false);
        }
        if (mucRoomInfo.hasSendMessageLimit()){
            // Stores the protobuf enum's wire number, not the enum itself.
            mGroup.setSpeakFrenquency(mucRoomInfo.getSendMessageLimit().getNumber()); //返回的是protobuf自动生成的代码
        }else {
            mGroup.setSpeakFrenquency(0);
        }
        if (mucRoomInfo.hasGroupMessageStoreDay()){
            mGroup.setGroupMessageStoreDay(mucRoomInfo.getGroupMessageStoreDay());
        }
        if (mucRoomInfo.hasAllowMembersVoip()){
            mGroup.setGroupMuc(mucRoomInfo.getAllowMembersVoip());
        }
        return mGroup;
    }


    public int startSyncGroupList(long versionCode) {
        SparseArray<Long> req = new SparseArray<>();
        req.put(5, versionCode);
        AllInfoSyncIq allInfoResponse = SyncManager.getSingleton().getSyncInfoResponse(req);
        if (allInfoResponse != null) {
            Akeychat.AllSyncResponse response = allInfoResponse.getmAllSyncResponse();
            if (response != null) {
                // A version code of 0 means a full list from scratch. Local groups absent from the
                // response are then deleted.
                syncGroupsListInfo(response.getMucRoomSyncResponse(), (versionCode==0L));
                return 0;
            } else {
                Log.w(TAG, "response is null sync failed");
                return -1;
            }
        } else {
            Log.w(TAG, "group sync is null sync failed");
            return -1;
        }
    }

    public void deleteByField(String tableName, String whereFiled, List<String> values) {
        if (dbHelper == null) {
            Log.w(TAG, "delete by filed is failed for null db helper");
            return;
        }
        dbHelper.deleteByField(tableName, whereFiled, values);
    }

    public void generateVoteData(Akeychat.MucVoteInfo mucVoteInfo) {
        if (groupsByName == null) {
            groupsByName = new ConcurrentHashMap<>();
        }
        // Keyed by vote id; a repeated id replaces the earlier vote info.
        groupsByName.put(mucVoteInfo.getMucVoteId(), mucVoteInfo);
    }

    public long insert(String tableName, ContentValues values) {
        if (dbHelper != null) {
            return dbHelper.insert(tableName, values);
        }
        Log.w(TAG, "db helper is null,insert failed");
        // -1 signals that no insert happened because no helper is set.
        return -1;
    }

    public void update(String tableName, ArrayList<ContentValues> valuesList,
                          String where, ArrayList<String[]> whereclause) {
        if (dbHelper != null) {
            dbHelper.update(tableName, valuesList, where, whereclause);
        } else {
            Log.w(TAG, "db helper is null,update failed");
        }
    }

    public  int syncGroupsListInfo(SparseArray<Long> addinfo) {
        // Precondition: addinfo has at least one entry and its first key maps to a non-null value;
        // otherwise this log line throws.
        Log.w(TAG,"local ver code:"+addinfo.get(addinfo.keyAt(0)).longValue());
        //直接从服务器取得最新的版本号，然后更新
        AllInfoSyncIq rs = SyncManager.getSingleton().getSyncInfoResponse(addinfo);
        if (rs == null) {
            return -1;
        }
        return syncGroupsListInfo(rs.getmAllSyncResponse().getMucRoomSyncResponse());
    }

    /**
     * 同步服务端的群列表
     *
     * @param serverVer 服务器端群版本号
     * @return 同步成功返回0，失败返回-1
     */
    public  int syncGroupsListInfo(long serverVer) {
        ArrayList<String> syncKeys = new ArrayList<>();
        syncKeys.add("groups_list");
        SparseArray<Long> addinfo = SyncManager.getSingleton().getSyncInfoVersionCode(syncKeys);
        long clientVer = addinfo.get(addinfo.keyAt(0));
        Log.w(TAG,"remote ver code:"+serverVer+",local ver code:"+clientVer);
        // A network fetch happens only when the server is ahead. An equal or older server version
        // returns 0 without a request.
        if (serverVer > clientVer) {
            AllInfoSyncIq rs = SyncManager.getSingleton().getSyncInfoResponse(addinfo);
            if (rs == null) {
                return -1;
            }
            return syncGroupsListInfo(rs.getmAllSyncResponse().getMucRoomSyncResponse());
        } else {
            return 0;
        }
    }

    public int syncGroupsListInfo(Akeychat.MucRoomSyncResponse mucRoomSyncResponse) {
        return syncGroupsListInfo(mucRoomSyncResponse,false);
    }

    /**
     * @param delRemoveGroup 同步的时候是否删除不存在于单端中的信息
     * */
    public  int syncGroupsListInfo(Akeychat.MucRoomSyncResponse mucRoomSyncResponse,boolean delRemoveGroup) {
        // A non-zero result from handleStranger aborts before any add, delete or version update,
        // so the next sync sees the old version.
        int ret = handleStranger(mucRoomSyncResponse);
        if (ret != 0)
            return ret;
        HashSet<String> sordedGroups = new HashSet<>();
        ArrayList<String> localGroups = new ArrayList<>();
        if (mucRoomSyncResponse.getAddMucRoomsCount() > 0) { //服务器有新的群的时候才执行这个命令
            List<Akeychat.MucRoomInfo> add = mucRoomSyncResponse.getAddMucRoomsList();
            // sordedGroups is filled only here and is later read as the set of group names the
            // server still has. If the response adds no rooms and delRemoveGroup is true, the set
            // stays empty and every local group is deleted below.
            ArrayList<Group> addlist = new ArrayList<>(AKTools.getGroupList(add, sordedGroups,delRemoveGroup));
            saveGroups(addlist);
        }
        if(mucRoomSyncResponse.getDeleteMucRoomsCount()>0){
            List<String> deletelist = mucRoomSyncResponse.getDeleteMucRoomsList();
            if (deletelist !=null) {
                ArrayList<String> temp = new ArrayList<>(deletelist.size());
                for (String simpleName : deletelist) {
                    // Entries that already contain "@conference." are skipped. Only simple names
                    // are converted to full group names for deletion.
                    if (simpleName!=null&&!simpleName.contains("@conference.")){
                        temp.add(StringUtils.getGroupNameBySimpleName(simpleName));
                    }
                }
                deleteGroups(temp);
            }
        }
        // Deletes local groups minus remote groups, i.e. groups kept locally that the server no
        // longer lists.
        if (delRemoveGroup) {//检查是否有需要删除的无效的群信息，结果等于“本地群-远端群”的结果，也就是本地多群的情况
            ArrayList<Group> localArrari = new ArrayList<>(getInstance().getAllGroup());
            for (Group g : localArrari) {
                if (!sordedGroups.contains(g.getName())) {
                    localGroups.add(g.getName());
                }
            }
            if (localGroups.size() > 0) {
                deleteGroups(localGroups);
            }
        }
        applyRoomSyncResponse(mucRoomSyncResponse);
        // The stored version advances only after adds, deletes and the room response are applied.
        // An exception earlier leaves the old version, so the same delta is fetched again.
        updateGroupsListSyncInfo(mucRoomSyncResponse.getVersioncode());
        refreshSortLettersAmongGroups(); //刷新群组的排序字母
        return 0;
    }

    /**
     * ASYNC runs on an EventBus background thread, so the blocking owner-transfer request does not
     * run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GroupOwnerTransferEvent event){
        String actionResult = transferGroupOwner(event.groupSimpleName,event.member);
        // Only the exact string "success" counts as success; any other result, including null,
        // takes the failure branch.
        if ("success".equals(actionResult)){
            Group g = getGroupBySimpleName(event.groupSimpleName);
            if (g!=null){
                // The new owner is removed from the manager map because owner and manager are kept
                // as separate roles.
                g.getmGroupManagerMap().remove(event.member);
            }
            ChatEventDispatcher.getInstance().deleteHandlingGroupRequest(
                    StringUtils.getGroupNameBySimpleName(event.groupSimpleName));
        }else {
            Log.w(TAG,"other failed br");
        }
        // Posted on both success and failure, so listeners always receive the result paired with
        // the member.
        EventBus.getDefault().post(new NamedPair(actionResult,event.member));
    }
}
