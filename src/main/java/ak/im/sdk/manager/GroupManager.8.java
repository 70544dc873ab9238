package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import app.im.StringResources;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import app.smack.ErrorTextParser;
import app.smack.OneKeyLogin;
import app.smack.MucRoomOwnerChangeIQ;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONArray;

public class GroupManager {
    private ArrayList mucRoomList;
    /**
     * Static, so one helper is shared by every instance. All writes go to the "groups" table keyed
     * by group_simplename.
     */
    private static DataBaseHelper dbHelper;

    private SparseArray tempGroups = null;

    public void setTmepList2(ArrayList<Object> mucRoomList) {
        this.mucRoomList = mucRoomList;
    }

    public void setmTempGroups(SparseArray<Group> tempGroups) {
        this.tempGroups = tempGroups;
    }

    /**
     * Returns -1 when no helper is set, which callers can tell apart from 0 rows changed.
     */
    public int update(String table, ContentValues v, String whereClause, String[] whereArgs) {
        if(dbHelper != null) {
            return dbHelper.update(table, v, whereClause, whereArgs);
        }else {
            Log.w("GroupManager","db helper is null,update failed");
            return -1;
        }
    }

    /**
     * Returns null without a DB helper or input, and "not_save" when no column maps from modifys.
     * "success" means exactly one row changed; any other count, including 0 or -1, gives "failed".
     */
    public String updateGroupBasicInfoToDB(Group group, JSONArray modifys) {
        if(dbHelper == null) {
            Log.d("GroupManager", "updateGroup mDBHelper id null");
            return null;
        }
        if(group == null || modifys == null) {
            Log.w("GroupManager","group is null, "+group+"or modifys is null,"+modifys);
            return null;
        }
        ContentValues cv = groupToContentValues(group, modifys);
        if(cv.size() == 0) {
            Log.w("GroupManager","content values is 0,do not save");
            return "not_save";
        }
        int c = update("groups", cv, "group_simplename=?", new String[]{group.getSimpleName()});
        if(c == 1) {
            return "success";
        }else {
            return "failed";
        }
    }

    public int startSyncGroupList() {
        long groupsListVersionCode = UserManager.getInstance().getSyncInfoVersionCode("groups_list");
        // Zero or negative stored version codes are passed on as 0.
        if(groupsListVersionCode <= 0) {
            groupsListVersionCode = 0;
        }
        return startSyncGroupList(groupsListVersionCode);
    }



    public void stickGroupSessionAsync(String groupId, long version) {
        addGroupManagerWork(() -> stickGroupAsync(groupId, version));
    }

    /**
     * Observable.create defers the work until subscription and reports through the emitter.
     */
    public Observable<Integer> stickGroupSessionWithRx(String groupId, long version) {
        return Observable.create((ObservableEmitter<Integer> emitter) -> stickGroupWithEmitter(groupId, version, emitter));

    }

    /**
     * The version is read through SyncManager by the "groups_list" key, unlike startSyncGroupList,
     * which asks UserManager.
     */
    public int syncGroupsListInfo() {
        ArrayList<String> list = new ArrayList<>();
        list.add("groups_list");
        long groupsListVersionCode = SyncManager.getSingleton().getSyncInfoVersionCode(list);
        return syncGroupsListInfo(groupsListVersionCode);
    }

