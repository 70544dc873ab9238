package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import app.event.GroupEvent2;
import app.event.GroupListRefreshEvent;
import app.event.GroupNameEvent;
import app.event.ChatMessageEvent3;
import app.event.JoinGroupResultEvent;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.R;
import app.smack.ErrorTextParser;
import app.smack.GroupInfoStanza;
import app.smack.GroupsInfoResult;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.MUCMemberAliasUpdate;
import ak.im.module.User;
import ak.im.uitls.AKTools;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityBareJid;

public class GroupManager {

    private static final String TAG = "GroupManager";

    private ConcurrentMap<String, Group> groupCache = null;
    private SparseArray<Group> tempGroups = null;
    private static DataBaseHelper dbHelper;
    private ArrayList tempList1;
    private ArrayList tempList2;

    //key是投票id
    private ConcurrentHashMap<Long, Akeychat.MucVoteInfo> voteResultMap;

    //key是评审id
    private ConcurrentHashMap<Long, Akeychat.MucReviewInfo> reviewResultMap;

    /**
     * 获取群组信息
     *
     * @return 群
     */
    public Group getGroupByAkeyId(String akeyId) {
        if (groupCache == null || akeyId == null) {
            Log.w(TAG, "groups or akey id is null,fialed for getting group by akeyid:" + akeyId);
            return null;
        }
        // Reading the field once into a local keeps the loop on one map even if the field is
        // replaced meanwhile. The first group whose akey id matches is returned.
        ConcurrentMap<String, Group> groups = groupCache;
        Set<String> keys = groups.keySet();
        Group g;
        for (String key : keys) {
            g = groups.get(key);
            if (akeyId.equals(g.getAkeyId())) {
                return g;
            }
        }
        return null;
    }

    /**
     * 从内存中获取群信息
     * @param simpleGroupName 群的简单名
     * @return 返回群信息
     */
    @Nullable
    public Group getGroupBySimpleName(String simpleGroupName) {
        if (simpleGroupName == null) {
            Log.w(TAG, "simple name is null");
            return null;
        }
        // The field is copied before the null check so the check and the lookup use the same map.
        ConcurrentMap<String, Group> groups = groupCache;
        if (groups == null) {
            Log.e(TAG, "groups is null,this is not normal.");
            return null;
        }
        return groups.get(simpleGroupName);
    }

    /**
     * Builds the row for one group. Some boolean columns are stored as the text "true"/"false" via
     * + "", and others as boolean values, so each column must be read back the same way it was
     * written. Member and manager lists are stored as JSON array text.
     */
    public ContentValues getGroupContentValues(Group group) {
        ContentValues values = new ContentValues();
        values.put("group_name", group.getName());
        values.put("group_simplename", group.getSimpleName());
        values.put("ver_code", group.getmVersionCode());
        values.put("group_nickname", group.getNickName());
        values.put("group_owner", group.getOwner());
        values.put("group_news", group.getNews());
        values.put("group_security", group.isSecurity() + "");
        values.put("group_avatarurl", group.getAvatarUrl());

        values.put("group_only_owner_voice", group.isOnlyOwnerVoice() + "");
        values.put("group_only_audio", group.isOnlyAudio() + "");
        values.put("akey_id", group.getAkeyId());
        values.put("allow_search_by_akey_id", group.getAllowSearchByAkeyId() + "");
        values.put("screen_punish", group.isScreenShotPunish() + "");
        values.put("members_info", new JSONArray(group.getMemberInfoList()).toString());
        values.put("public_group", group.isPubilcGroup() + "");
        values.put("black_board", group.isForbiddenBlackBoard() + "");
        values.put("manager_info", new JSONArray(group.getManagerInfoList()).toString());
        // attention_list and keys are omitted when null, so an update with these values leaves
        // those columns as they were.
        if (group.getmAttentionList() != null) {
            values.put("attention_list", group.getmAttentionList().toString());
        }
        values.put("push_status", group.getPushStatus() + "");
        values.put("join_direct", group.isAllowJoinDirect());
        values.put("allow_r_destroy", group.isAllowRemoteDestroy());

        b_2 keyBundle = group.getmKeyBundle();
        if (keyBundle != null) {
            // The key bundle is stored as its serialized bytes.
            values.put("keys", keyBundle.toByteArray());
        }
        values.put("mem_hide", group.isMemberHide());
        values.put("forbidden_check_mem_info", group.isForbiddenCheckMemInfo());
        values.put("ban_speak_mems", group.banSpeakMembersToJsonArray().toString());
        values.put("forbidden_burn", group.isForbiddenBurn());

        values.put("group_info_prohibited", group.isProhibitedGroupInfo());
        values.put("group_nickname_prohibited", group.isProhibitedNickname());
        values.put("sign_in_auto", group.isAutoOfSign());
        values.put("sign_in_public", group.isPublicOfSign());
        values.put("sign_in_switch", group.isOpenOfSign());
        values.put("sign_in_message", group.getPasswordOfSign());
        values.put("leave_group_remind", group.isLeaveGroupRemind());
        values.put("group_allow_send_card", group.isAllowSendCard() + "");
        values.put("group_speak_frequency", group.getSpeakFrenquency());
        values.put("group_message_store_day", group.getGroupMessageStoreDay());
        values.put("group_info_storage_day_type", group.getStorageDaySetType());
        values.put("group_info_allow_members_vote", group.getAllowMembersVote());
        values.put("allow_group_muc", group.isGroupMuc());
        values.put("read_screen_punish", group.isReadScreenShotPunish()+"");

        return values;

    }

