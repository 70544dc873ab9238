package im.sdk.manager;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import ak.im.module.BlockData;
import ak.im.module.OrgDepBean;
import ak.im.module.OrgNode;
import ak.im.module.User;
import ak.im.module.UserLastSeenData;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.UserSortComparator;
import im.utils.UserSortComparator2;
import app.smack.IqFromTo;
import app.smack.UserBasicQuery;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.b_2;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.parts.Resourcepart;
import app.config.GsonHolder;

public class UserManager {
    private Map strangersToCheck;
    private ConcurrentMap<String, OrgNode> orgNodes;
    ArrayList hashNodes;
    ArrayList groupList;
    private ArrayList<Object> pendingList;
    private User myUser = null;
    private User lastUser = null;
    private ConcurrentHashMap<String, User> contacters = null;
    private List<User> departmentUsers = null;
    private SparseArray<User> sparseUsers = null;
    private SparseArray<User> sparseCache = new SparseArray<User>();//tmp user cache

    private Map<String, String> extraCache = null;
    private SparseArray<User> sparseStatus = null;//unsubscribe contact cache
    private ArrayMap<BareJid, HashSet<Resourcepart>> resourcesByJid = new ArrayMap<>();
    private String contactOperatorSessionId = "";
    private BlockData blockData = null;
    HashMap<String, UserLastSeenData> indexMap = new HashMap<>();

    /**
     * Builds the org list in a fixed order: user nodes under non-root parents, then department
     * nodes (those with no user), then contactList, groupList and hashNodes. Returns an empty list
     * when orgNodes is not loaded.
     */
    public ArrayList<OrgNode> getAllOrgList() {
        ArrayList<OrgNode> list = new ArrayList();
        if (orgNodes == null) {
            Log.w("UserManager", "empty nodes");
            return list;
        }
        ArrayList<OrgNode> userNodes = new ArrayList<>();
        ArrayList<OrgNode> depNodes = new ArrayList<>();
        Iterator<String> iterator = orgNodes.keySet().iterator();
        // These three fields are rebuilt on every call before classifyNode runs, so entries from
        // an earlier call never carry over.
        contactList = new ArrayList<>();
        hashNodes = new ArrayList<>();
        groupList = new ArrayList<>();
        while (iterator.hasNext()) {
            OrgNode orgNode = orgNodes.get(iterator.next());
            if (orgNode != null && orgNode.getmUser() == null) {
                list.add(orgNode);
            } else if (orgNode != null && orgNode.getmUser() != null) {
                // A user node whose parent id is "0" sits at the root and goes to classifyNode
                // instead of the sorted user list.
                if ("0".equals(orgNode.mParentId)) {
                    classifyNode(orgNode);
                } else {
                    userNodes.add(orgNode);
                }
            }
        }
        depNodes.addAll(list);
        Collections.sort(depNodes, new UserSortComparator());
        Collections.sort(userNodes, new UserSortComparator());
        Collections.sort(contactList, new UserSortComparator2(1));
        Collections.sort(groupList, new UserSortComparator2(0));
        // The final order comes from appending the lists in this sequence. Swapping these lines
        // changes what the UI shows first.
        userNodes.addAll(depNodes);
        userNodes.addAll(contactList);
        userNodes.addAll(groupList);
        userNodes.addAll(hashNodes);
        return userNodes;
    }
    ArrayList contactList;

    @Deprecated
    public Flowable<ArrayList<OrgNode>> getAllOrgListWithRx() {
        return Flowable.just(getAllOrgList());
    }

    public OrgNode getOrgNode(String jid) {
        return orgNodes.get(jid);
    }

    /**
     * Priority is desktop, then phone, then plain online, then offline. A jid with no entry in
     * resourcesByJid counts as offline.
     */
    public String getAvailablePlatform(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return StringUtils.getStrByResId(StringResourceIds.offline);
        }
        HashSet<Resourcepart> resources = resourcesByJid.get(getBareJid(jid));
        if (resources == null) {
            //没有进入该map的对象直接返回离线
            return StringUtils.getStrByResId(StringResourceIds.offline);
        }
        boolean online = false;
        boolean phoneOnline = false;
        boolean pcOnline = false;
        for (Resourcepart resource : resources) {
            String resourceStr = resource.toString();
            // A resource starting with "desktop." counts as PC. Any other non-empty resource
            // counts as phone. An empty resource only counts as online.
            if (resourceStr.startsWith("desktop.")) {
                pcOnline = true;
            } else if (!TextUtils.isEmpty(resourceStr)) {//其他平台算手机
                phoneOnline = true;
            } else {
                online = true;
            }
        }