    /**
     * Returns null on a bad name, no connection, timeout or unparsed error. A localized message is
     * returned when sending fails, server text on an error reply, and "success" when done.
     */
    public String transferGroupOwner(String mGroupSimpleName, String mNewOwner) {
        // Simple names shorter than 4 characters are rejected before any network work.
        if (mGroupSimpleName == null || mGroupSimpleName.length() < 4) {
            Log.w("GroupManager", "invalid simgple name send akyid failed");
            return null;
        }
        MucRoomOwnerChangeIQ mucRoomOwnerChangeIQ = new MucRoomOwnerChangeIQ(mGroupSimpleName, mNewOwner);
        XMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            Log.w("GroupManager", "connection is null send ak id failed");
            return null;
        }
        // The collector is created before sending so that a reply arriving at once is not missed.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(mucRoomOwnerChangeIQ.getStanzaId()));
        try {
            connection.sendStanza(mucRoomOwnerChangeIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  set akeyid");
            return ResourceUtils.getString(AppContextHolder.getResource(), StringResources.net_err_op_failed);
        }
        Stanza result = null;
        try {
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // A reply of another IQ type, such as a plain error IQ, makes this cast throw
            // ClassCastException. The catch below then reads the error from that reply. A timeout
            // yields null here, which is handled after the catch.
            mucRoomOwnerChangeIQ = (MucRoomOwnerChangeIQ) result;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                XMPPError xmppError = ((IQ) result).getError();
                if (xmppError != null) {
                    // For internal_server_error, the error generator text is parsed as JSON and
                    // its "description" is returned. For other conditions, the descriptive text is
                    // tried as JSON. Parse failures are swallowed and null is returned.
                    if((xmppError.getCondition() != null)
                       && (xmppError.getCondition() == XMPPError.Condition.internal_server_error)) {
                        String info = xmppError.getErrorGenerator();
                        Log.w("GroupManager","set akeyid error text:"+info);
                        JSONObject error = JSON.parseObject(info);
                        return error.getString("description");
                    }
                    try{
                        String errorText = xmppError.getDescriptiveText();
                        if (!TextUtils.isEmpty(errorText)) {
                            JSONObject jsonObject = JSON.parseObject(errorText);
                            if(jsonObject.containsKey("description")) {
                                return jsonObject.getString("description");
                            }
                        }
                    }catch (Exception ex) {}
                }
            } else {
                Log.w("GroupManager", "encounter excp(fail) when set akeyid result");
            }
            return null;
        }
        if (mucRoomOwnerChangeIQ == null) {
            Log.w("GroupManager", "response is null when  set akeyid result");
            return null;
        } else if (mucRoomOwnerChangeIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when  set ak id  :" + mucRoomOwnerChangeIQ.getError().toString());
            return mucRoomOwnerChangeIQ.getError().toString();
        } else if (!mucRoomOwnerChangeIQ.isSuccess()) {
            return mucRoomOwnerChangeIQ.getmResult();
        }
        Group group = getGroupBySimpleName(mGroupSimpleName);
        group.setOwner(mNewOwner);
        // Once the transfer succeeds, the current user is dropped from the manager map. Only the
        // owner column is written to the DB, and "success" is returned even when no DB helper is
        // set.
        group.getmGroupManagerMap().remove(AppConfigManager.getInstance().getUsername());
        ContentValues values = new ContentValues();
        values.put("group_owner", group.getOwner());
        if (dbHelper != null) {
             update("groups", values, "group_simplename=?",
					new String[]{group.getSimpleName()});
        } else {
			Log.w("GroupManager","dbhelper is null,remote success,but local fialed,terrible,and nothing to do for now");
		}