    /**
     * 获取群信息列表
     */
    public List<Akeychat.MucRoomInfo> getGroupInfoList() {
        ConcurrentMap<String, Group> groups = groupCache;
        if (groups == null) {
            Log.w(TAG, "contacters is null in get  friend info list");
            return null;
        }
        List<Akeychat.MucRoomInfo> ret = new ArrayList<Akeychat.MucRoomInfo>();
        Set<String> keys = groups.keySet();
        Iterator<String> iterator = keys.iterator();
        Group g;
        // One builder is reused for every group. clear() at the top of each pass drops fields left
        // over from the previous group, such as news, avatar or akey id, which are only set when
        // non-empty.
        Akeychat.MucRoomInfo.Builder builder = Akeychat.MucRoomInfo.newBuilder();
        List<Akeychat.MucMemberInfo> mucMemberInfoList;
        while (iterator.hasNext()) {
            String next = iterator.next();
            g = groups.get(next);
            if (g == null) {
                Log.w(TAG, "user info is null:" + next);
                continue;
            }
            builder.clear();
            builder.setMucroommname(g.getSimpleName());
            builder.setVersioncode(g.getmVersionCode());

            builder.setSubject(g.getNickName());
            builder.setOwner(g.getOwner());
            if (!TextUtils.isEmpty(g.getNews())) {
                builder.setNews(g.getNews());
            }
            builder.setSecurity(g.isSecurity());
            if (!TextUtils.isEmpty(g.getAvatarUrl())) {
                builder.setAvatarUrl(g.getAvatarUrl());
            }

            builder.setOnlyOwnerVoice(g.isOnlyOwnerVoice());
            builder.setOnlyAudio(g.isOnlyAudio());
            if (!TextUtils.isEmpty(g.getAkeyId()))
                builder.setAkeyid(g.getAkeyId());
            builder.setAkeyidsearch(g.getAllowSearchByAkeyId());
            builder.setScreenshotPunish(g.isScreenShotPunish());
            mucMemberInfoList = g.getMucMemberInfoList();
            if (mucMemberInfoList != null) {
                if (mucMemberInfoList.size() > 0) {
                    // Members are sorted by username, and managers by compareStrings, so the built
                    // message does not depend on stored order.
                    Collections.sort(mucMemberInfoList, new Comparator<Akeychat.MucMemberInfo>() {
                        @Override
                        public int compare(Akeychat.MucMemberInfo o1, Akeychat.MucMemberInfo o2) {
                            return o1.getUsername().compareTo(o2.getUsername());
                        }
                    });
                }
                for (Akeychat.MucMemberInfo mucMemberInfo : mucMemberInfoList) {
                    builder.addMemberinfolist(mucMemberInfo);
                }
            }
            builder.setIsPublic(g.isPubilcGroup());
            builder.setMemberSendTopMessage(g.isForbiddenBlackBoard());
            List<String> mucManagerInfoList = g.getMucManagerInfoList();
            // An empty or null manager list is sent as an explicit flag, because an empty repeated
            // protobuf field cannot be told apart from an unset one.
            if(mucManagerInfoList == null || mucManagerInfoList.size() == 0){
                builder.setEmptyMucroomManagers(true);
            }else{
                builder.setEmptyMucroomManagers(false);
                Collections.sort(mucManagerInfoList, (o1, o2) -> compareStrings(o1, o2));
                builder.addAllMucroomManagers(mucManagerInfoList);
            }
            builder.setAutoRequestAgree(g.isAllowJoinDirect());
            builder.setRemoteDestroyAllowed(g.isAllowRemoteDestroy());
            Akeychat.MucRoomInfo mucRoomInfo = builder.build();
            ret.add(mucRoomInfo);
        }
        return ret;
    }