        if (pcOnline) {
            return StringUtils.getStrByResId(StringResourceIds.desktop_online);
        }
        if (phoneOnline) {
            return StringUtils.getStrByResId(StringResourceIds.phone_online);
        }
        if (online) {
            return StringUtils.getStrByResId(StringResourceIds.online);
        }
        return StringUtils.getStrByResId(StringResourceIds.offline);
    }
    /**
     * Lazily creates default block data with zero values and an empty set.
     */
    public BlockData getBlockData() {
        if (null == blockData) {
            blockData = new BlockData(0L, 0L, new HashSet<String>());
        }
        return blockData;
    }

    /**
     * When the customer service UI is hidden, one entry is subtracted, or two if an "operator" key
     * exists. For example, 10 keys including "operator" report 8.
     */
    public int getContactCount() {
        if (null == contacters) {
            return 0;
        }
        //需要时隐藏掉客服号码
        if (AppConfigManager.isNeedHideCustomServiceUI()) {
            if (null == contacters.keySet() || 0 == contacters.keySet().size()) {
                return contacters.keySet().size();
            } else {
                if (contacters.containsKey("operator")) {
                    return contacters.keySet().size() - 2;
                } else {
                    return contacters.keySet().size() - 1;
                }
            }
        }
        return contacters.keySet().size();
    }

    /**
     * Built once from the current user's name, for example "u1" gives "u1_operator", then cached.
     * A current user must exist on the first call.
     */
    public String getContactOperatorSessionId() {
        if (contactOperatorSessionId.isEmpty()) {
            User me = getUserMe();
            contactOperatorSessionId = me.getName() + "_operator";
        }
        return contactOperatorSessionId;
    }

    @Nullable
    public User getContacterByUserName(String userName) {
        if (contacters == null || userName == null) {
            Log.w("UserManager", "some var is null get user failed:" + contacters + "," + "name:" + userName);
            return null;
        }
        User user = (User) contacters.get(userName);
        return user;
    }

    public User getCurrentUserMeObject() {
        return myUser;
    }

    public int getFriendCount() {
        if (contacters == null) {
            return 0;
        }

        return contacters.size();
    }

    /**
     * Returns null, not an empty list, when contacters is not loaded. Skips "customerservice" and
     * the logged-in user.
     */
    public List<Akeychat.UserPublicSyncResponse> getFriendInfoList() {
        if (null == contacters) {
            Log.w("UserManager", "mFriendsMap is null in get  friend info list");
            return null;
        }

        List<Akeychat.UserPublicSyncResponse> list = new ArrayList<>();
        Iterator<String> iterator = contacters.keySet().iterator();
        Akeychat.UserPublicSyncResponse.Builder builder = Akeychat.UserPublicSyncResponse.newBuilder();
        while (iterator.hasNext()) {
            String userName = iterator.next();
            User contacter = (User) contacters.get(userName);
            if (null == contacter) {
                Log.w("UserManager", "user info is null:" + userName);
                continue;
            }

            if ("customerservice".equals(contacter.getName())) {
                Log.w("UserManager", "its akey-xiaomi do not check in friends list ");
                continue;
            }
            if (AppConfigManager.getInstance().getUsername().equals(contacter.getName())) {
                Log.w("UserManager", "its me do not check in friends list ");
                continue;
            }
            // The builder is reused across entries. Clearing it stops fields from one contact
            // leaking into the next.
            builder.clear();
            contacter.getName();
            builder.setUsername(contacter.getName());
            builder.setVersioncode(contacter.getVersionCode());
            builder.setNickname(contacter.getNickName());
            builder.setSex(User.transformSex(contacter.getGender()));
            // Optional strings are only set when non-empty, so a null never reaches a generated
            // protobuf setter.
            if (!TextUtils.isEmpty(contacter.getRemark())) {
                builder.setRemark(contacter.getRemark());
            }

            if (!TextUtils.isEmpty(contacter.getRegion())) {
                builder.setRegion(contacter.getRegion());
            }

            if (!TextUtils.isEmpty(contacter.getHeadImgThumb())) {
                builder.setPhotoThumbUrl(contacter.getHeadImgThumb());
            }
            if (!TextUtils.isEmpty(contacter.getHeadImgOrignal())) {
                builder.setPhotoOriginalUrl(contacter.getHeadImgOrignal());
            }

            if (!TextUtils.isEmpty(contacter.getBindingID())) {
                builder.setBindingId(contacter.getBindingID());
            }
            builder.setAppPlt(User.transformPlatform(contacter.getmPlatform()));
            if (!TextUtils.isEmpty(contacter.getAppVer())) {
                builder.setAppVer(contacter.getAppVer());
            }
            builder.setShowPhoneSwitch(contacter.isShowPhoneNumber());

            final String akeyId = contacter.getAkeyId();
            if (!TextUtils.isEmpty(akeyId)) {
                builder.setAkeyid(akeyId);
            }

            builder.setPasscode(contacter.getPasscodeSwitch());
            builder.setScreenshotPunish(contacter.isScreenShotPunish());
            builder.setDepartmentId(contacter.getmDepartment());
            final String group = contacter.getmGroup();
            if (!TextUtils.isEmpty(group)) {
                builder.setGroup(group);
            }
            builder.setSortNumber(contacter.getmSortNumber());
            list.add(builder.build());
        }
        return list;
    }

    public HashMap<String, UserLastSeenData> getFriendLastSeenDataHashMap() {
        return friendLastSeenData;
    }

    HashMap<String, UserLastSeenData> friendLastSeenData = new HashMap<>();

    /**
     * Throws when contacters is not loaded. Entries whose JID is the current user's are left out.
     */
    public List<User> getFriendList() {
        if (null == contacters) {
            throw new RuntimeException("mFriendsMap is null");
        }
        List<User> userList = new ArrayList<>();
        Map<String, User> friendsMap = contacters;
        final Set<String> keySet = friendsMap.keySet();
        for (final String key : keySet) {
            User curUser = friendsMap.get(key);
            if (null != curUser && !isUserMebyJID(curUser.getJID())) {
                userList.add(curUser);
            }
        }
        return userList;
    }

    public List<User> getFriendListExceptAKAssistantAndFeedBack() {
        return getFriendListExceptAKAssistantAndFeedBack(null);
    }

    public List<String> getFriendNamesExceptAKAssistantAndFeedBack() {
        List<String> list = new ArrayList<>();
        Map<String, User> friendsMap = contacters;
        if (friendsMap == null) {
            return list;
        }
        final Set<String> keySet = friendsMap.keySet();
        for (final String key : keySet) {
            User curUser = friendsMap.get(key);
            boolean akeyAssistant = AkeyChatUtils.isAKeyAssistant(curUser.getName());
            boolean feedBack = curUser.isFeedBackMaster();
            if (akeyAssistant || feedBack) {
                // 从好友列表中排除 akey assistant 和 feedback
            } else {
                // A name that appears more than once is kept once. Order follows the map's
                // iteration order.
                if (!list.contains(curUser.getName())) {
                    list.add(curUser.getName());
                }
            }
        }
        return list;
    }

    /**
     * Falls back to the in-memory myUser when there is no db helper. A stored security phone
     * overrides the value loaded from the table.
     */
    public User getLocalUserMe(String userName) {
        if (getDbHelper() == null) {
            Log.w("UserManager", "db helper is null");
            return myUser;
        }
        User me = (User) queryUserObject((cursor, i) -> loadLocalUserMe(userName, cursor, i), "select * from my_info where my_info_name=?",
                new String[]{userName});
        String mSecurityPhone = PrivateInfoManager.SecurityPhoneSettings.getInstance().getSecurityPhone();

        if (!(mSecurityPhone == null || me == null)) {
            me.setSecurityPhone(mSecurityPhone);
        }
        Log.i("UserManager", "getLocalUserMe me is " + me);
        return me;
    }

    public User getOneStrangerByJid(String jid) {
        final String userNameByJid = getUserNameByJid(jid);
        return getOneStrangerByName(userNameByJid, true);
    }

    /**
     * The stranger cache is keyed by the name's hashCode, not the name itself. With needCreate, a
     * minimal user holding only name and JID is created, queued for checking and cached. A
     * non-null name therefore always yields a user.
     */
    public synchronized User getOneStrangerByName(String userName, boolean needCreate) {
        if (userName == null) {
            Exception e = new Exception("check invoke stack-user name is null");
            e.printStackTrace();
            return null;
        }
        User strangerUser = (User) getStrangerCache().get(userName.hashCode());
        if (strangerUser == null && needCreate) {
            strangerUser = new User();
            strangerUser.setName(userName);
            strangerUser.setJID(getJidByName(userName));
            addStgIntoCheckMap(strangerUser);
            addOneStrangerIntoRam(strangerUser);
        }
        return strangerUser;
    }

    public User getOneStrangerFormServer(String userName) {
        User oneUser = null;
        HashMap<String, User> strangerMap2 = getStrangerFromServer(userName);

        if (strangerMap2 != null) {
            oneUser = strangerMap2.get(userName);
        }
        return oneUser;
    }

    //for tmp user
    public User getOneTempUser(String userName) {
        if (userName == null) {
            Log.w("UserManager", "name is null get tmp user fialed");
            return null;
        }
        return sparseCache.get(userName.hashCode());
    }

    public Map<String, String> getPhoneContacters() {
        return extraCache;
    }

    /**
     * Built once and never null. It uses the logged-in username and its JID, the cloud nickname,
     * and cleared org and group fields.
     */
    @NonNull
    public User getPrivateCloud() {
        if (lastUser == null) {
            lastUser = new User();
            lastUser.setName(AppConfigManager.getInstance().getUsername());
            lastUser.setJID(getJidByName(lastUser.getName()));
            lastUser.setNickName(ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.ak_cloud));
            lastUser.setmOrgName(null);
            lastUser.setSimpleOrgName(null);
            lastUser.setDetailOrgName(null);
            lastUser.setmGroup(null);
        }
        return lastUser;
    }

    /**
     * Skips "customerservice" and contacts with no user object. Each entry's id is the JID built
     * from the map key.
     */
    public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
        List<Akeychat.UserPrivateWithBoolean> list = new ArrayList<>();
        if (null == contacters) {
            Log.w("UserManager", "contacter is null get null push status list");
            return list;
        }
        Iterator<String> iterator = contacters.keySet().iterator();
        Akeychat.UserPrivateWithBoolean.Builder builder = Akeychat.UserPrivateWithBoolean.newBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("customerservice".equals(key)) {
                Log.w("UserManager", "akey xiaomi do not need caculate push status");
                continue;
            }
            User user = (User) contacters.get(key);
            if (null == user) {
                Log.w("UserManager", "sorry his(" + key + ") info is null,skit him/her");
                continue;
            }
            builder.clear();
            builder.setWithId(getJidByName(key));
            final boolean status = user.getPushStatus();
            // The sent value is the inverse of the stored push status.
            builder.setValue(!status);//此处-与UI设计理解是相反的
            list.add(builder.build());
        }
        return list;
    }

    /**
     * Created once and returned as the same instance each time, so callers share and change one
     * list.
     */
    public synchronized ArrayList<Object> getSelectedUserList() {
        if (pendingList == null) {
            pendingList = new ArrayList<>();
        }
        return pendingList;
    }

    public List<User> getSelectedUsers() {
        return departmentUsers;
    }

    /**
     * For a name like "u#srv" this returns the akey id, a colon and "srv". A name without '#', or
     * with nothing after it, gives "".
     */
    public String getShowServerIdWithAkeyIdByUserName(User contacter) {
        if (contacter == null) {
            return "";
        }
        final String name = contacter.getName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (!name.contains("#")) {
            return "";
        }
        String[] names = name.split("#");

        int PARAMETER_NUM = 2;
        if (names.length > PARAMETER_NUM - 1) {
            return contacter.getAkeyId() + ":" + (name.split("#"))[1];
        } else {
            return "";
        }
    }

    /**
     * stg_new_group holds "" for an empty group list, otherwise its JSON. stg_pub_key is left out
     * of the values when there is no key bundle, so that column is not written.
     */
    public ContentValues getStrangerContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("stg_name", user.getName());
        values.put("stg_nick_name", user.getNickName());
        values.put("stg_remark", user.getRemark());
        values.put("stg_gender", user.getGender());
        values.put("stg_location", user.getRegion());
        values.put("stg_name_py", user.getNamepy());
        values.put("stg_name_initial", user.getNameFirstChar());
        values.put("stg_sort_letter", user.getSortLetters());
        values.put("stg_name_code", user.getNamecode());
        values.put("stg_org_avt_url", user.getHeadImgOrignal());
        values.put("stg_thumb_url", user.getHeadImgThumb());
        values.put("stg_akey_id", user.getAkeyId());
        // Department is stored as a Long and sort number as a Float to match the column types.
        values.put("stg_department", Long.valueOf(user.getmDepartment()));
        values.put("stg_group", user.getmGroup());
        values.put("stg_status", user.getUserStatus());
        values.put("stg_sort_number", Float.valueOf(user.getmSortNumber()));
        final List<OrgDepBean> newGroupInfo = user.getNewGroup();
        String json = "";
        if (!newGroupInfo.isEmpty()) {
            json = GsonHolder.akGson().toJson(newGroupInfo);
        }
        values.put("stg_new_group", json);
        values.put("role_id", user.getUser_role_id());
        b_2 pubKeyBundle = user.getmPubKeyBundle();
        if (pubKeyBundle != null) {
            values.put("stg_pub_key", pubKeyBundle.toByteArray());
        } else {
            Log.w("UserManager", "user:" + user.getName() + "'s pub-key is null pls check code");
        }
        return values;
    }

    /**
     * Returns null when there is no connection, sending fails, or no reply arrives before the
     * default Smack reply timeout.
     */
    public HashMap<String, User> getStrangerFromOtherServer(String userName, String serverId) {
        HashMap<String, User> userMap = null;
        IqFromTo fromTo = getIQFromToByServerId(serverId);
        UserBasicQuery userQuery = new UserBasicQuery(userName, fromTo);
        XMPPConnection conn = XmppConnectionManager.Companion.getInstance().getConnection();
        if (null == conn) {
            Log.w("UserManager", "connection is null query user failed");
            return null;
        }
        // The collector is registered before sending so a reply that arrives quickly is still
        // matched by stanza id.
        StanzaCollector responseCollector = conn.createStanzaCollector(new StanzaIdFilter(userQuery.getStanzaId()));
        try {
            conn.sendStanza(userQuery);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query user ");
            return userMap;
        }
        try {
            UserBasicQuery response = (UserBasicQuery) responseCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            responseCollector.cancel();
            if (response != null) {
                userMap = response.getmQueryedUsers();
            } else {
                Log.w("UserManager", "response is null when  query user result");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) whenquery user result");
        }

        return userMap;
    }

    /**
     * A name with a splicer is split into name and server id and queried on that box. Results not
     * already in contacters, other than the logged-in user, are added to the stranger cache. Other
     * names are sent as a direct query on the current connection.
     */
    public HashMap<String, User> getStrangerFromServer(String userName) {
        HashMap<String, User> userMap = null;
        Log.i("UserManager", "getStrangerFromServer key is " + userName);
        if (StringUtils.isContainsSplicer(userName)) {
            String[] userNameArr = userName.split("#");
            ArrayList<User> strangerList = queryOtherBoxUser(userNameArr[0], userNameArr[1], null);
            if (null != strangerList && 0 != strangerList.size()) {
                userMap = new HashMap<String, User>();
                for (User stranger : strangerList) {
                    userMap.put(stranger.getName(), stranger);
                    if (!getInstance().contactersContainsKey(stranger.getJID())) {
                        final String name = AppConfigManager.getInstance().getUsername();
                        if (name.equals(stranger.getName())) {
                            continue;
                        }
                        getInstance().addOneStrangerIntoRam(stranger);
                    }
                }
            } else {
                Log.w("UserManager", "response is null when queryOtherBoxUser result");
            }
            return userMap;
        } else {
            UserBasicQuery userQuery = new UserBasicQuery(userName);
            XMPPConnection conn = XmppConnectionManager.Companion.getInstance().getConnection();
            if (null == conn) {
                Log.w("UserManager", "connection is null query user failed");
                return null;
            }
            StanzaCollector responseCollector = conn.createStanzaCollector(new StanzaIdFilter(userQuery.getStanzaId()));
            try {
                conn.sendStanza(userQuery);
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.w("UserManager", "encounter excp(fail) when query user ");
                return userMap;
            }
            UserBasicQuery response;
            try {
                response = (UserBasicQuery) responseCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                responseCollector.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("UserManager", "encounter excp(fail) whenquery user result");
                return userMap;
            }
            if (response != null) {
                if (StringUtils.isContainsSplicer(userName)) {
                    final String[] split = userName.split("#");
                    Akeychat.ServerSyncResponseV2 serverInfo = AppConfigManager.getInstance().getServerById(split[1]);
                    if (serverInfo != null) {
                        response.setTo(serverInfo.getDomain());
                    }
                }
                userMap = response.getmQueryedUsers();
            } else {
                Log.w("UserManager", "response is null when  query user result");
            }

        }
        return userMap;
    }

    public HashMap<String, UserLastSeenData> getStrangerLastSeenDataHashMap() {
        return indexMap;
    }

    /**
     * A missing or empty result reads as version 0. A non-numeric value throws
     * NumberFormatException.
     */
    public long getSyncInfoVersionCode(String key) {
        String sql = "select * from sync_info where sync_type=?";
        String result = (String) getDbHelper().queryForObject((cursor, i) -> getSyncVerCode(cursor, i), sql, new String[]{key});
        return Long.parseLong(StringUtils.isEmptyString(result) ? "0" : result);
    }

    /**
     * A server result without a JID or nickname is treated as a failure. With bSave the user is
     * written to both RAM and DB.
     */
    public User getUserByName(String username, boolean bSave) {
        User newStranger = null;
        HashMap<String, User> userMap = getStrangerFromServer(username);

        if (null != userMap) {
            newStranger = userMap.get(username);
        }
        if (null == newStranger || null == newStranger.getJID() || null == newStranger.getNickName()) {
            Log.w("UserManager", "get one user from server failed,name:" + username);
            return null;
        }
        if (bSave) {
            addOrUpdateStrangerInRamAndDB(newStranger);
        }
        return newStranger;
    }

    /**
     * Lookup order is me, then contacts, then the stranger cache, which creates an entry if
     * needed. This never goes to the server.
     */
    public User getUserByNameFromLoacl(String userNmae) {
        if (TextUtils.isEmpty(userNmae)) {
            Log.w("UserManager", "user name is null pls check your code");
            return null;
        }

        if (myUser != null && userNmae.equals(myUser.getName())) {
            return myUser;
        }

        User user = getContacterByUserName(userNmae);
        if (user != null) {
            return user;
        }

        user = getOneStrangerByName(userNmae, true);
        Log.i("UserManager", "return user info in strangers br.");
        return user;
    }

    /**
     * Needs contacters loaded and a non-null phone. Returns the first contact in map order with a
     * matching phone.
     */
    public User getUserByPhone(String phone) {
        Iterator<Map.Entry<String, User>> iterator = contacters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, User> pair = iterator.next();
            final User next = pair.getValue();
            if (phone.equals(next.getPhone())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Only the current user or a contact is returned. No stranger is created and no server query
     * is made.
     */
    @Nullable
    public User getUserForReport(String userName) {
        if (TextUtils.isEmpty(userName)) {
            Log.w("UserManager", "user name is null pls check your code");
            return null;
        }

        if (myUser != null && userName.equals(myUser.getName())) {
            return myUser;
        }

        return getContacterByUserName(userName);
    }

    //for unsubscribe
    public User getUserIn_unsubscribe_contacters_cahe(String jid) {
        final String userNameByJid = getUserNameByJid(jid);

        return (User) sparseStatus.get(userNameByJid.hashCode());
    }

    /**
     * Accepts a bare name or a jid containing '@'. If contacters is not loaded, it is replaced by
     * an empty map and null is returned.
     */
    public User getUserIncontacters(String jid) {
        if (StringUtils.empty(jid)) {
            Log.e("UserManager", "jid is empty.");
            return null;
        }
        User user = null;
        if (null == contacters) {
            Log.e("UserManager", "mFriendsMap is null.");
            contacters = new ConcurrentHashMap<String, User>();
        } else {
            String name = jid;
            if (jid.contains("@")) {
                name = getUserNameByJid(jid);
            }
            if (null == name) {
                Log.e("UserManager", "user name is null.");
                return null;
            }
            user = (User) contacters.get(name);
        }
        return user;
    }

    /**
     * Tries contacts, then the stranger cache (creating an entry), then a server query that saves
     * the result.
     */
    @Nullable
    public User getUserInfoByJid(String jid) {
        if (null == jid) {
            Log.w("UserManager", "jid is null ,return null user");
            return null;
        }
        User user = getContacterByUserName(getUserNameByJid(jid));
        if (user != null) {
            return user;
        }

        user = getOneStrangerByJid(jid);
        if (user != null) {
            return user;
        }

        return getUserByName(getUserNameByJid(jid), true);
    }

    /**
     * Lookup order is me, contacts, stranger cache, then server.
     */
    @Nullable
    public User getUserInfoByName(String userName) {
        if (TextUtils.isEmpty(userName)) {
            Log.w("UserManager", "user name is null pls check your code");
            return null;
        }
        if (myUser != null && userName.equals(myUser.getName())) {
            return myUser;
        }

        User user = getContacterByUserName(userName);
        if (user != null) {
            return user;
        }

        user = getOneStrangerByName(userName, true);//add to cache
        if (null != user) {
            Log.i("UserManager", "return user info in strangers br." + userName);
            return user;
        }

        return getUserByName(userName, true);
    }
}