        return "success";
    }

    /**
     * Writes members, managers and the version code together, so the stored version matches the
     * stored lists. Without a helper, update() only logs.
     */
    public void updateGroupMembersInfoInDB(Group group) {
        ContentValues cv = new ContentValues();
        com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray(group.getMemberInfoList());
        com.alibaba.fastjson.JSONArray manageJsonArray = new com.alibaba.fastjson.JSONArray(group.getManagerInfoList());
        cv .put("members_info",jsonArray.toString());
        cv.put("manager_info",manageJsonArray.toString());
        cv.put("ver_code", group.getmVersionCode());
        update("groups", cv,
				"group_simplename=?", new String[]{group.getSimpleName()});

    }

    public void updateGroupAttentionListInDB(Group group) {
        ContentValues cv = new ContentValues();
        com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray(group.getmAttentionList());
        cv.put("attention_list", jsonArray.toString());
        if (dbHelper != null) {
             update("groups", cv, "group_simplename=?", 
					new String[]{group.getSimpleName()} );
        } else {
			Log.w("GroupManager","dbhelper is null,update attention list failed");
		}
    }

    /**
     * Returns true when any stored property changed. A version code alone does not count, and an
     * owner counts only if it differs from the current one.
     */
    public boolean updateGroupByMucRoomUpdateInfo(Group group, Akeychat.MucRoomUpdateInfo info) {
        if (info == null || group == null) {
            Log.w("GroupManager", "some var is null:" + group);
            return false;
        }
        boolean isUpdate = false;
        if (info.hasVersioncode()) {
            group.setmVersionCode(info.getVersioncode());
        }
        if (info.hasSubject()) {
            isUpdate = true;
            group.setNickName(info.getSubject());
        }
        if (info.hasOwner()) {
            String oOwner = group.getOwner();
            String nOwner = info.getOwner();
            if (!nOwner.equals(oOwner)) {
                group.setOwner(nOwner);
                isUpdate = true;
            }
        }
        if (info.hasNews()) {
            isUpdate = true;
            group.setNews(info.getNews());
        }
        if (info.hasSecurity()) {
            isUpdate = true;
            group.setSecurity(info.getSecurity());
        }
        if (info.hasAvatarUrl()) {
            isUpdate = true;
            group.setAvatarUrl(info.getAvatarUrl());
        }
        if (info.hasOnlyOwnerVoice()) {
            isUpdate = true;
            group.setOnlyOwnerVoice(info.getOnlyOwnerVoice());
        }
        if (info.hasOnlyAudio()) {
            isUpdate = true;
            group.setOnlyAudio(info.getOnlyAudio());
        }
        if (info.hasAkeyid()) {
            isUpdate = true;
            group.setAkeyId(info.getAkeyid());
        }
        if (info.hasAkeyidsearch()) {
            isUpdate = true;
            group.setAllowSearchByAkeyId(info.getAkeyidsearch());
        }
        if (info.hasScreenshotPunish()) {
            isUpdate = true;
            group.setScreenShotPunish(info.getScreenshotPunish());
        }
        if (info.hasReadonlyScreenshotPunish()) {
            isUpdate = true;
            group.setReadScreenShotPunish(info.getReadonlyScreenshotPunish());
        }
        // isUpdate is set whenever this list is non-null, even when it is empty.
        List<Akeychat.MucMemberUpdateInfo> infos = info.getMemberinfolistList();
        if (infos != null) {
            // Within each update entry, adds run before deletes, and nickname changes run last. A
            // name both added and deleted in one entry ends up removed. A nickname change for a
            // name not in the map is logged and dropped.
            for(Akeychat.MucMemberUpdateInfo uInfo:infos) {
                ConcurrentHashMap<String,GroupUser> userMap  = group.getMemberMap();
                List<Akeychat.MucMemberInfo> addList = uInfo.getAddMucMembersList();
                if (addList != null && addList.size() > 0) {
                    for(Akeychat.MucMemberInfo iu:addList) {
                        String un = iu.getUsername();
                        User tu = UserManager.getInstance().getUserInfoByName(un);
                        if (tu == null) {
                            Log.w("GroupManager", "user is null,update group member excp:" + un);
                            //不存在的用户都加入陌生人账户缓存
                            tu = new User();
                            tu.setName(un);
                            tu.setJID(StringUtils.getJidByName(un));
                            UserManager.getInstance().addOneStrangerIntoRam(tu);
                        }
                        GroupUser gmu = new GroupUser(tu);
                        iu.getNickname();
                        // Replaces any existing entry for the same username.
                        userMap.put(un, gmu);
                    }
                }
                List<String> deleteList = uInfo.getDeleteMucMembersList();
                if (deleteList != null && deleteList.size() > 0) {
                    for(String del:deleteList) {
                        userMap.remove(del);
                    }
                }
                List<Akeychat.MucMemberInfo> updateList = uInfo.getUpdateMucMembersList();
                if (updateList != null && updateList.size() > 0) {
                    for(Akeychat.MucMemberInfo update:updateList) {
                        GroupUser gu = userMap.get(update.getUsername());
                        if (update.hasNickname()) {
                            if (gu != null) {
                                gu.setmNickname(update.getNickname());
                            } else {
                                Log.w("GroupManager","some err happen,g user is null,update nickname failed:"+gu);
                            }
                        }
                    }
                }
            }
            isUpdate = true;
        }
        if(info.hasIsPublic()){
            isUpdate = true;
            group.setPubilcGroup(info.getIsPublic());
        }
        if(info.hasMemberSendTopMessage()){
            isUpdate = true;
            // Inverted, like "black_board" on the send path: members allowed to send top messages
            // means the board is not forbidden.
            group.setForbiddenBlackBoard(!info.getMemberSendTopMessage());
        }
        // Runs after the member updates above, so managers are looked up among the already updated
        // members. The manager map is always cleared first. When the empty flag is false, it is
        // rebuilt from the list, and names that are not members are logged and skipped.
        if(info.hasEmptyMucroomManagers()){
            isUpdate = true;
            group.getmGroupManagerMap().clear();
            if(!info.getEmptyMucroomManagers()){
                List<String> manager = info.getMucroomManagersList();
                for(String iu:manager){
                    GroupUser user = group.getMemberByName(iu);
                    if(user!=null){
                        group.getmGroupManagerMap().put(iu, user);
                    } else {
                        Log.e("GroupManager", "the manager " + iu + " is not the member of the group");
                    }
                }
            }
        }

        if(info.hasAutoRequestAgree()){
            isUpdate =true;
            group.setAllowJoinDirect(info.getAutoRequestAgree());
        }

        if (info.hasRemoteDestroyAllowed()) {
            group.setAllowRemoteDestroy(info.getRemoteDestroyAllowed());
            isUpdate = true;
        }

        if (info.hasMemberHide()) {
            group.setMemberHide(info.getMemberHide());
            isUpdate = true;
        }

        // The ban list and the burn flag below never set isUpdate, so a message carrying only
        // these returns false.
        List<String> banMembers = info.getBanSpeakMembersList();
        if (banMembers != null && banMembers.size() > 0) {
            group.setBanSpeakMembers(banMembers);
        }

        if (info.hasBanViewMemberInfo()) {
            group.setForbiddenCheckMemInfo(info.getBanViewMemberInfo());
            isUpdate = true;
        }

        // Runs after the ban list is set above, so when a message carries both a list and the
        // empty flag set to true, the list ends up empty.
        if (info.hasEmptyBanSpeakMembers()) {
            if (info.getEmptyBanSpeakMembers()) {
                group.setBanSpeakMembers(new ArrayList<>());
            }
        }

        if (info.hasForbiddenBurn()) {
            group.setForbiddenBurn(info.getForbiddenBurn());
        }

        if (info.hasGroupInfoProhibited()) {
            group.setProhibitedGroupInfo(info.getGroupInfoProhibited());
            isUpdate = true;
        }
        if (info.hasAllowMembersVote()) {
            group.setAllowMembersVote(info.getAllowMembersVote());
            isUpdate = true;
        }
        if (info.hasStorageDayType()) {
            // Enum fields are stored by their protobuf number, as is the send limit below.
            group.setStorageDaySetType(info.getStorageDayType().getNumber());
            isUpdate = true;
        }

        if (info.hasForbidModGroupNickname()) {
            group.setProhibitedNickname(info.getForbidModGroupNickname());
            isUpdate = true;
        }
        if (info.hasSignInAuto()) {
            group.setAutoOfSign(info.getSignInAuto());
            isUpdate = true;
        }
        if (info.hasSignInPublic()) {
            group.setPublicOfSign(info.getSignInPublic());
            isUpdate = true;
        }
        if (info.hasSignInSwitch()) {
            group.setOpenOfSign(info.getSignInSwitch());
            isUpdate = true;
        }
        if (info.hasSignInMessage()) {
            group.setPasswordOfSign(info.getSignInMessage());
            isUpdate = true;
        }
        if (info.hasLeaveGroupRemind()) {
            group.setLeaveGroupRemind(info.getLeaveGroupRemind());
            isUpdate = true;
        }
        if (info.hasAllowMembersSendCards()) {
            group.setAllowSendCard(info.getAllowMembersSendCards());
            isUpdate = true;
        }
        if (info.hasSendMessageLimit()) {
            group.setSpeakFrenquency(info.getSendMessageLimit().getNumber());
            isUpdate = true;
        }
        if (info.hasGroupMessageStoreDay()) {
            group.setGroupMessageStoreDay(info.getGroupMessageStoreDay());
            isUpdate = true;
        }
        if (info.hasAllowMembersVoip()) {
            group.setGroupMuc(info.getAllowMembersVoip());
            isUpdate = true;
        }
        return isUpdate;
    }

    /**
     * keys and values are parallel arrays read by the same index. Returns "failed" when sending
     * fails, a localized network error on timeout, and null on an error reply without parsable
     * text. Otherwise the server description or "success" is returned.
     */
    public String updateGroupInfoToServer(Group group, String[] keys, String[] values) {
        int l = keys.length;
        OneKeyLogin updateIQ = new OneKeyLogin(group.getSimpleName(), keys, values);
        XMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(updateIQ.getStanzaId()));
        try {
            connection.sendStanza(updateIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when update group info .");
            return "failed";
        }
        IQ result = null;
        try {
            result = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            updateIQ = (OneKeyLogin) result;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse update group info result");
            XMPPError error = null;
            if(result != null) {
                error = result.getError();
            }
            if (e instanceof ClassCastException) {
                if(error != null) {
                    String description = null;
                    try {
                        // The error text comes from the reply's child XML. If it is JSON, its
                        // "description" is returned; if it is not, the raw text is returned.
                        description = ErrorTextParser.parseErrorText(result.getChildElementXML().toString());
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if(!TextUtils.isEmpty(description)) {
                        try {
                            JSONObject der = JSON.parseObject(description);
                            if(der != null) return der.getString("description");
                        }catch (Exception ex) {
                            ex.printStackTrace();
                            return description;
                        }
                    }
                }else {
                    Log.w("GroupManager","unknown error happened-update-group");
                }
            }
            return null;
        }
        if (updateIQ == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send update group info  message");
            return StringUtils.getStrByResId(StringResources.net_err_op_failed);
        } else if (updateIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send update group info ." + updateIQ.getError().toString());
            return null;
        }
        // The sent keys become the column list handed to updateGroupBasicInfoToDB below.
        JSONArray modifyFields = new JSONArray ();
        for(int i=0;i<keys.length;i++) {
            modifyFields.put(keys[i]);
        }
        Akeychat.MucRoomSetPropertiesResponse ukr = updateIQ.getmUpdateResult();

        // A return code of 0 is the only success path. Any other code returns the server's
        // description.
        if(ukr.getResult().getReturnCode() == 0) {
            long rver = ukr.getVersioncode();
            long rsver = ukr.getListversioncode();
            Log.i("GroupManager","update group info,local ver-code:"+group.getmVersionCode()+",remote-ver-code:"+rver);

            // Full resync when the local version is more than one step behind the server's: local
            // 5, remote 7 gives 5 < 6, so the whole list is synced and the keys below are not
            // applied. Local 6, remote 7 applies the keys locally and stores 7. If remote is not
            // newer (7 vs 7), nothing changes locally but "success" is still returned.
            if(group.getmVersionCode() < rver - 1 ) {
                int ret = syncGroupsListInfo(rsver);
                Log.i("GroupManager","sync all ret:"+ret);
            }else if(rver > group.getmVersionCode()) {
                group.setmVersionCode(rver);
                // Unknown keys are skipped. Boolean.parseBoolean turns anything but "true" (any
                // case) into false.
                for(int i=0;i<l;i++) {
                    String key = keys[i];
                    if("subject".equals(key)) {
                        group.setNickName(values[i]);
                    } else if ("news".equals(key)) {
                        group.setNews(values[i]);
                    } else if ("security".equals(key)) {
                        group.setSecurity(Boolean.parseBoolean(values[i]));
                    } else if ("avatarUrl".equals(key)) {
                        group.setAvatarUrl(values[i]);
                    } else if ("only_owner_voice".equals(key)) {
                        group.setOnlyOwnerVoice(Boolean.parseBoolean(values[i]));
                    } else if ("only_audio".equals(key)) {
                        group.setOnlyAudio(Boolean.parseBoolean(values[i]));
                    } else if ("akeyid".equals(key)) {
                        group.setAkeyId(values[i]);
                    }else if("akeyidsearchswitch".equals(key)) {
                        group.setAllowSearchByAkeyId(Boolean.parseBoolean(values[i]));
                    } else if ("screenshot_punish".equals(key)) {
                        group.setScreenShotPunish(Boolean.parseBoolean(values[i]));
                    } else if ("read_screenshot_punish".equals(key)) {
                        group.setReadScreenShotPunish(Boolean.parseBoolean(values[i]));
                    } else if ("public_group".equals(key)) {
                        group.setPubilcGroup(Boolean.parseBoolean(values[i]));
                    } else if ("black_board".equals(key)) {
                        // Stored inverted: "true" from the caller means the board is not
                        // forbidden.
                        group.setForbiddenBlackBoard(!Boolean.parseBoolean(values[i]));
                    } else if ("group_manager".equals(key)) {
                        // For "group_manager" and "ban_speak_mems", values[i] is a username and
                        // values[i+1] holds the add/remove flag, so values must have at least i+2
                        // entries for these keys.
                        boolean manager = Boolean.parseBoolean(values[i+1]);
                        if(manager){
                            group.getmGroupManagerMap().put(values[i], group.getMemberByName(values[i]));
                        } else {
                            group.getmGroupManagerMap().remove(values[i]);
                        }
                    } else if ("join_direct".equals(key)) {
                        group.setAllowJoinDirect(Boolean.parseBoolean(values[i]));
                    } else if ("remoteDestroyAllowed".equals(key)) {
                        group.setAllowRemoteDestroy(Boolean.parseBoolean(values[i]));
                    } else if ("memberHide".equals(key)) {
                        group.setMemberHide(Boolean.parseBoolean(values[i]));
                    } else if ("allow_group_muc".equals(key)) {
                        group.setGroupMuc(Boolean.parseBoolean(values[i]));
                    } else if ("forbidden_check_mem_info".equals(key)){
                        group.setForbiddenCheckMemInfo(Boolean.parseBoolean(values[i]));
                    } else if ("forbidden_burn".equals(key)){
                        group.setForbiddenBurn(Boolean.parseBoolean(values[i]));
                    } else if ("ban_speak_mems".equals(key)){
                        boolean isAdd = Boolean.parseBoolean(values[i+1]);
                        if(isAdd){
                            group.getBanSpeakMembers().add(values[i]);
                        } else {
                            group.getBanSpeakMembers().remove(values[i]);
                        }
                    } else if ("group_info_prohibited".equals(key)) {
                        group.setProhibitedGroupInfo(Boolean.parseBoolean(values[i]));
                    } else if ("group_info_allow_members_vote".equals(key)) {
                        group.setAllowMembersVote(Boolean.parseBoolean(values[i]));
                    } else if ("group_nickname_prohibited".equals(key)) {
                        group.setProhibitedNickname(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_message".equals(key)) {
                        group.setPasswordOfSign(values[i]);
                    } else if ("sign_in_switch".equals(key)) {
                        group.setOpenOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_auto".equals(key)) {
                        group.setAutoOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_public".equals(key)) {
                        group.setPublicOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("leave_group_remind".equals(key)) {
                        group.setLeaveGroupRemind(Boolean.parseBoolean(values[i]));
                    } else if ("group_speak_frequency".equals(key)) {
                        // These three keys need decimal integer strings; Integer.valueOf throws on
                        // anything else.
                        group.setSpeakFrenquency(Integer.valueOf(values[i]));
                    } else if ("group_message_store_day".equals(key)) {
                        group.setGroupMessageStoreDay(Integer.valueOf(values[i]));
                    } else if ("group_info_storage_day_type".equals(key)) {
                        group.setStorageDaySetType(Integer.valueOf(values[i]));
                    }
                }
                //更新信息
                updateGroupBasicInfoToDB(group, modifyFields);
                // The list version is recorded only after the local copy and the DB are updated.
                updateGroupsListSyncInfo(rsver);
            }
            return "success";
        }else {
            // Assumes keys has at least one entry.
            Log.i("GroupManager","update group-failed-check "+keys[0]+" failed");
            return ukr.getResult().getDescription();
        }


    }

    /**
     * Deferred until subscription, like the other Rx variants.
     */
    public Observable<String> updateGroupInfoToServerWithRx(Group group, String[] keys, String[] values) {
        return Observable.create(emitter -> updateGroupInfoWithEmitter(group, keys, values, emitter));
    }

}