    /**
     * 获取群组列表信息
     *
     * @param groupIDList
     */
    public GroupInfoStanza getGroupInfoResponse(ArrayList<String> groupIDList) {
        GroupInfoStanza result = null;
        Stanza packet = null;
        StanzaCollector collector = null;
        GroupInfoStanza request = new GroupInfoStanza(groupIDList);
        XmppConnectionManager cm = XmppConnectionManager.Companion.getInstance();
        XMPPConnection con = cm.getConnection();
        if (con == null) {
            Log.w(TAG, "connection is null sync all failed");
            return null;
        }
        // The collector is registered before sending and filters on the request's stanza id, so a
        // reply that arrives right after the send is still caught.
        collector = con.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));

        try {

            con.sendStanza(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when sync all ");
            return null;
        }

        try {
            // Waits up to 90 000 ms. A timeout yields null, which is handled below. Every failure
            // path returns null rather than throwing.
            packet = collector.nextResult(90 * 1000);
            result = (GroupInfoStanza) packet;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when sync all result");
            if (packet == null) {
                Log.w(TAG, "packet is null");
                return null;
            } else {
                // A reply that is not a GroupInfoStanza fails the cast. It is then read as an IQ
                // only to log its error text, and the method still returns null.
                if (e instanceof ClassCastException) {
                    IQ iqResult = (IQ) packet;
                    String helpMessage = null;
                    try {
                        helpMessage = ErrorTextParser.parseErrorText(iqResult.getChildElementXML().toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    Log.w(TAG, "query my pro text:" + helpMessage);
                }
                return null;
            }

        }

        if (result == null) {
            Log.w(TAG, "response is null when  sync all result");
            return null;
        }

        // A reply carrying an error element is treated as failure, like no connection, a send
        // error, a timeout or a wrong reply type.
        if (result.getError() != null) {
            Log.w(TAG, "encounter excp (err code) when sync all:" + result.getError().toString());
            return null;
        }

        return result;
    }

    public long getGroupListVersionCode() {
        // The group list version is kept in the user sync info under the key "groups_list".
        return UserManager.getInstance().getSyncInfoVersionCode("groups_list");
    }

    public ConcurrentMap<String, Group> getGroups() {
        return groupCache;
    }

    public GroupsInfoResult getGroupsInfoFromServer(XMPPConnection connection, String groupJidlist) throws XMPPException {
        GroupsInfoResult result = null;
        Stanza packet = null;
        StanzaCollector collector = null;
        GroupsInfoResult request = new GroupsInfoResult(groupJidlist);
        collector = connection.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        try {

            connection.sendStanza(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when send query group message");
            throw new RuntimeException("GroupExtension message send  failed.");

        }

        try {

            // Unlike getGroupInfoResponse, this waits for Smack's default reply timeout, and
            // failures are thrown as RuntimeException instead of returned as null.
            packet = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            result = (GroupsInfoResult) packet;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when parse query group message result:" + packet.getError().getErrorGenerator());
            throw new RuntimeException(packet.getError().getErrorGenerator());

        }

        if (result == null) {
            Log.w(TAG, "encounter excp (no resp) when send query group message");
            throw new RuntimeException("No response from server");
        }

        return result;
    }

    public List<String> getGroupsNameList() {
        List<String> groupsNameList = new ArrayList<String>();
        ConcurrentMap<String, Group> groups = groupCache;
        if (groups == null) {
            return groupsNameList;
        }
        Group g;
        Set<String> indexKeySet = groups.keySet();
        for (String index : indexKeySet) {
            // A lookup that throws skips that entry instead of failing the whole list.
            try {
                g = groups.get(index);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (g != null) {
                groupsNameList.add(g.getName());
            } else {
                // g is always null in this message.
                Log.w(TAG, "get one group error,index:" + index + ",mSimpleGroups:" + g);
            }
        }
        return groupsNameList;

    }

    /**
     * 获取群聊天对象
     *
     * @param jid
     */
    public MultiUserChat getMUC(String jid) {
        XmppConnectionManager cm = XmppConnectionManager.Companion.getInstance();
        AbstractXMPPConnection con = cm.getConnection();
        EntityBareJid mucRoomJid = getEntityBareJid(jid);
        if (mucRoomJid == null) {
            Log.w(TAG, "jid is null");
            return null;
        }
        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(con);
        MultiUserChat muc = manager.getMultiUserChat(mucRoomJid);
        return muc;
    }

    /**
     * Returns null both when no review map exists yet and when the id has no entry.
     */
    public Akeychat.MucReviewInfo getMucReviewResultByVoteId(long vote_id) {
        if (reviewResultMap == null) return null;
        return reviewResultMap.get(vote_id);
    }

    public Akeychat.MucVoteInfo getMucVoteResultByVoteId(long vote_id) {
        if (voteResultMap == null) return null;
        return voteResultMap.get(vote_id);
    }

    public HashMap<String,String> getMultipleGroupsMembersNameList(String userName) {
        // Returns null when there are no cached groups, while getGroupsNameList returns an empty
        // list in that case.
        if(groupCache==null || groupCache.size()==0) {
            return null;
        }
        HashMap<String, String> nameHashMap = new HashMap<>();
        List<String> groupNameList = getGroupsNameList();
        for(String groupname:groupNameList){
            // A group whose full name equals userName is skipped.
            if(groupname.equals(userName)){
               continue;
            }
            // The cache is keyed by simple name, the part before the first '@'. For example,
            // "abc@xyz" looks up "abc".
            Group mGroup=groupCache.get(groupname.split("@")[0]);
            ArrayList<String> memberNameList = mGroup.getMemberListName();
            if(memberNameList==null || memberNameList.size()==0) {
                continue;
            }
            for(String name:memberNameList) {
                // The map is used as a set: each member name maps to itself, and a name found in
                // several groups is kept once.
                if(nameHashMap.containsKey(name)){
                    continue;
                }
                nameHashMap.put(name,name);
            }
        }
        return nameHashMap;
    }



    /**
     * 从临时群组中取出群组信息
     *
     * @param simpleGroupName 群的简单名
     * @return 群组 失败返回null
     */
    public Group getOneGroupFromTempGroup(String simpleGroupName) {
        if (tempGroups == null || simpleGroupName == null) {
            Log.w(TAG, "mtemp groups or simple name is null," + simpleGroupName);
            return null;
        }
        // Temp groups are keyed by the simple name's hashCode(), so entries must be stored under
        // that same int key. The null check reads the field directly, so this never creates the
        // array.
        return getmTempGroups().get(simpleGroupName.hashCode());
    }

    public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
        List<Akeychat.UserPrivateWithBoolean> ret = new ArrayList<>();
        ConcurrentMap<String, Group> contacters = groupCache;
        if (contacters == null) {
            Log.w(TAG, "contacter is null get null push status list");
            return ret;
        }
        Set<String> keys = contacters.keySet();
        Iterator<String> iterator = keys.iterator();
        Group c;


        Akeychat.UserPrivateWithBoolean.Builder builder = Akeychat.UserPrivateWithBoolean.newBuilder();
        while (iterator.hasNext()) {
            String next = iterator.next();
            c = contacters.get(next);
            if (c == null) {
                Log.w(TAG, "sorry its(" + next + ") info is null,skit it");
                continue;
            }
            builder.clear();
            builder.setWithId(c.getName());
            //上报的值与本地推送状态相反
            builder.setValue(!c.getPushStatus());
            ret.add(builder.build());
        }
        return ret;
    }

    public String getSimpleNameByGroupname(String groupName) {
        if (groupName != null) {
            // Returns the part before the first '@', or the whole string when there is none.
            return groupName.split("@")[0];
        } else {
            return null;
        }
    }

    public ArrayList<Object> getTmepList1() {
        return tempList1;
    }

    public ArrayList<Object> getTmepList2() {
        return tempList2;
    }

    /**
     * Created lazily with an initial capacity of 16 on first access.
     */
    public SparseArray<Group> getmTempGroups() {
        if (tempGroups == null)
            tempGroups = new SparseArray<Group>(16);
        return tempGroups;
    }

    public boolean groupExists(String groupname) {
        // groupname must not be null, and only the part before the first '@' is checked.
        return groupExistsInGroupmanagerBySimplename(groupname.split("@")[0]);
    }

    public boolean groupExistsInGroupmanagerBySimplename(String simpleGroupName) {
        ConcurrentMap<String, Group> groups = groupCache;
        if (groups == null) {
            return false;
        } else {
            return groups.containsKey(simpleGroupName);
        }
    }

    public void handleExitGroupResult(Group g, String result) {
        // "quit_success" needs no action here. "not_in" removes the group locally: messages are
        // hidden, then the RAM entry and the database row are deleted, and only then are events
        // posted, so listeners see the group already gone. Any other result shows a failure toast
        // through a broadcast.
        if (!"quit_success".equals(result)) {
            if ("not_in".equals(result)) {
                String groupname = g.getName();
                MessageManager.getInstance().hideAllMessagesByGroup(groupname);
                getInstance().deleteGroupInRamByGroupName(groupname);
                String simpleName = groupname.split("@")[0];
                getInstance().delGroupBySimplenameLocal(simpleName);
                EventBus.getDefault().post(new GroupEvent2(simpleName, 3));
                EventBusHelper.sendEvent(new GroupListRefreshEvent());
            } else {
                Intent i = new Intent(AppConstants.showToastAction);
                i.putExtra("toast_content_string_key", StringUtils.getStrByResId(R.string.quit_group_failed));
                AppContextHolder.get().sendBroadcast(i);
            }
        }
    }

    public void handleGroupMemberAliasUpdate(MUCMemberAliasUpdate memberAlias, String groupSimpleName) {
        if (memberAlias != null) {
            Log.i(TAG, "get muc member info:" + memberAlias.getMemberInfo().toString());
            Group g = getInstance().getGroupBySimpleName(groupSimpleName);
            Akeychat.MucRoomUpdatePresenceMessage updatePresenceMessage = memberAlias.getMemberInfo().getUpdateMessage();
            long r_v_code = updatePresenceMessage.getVersioncode();
            long list_v_code = updatePresenceMessage.getListversioncode();
            String userName = updatePresenceMessage.getUsername();
            String userNickName = updatePresenceMessage.getNickname();
            Log.i(TAG, "r-g-v-code:" + r_v_code + ",l-g-v:" + g.getmVersionCode() + ",list-v-c:" + list_v_code);
            // The nickname is written to the in-memory member before the version check, so it
            // changes in RAM on every branch. Only the exactly-next-version branch writes members
            // to the database.
            g.getMemberByName(userName).setmNickname(userNickName);
            // The incoming room version must be exactly one above the local one to be applied in
            // place. For example, local 7 and incoming 8 stores 8 and persists the members.
            // Incoming 10 against local 7 means updates were skipped, so the whole list is
            // resynced instead. An equal or lower version is ignored.
            if (r_v_code - 1 == g.getmVersionCode()) {
                g.setmVersionCode(r_v_code);
                getInstance().updateGroupMembersInfoInDB(g);
                getInstance().updateGroupsListSyncInfo(list_v_code);
            } else if (r_v_code > g.getmVersionCode()) {
                getInstance().syncGroupsListInfo(list_v_code);
            } else {
                Log.w(TAG, "illegal ver-code-alias,ignore");
            }
            EventBusHelper.sendEvent(new GroupNameEvent(userName, groupSimpleName));

        } else {
            Log.w(TAG, "muc member info update alisa is null");
        }
    }

    public GroupUser handleGroupMemberForVoteReviewDetails(GroupUser groupUser, String memberName, Context context) {
        // A non-null groupUser is returned unchanged. Otherwise a new one marked not in the group
        // is built, and it is flagged signed out when no user info is found.
        if (groupUser == null) {
            User userInfo = UserManager.getInstance().getUserInfoByName(memberName, false, false);
            GroupUser groupUser1 = new GroupUser(userInfo);
            if (userInfo == null) {
                userInfo = new User();
                userInfo.setName(memberName);
                userInfo.setNickName(ResourceUtils.getString(context, R.string.the_account_was_logout));
                userInfo.setJID(UserManager.getJidByName(memberName));
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(true);
            } else {
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(false);
            }
            groupUser = groupUser1;
        }
        return groupUser;
    }

    /**
     * 是否在群内以及是否注销的给它处理再添加到list里面
     * @param groupUserArrayList 增加的list信息
     * @param groupUser 目标的用户
     * @param memberName 目标的用户名
     * @param tempSize list大小上限
     */
    public void handleGroupUserForVoteAndReview(ArrayList<GroupUser> groupUserArrayList, GroupUser groupUser,String memberName,int tempSize) {
        // Nothing is added once the list holds tempSize entries. A null groupUser is built from
        // the stored user info. If there is none, a placeholder user with only name and JID is
        // marked signed out, and either way it is marked not in the group.
        if(groupUser!=null&&groupUserArrayList.size()<tempSize){
            groupUserArrayList.add(groupUser);
        } else if(groupUser==null&&groupUserArrayList.size()<tempSize){
            User userInfo = UserManager.getInstance().getUserInfoByName(memberName, false, false);
            if (userInfo != null) {//member has not logged out
                GroupUser groupUser1 = new GroupUser(userInfo);
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(false);
                groupUser = groupUser1;
            } else {
                User user = new User();
                user.setName(memberName);
                user.setJID(UserManager.getJidByName(memberName));
                groupUser = new GroupUser(user);
                groupUser.setInGroup(false);
                groupUser.setSignOut(true);
            }
            groupUserArrayList.add(groupUser);
        }
    }

    public void handleMucVoteMessage(Message message) {
        if (message == null) {
            Log.w(TAG, "muc vote msg is null");
            return;
        }
        Log.i(TAG, "handle vote msg");
        ChatMessage parseGroupVoteReviewMessage = MessageManager.parseGroupVoteReviewMessage(message);
        if (parseGroupVoteReviewMessage != null) {
            ////消息状态会改成“success”了。也就是说，比如投票表决这种消息状态会变为成功的。
            parseGroupVoteReviewMessage.setStatus("success");
            MessageManager.getInstance().saveIMMessage(parseGroupVoteReviewMessage);
            EventBusHelper.sendEvent(new ChatMessageEvent3(parseGroupVoteReviewMessage, true, false));
            NoticeManager.getInstance().dispatchGroupMsg(parseGroupVoteReviewMessage.getFrom(), parseGroupVoteReviewMessage.getWith(), false);
        } else {
            Log.i(TAG, "get empty chat message");
        }
    }

    public void handleRequestJoinGroupResult(JoinGroupResultEvent joinGroupResultEvent) {
        String status = joinGroupResultEvent.status;
        String groupname = joinGroupResultEvent.groupName;
        if ("success".equals(status)) {
            Group g = getOneGroupFromTempGroup(groupname);
            if (g == null) {
                Log.w(TAG, "g is null not generate notice");
                return;
            }
        } else {
            // On failure the status string itself is shown as the toast, with a generic message
            // when it is null.
            if (status != null) {
                AkeyChatUtils.showToast(status);
            } else {
                AkeyChatUtils.showToast(StringUtils.getStrByResId(R.string.request_failed));
            }
        }
    }

    public int handleStranger(Akeychat.MucRoomSyncResponse response) {
        // Strangers are saved in one batch, and only when the response carries some and the
        // converted list is non-empty.
        if (response.getSyncMucStrangersCount() > 0) {
            List strangerList = AKTools.getStrangerList(response.getSyncMucStrangersList());
            if (!strangerList.isEmpty()) {
                ArrayList checkData = new ArrayList<Object>(strangerList);
                UserManager.getInstance().batchSaveStrangerWithoutWorker(checkData);
            }
        }
        return 0;
    }

    public void initDbHelper(DataBaseHelper helper) {
        // dbHelper is static, so the helper set here is shared by every instance.
        dbHelper = helper;
    }

    /**
     * Loads every stored group into the RAM cache, logging the time spent on the database read and
     * on the cache fill. A null query result leaves the cache untouched.
     */
    public void initGroupLocal() {
        long time1 = System.currentTimeMillis();
        List<Group> groupList = queryAllGroups();
        if (groupList != null) {
            long time2 = System.currentTimeMillis();
            Log.i(TAG, "load groups from db,consume time:" + (time2 - time1));
            for (Group gg : groupList) {
                addGroupToRam(gg);
            }
            long time3 = System.currentTimeMillis();
            Log.i(TAG, "add groups into ram,consume time:" + (time3 - time2));
        }
    }
}
