package im.sdk.manager;
import app.db.DataBaseHelper;
import ak.im.module.ChatMessage;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.OrgNode;
import ak.im.module.User;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.StringUtils;
import app.smack.GetApprovalListIQ;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.collection.ArrayMap;

import im.sdk.manager.DbWorkTask;
import app.config.GsonHolder;
import app.display.DisplayNameHelper;
import com.asim.protobuf.Akeychat;
import com.google.gson.reflect.TypeToken;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jivesoftware.smack.roster.Roster;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class UserManager {
    private static DataBaseHelper database = null;
    private final static String TAG = "UserManager";
    private User myUser = null;
    private ConcurrentHashMap contacters = null;
    private List departmentUsers = null;
    private SparseArray sparseUsers = null;
    private SparseArray sparseCache = new SparseArray<>();
    private Map userMap;
    private ConcurrentMap orgNodes;
    private ArrayList pendingList;
    private Map extraCache = null;
    private ArrayMap arrayMap = new ArrayMap<>();
    private PresenceEventListener presenceListener = null;
    Observable autoAddFriendObservable;

    /**
     * Fills the cached myUser in place when it exists, so other holders of that object see the
     * reloaded values. Any exception is logged and the user as filled up to that point is
     * returned.
     */
    private User loadLocalUserMe(String myName, Cursor cursor, int index) {
        User u = null;
        try {
            u = myUser;
            if (u == null) {
                u = new User();
                u.setName(myName);
                u.setJID(getJidByName(myName));
                Log.i(TAG, "new user me obj in get-local-user-me:" + u.hashCode());
            }
            u.setName(myName);
            //get my info
            u.setVersionCode(cursor
                    .getLong(cursor
                            .getColumnIndex("my_info_ver_code")));
            u.setJID(getJidByName(myName));
            u.loadNicknameAndNamePY(cursor
                            .getString(cursor
                                    .getColumnIndex("my_info_nickname")), cursor.getString(
                    cursor
                            .getColumnIndex("my_info_namepy")), cursor.getString(cursor
                    .getColumnIndex("my_info_sortletters")), null, cursor.getString(cursor
                    .getColumnIndex("my_info_namefirstchar")), "");

            u.setGender(cursor.getString(cursor
                    .getColumnIndex("my_info_gender")));
            u.setRemark(cursor.getString(cursor
                    .getColumnIndex("my_info_remark")));
            u.setRegion(cursor.getString(cursor
                    .getColumnIndex("my_info_location")));

            // Only non-null URLs are applied, so a reused myUser keeps the avatar it already had
            // when the column is empty.
            if (cursor.getString(cursor.getColumnIndex("my_info_thumbnail_url")) != null) {
                u.setHeadImgThumb(cursor
                        .getString(cursor
                                .getColumnIndex("my_info_thumbnail_url")));
            }
            if (cursor.getString(cursor.getColumnIndex("my_info_avatar_url")) != null) {
                u.setHeadImgOrignal(cursor
                        .getString(cursor
                                .getColumnIndex("my_info_avatar_url")));
            }
            u.setBindingID(cursor
                    .getString(cursor
                            .getColumnIndex("my_info_bindingid")));
            u.setPublicKey(cursor
                    .getString(cursor
                            .getColumnIndex("my_info_publickey")));
            u.setmPlatform(cursor.getString(cursor.getColumnIndex("my_info_platform")));
            u.setAppVer(cursor.getString(cursor.getColumnIndex("my_info_app_ver")));

            // A null column leaves the earlier switch value on a reused user unchanged.
            if (cursor.getString(cursor.getColumnIndex("my_info_show_phone_switch")) != null) {
                u.setShowPhoneNumber(cursor.getString(cursor
                        .getColumnIndex("my_info_show_phone_switch")));
            }
            u.setAkeyId(cursor.getString(cursor.getColumnIndex("my_info_akey_id")));
            u.setPasscodeSwitch(StringUtils.getDBSwicth(cursor.getString(cursor
                    .getColumnIndex("my_info_passcode"))));
            // Applied only when stored; Boolean.parseBoolean turns any text other than "true"
            // (case ignored) into false.
            if (cursor.getString(cursor.getColumnIndex("my_info_screenshot_punish")) != null) {
                u.setScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor
                        .getColumnIndex("my_info_screenshot_punish"))));
            }
            u.setmDepartment(cursor.getLong(cursor.getColumnIndex("my_info_department")));
            u.setmGroup(cursor.getString(cursor.getColumnIndex("my_info_group")));
            u.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("my_info_sort_number")));
            u.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
            u.setLabel(cursor.getString(cursor.getColumnIndex("label")));
            u.formatLabels();
            u.setUser_role_id(cursor.getString(cursor.getColumnIndex("my_info_role")));
            u.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            String mimo_wechat = cursor.getString(cursor.getColumnIndex("mimo_wechat"));
            String mimo_email = cursor.getString(cursor.getColumnIndex("mimo_email"));
            String mimo_thuraya = cursor.getString(cursor.getColumnIndex("mimo_thuraya"));
            String mimo_bds = cursor.getString(cursor.getColumnIndex("mimo_bd"));
            String mimo_whatsapp = cursor.getString(cursor.getColumnIndex("mimo_whatsapp"));
            String newGroup = cursor.getString(cursor.getColumnIndex("new_group"));

            u.setWeChatNick(mimo_wechat);
            u.setEmailAddress(mimo_email);
            u.setThurayaId(mimo_thuraya);
            u.setBdsId(mimo_bds);
            u.setWhatsAppId(mimo_whatsapp);

            String fList = cursor.getString(cursor.getColumnIndex("my_info_f_friend_list"));
            String nList = cursor.getString(cursor.getColumnIndex("my_info_f_no_read_friend_list"));
            // Both lists are stored comma-joined and split back into sets, so duplicate names
            // collapse.
            u.setfFriendList(new HashSet(Arrays.asList(fList.split(","))));
            u.setfRFriendList(new HashSet(Arrays.asList(nList.split(","))));
            // getColumnIndex returns -1 when the column is absent, so the read is skipped rather
            // than failing on the cursor.
            int lastSeenIdx = cursor.getColumnIndex("my_info_last_seen");
            if(lastSeenIdx>=0){
                int lastSeen = cursor.getInt(lastSeenIdx);
                // A negative stored value leaves the last-seen value unchanged.
                if(lastSeen>=0)
                    u.setLastSeen(lastSeen);
            }
            u.setNewGroup(
                    GsonHolder.akGson().fromJson(newGroup,
                            new TypeToken<List<String>>(){
                            }.getType()
                    )
            );
        } catch (Exception e) {
            Log.i(TAG, "getLocalUserMe error is " + e.getMessage());
            AkeyChatUtils.logException(e);
        }
        return u;
    }

    private static String getSyncVerCode(Cursor cursor, int index){
        return cursor.getString(cursor.getColumnIndex("sync_ver_code"));
    }

    private static User buildAKeyAssistantUser(Cursor cursor, int index){
        User user = new User();
        user.setName(cursor.getString(cursor
                .getColumnIndex("akey_assistant_name")));
        // The assistant always gets the fixed local part "customerservice" on the current XMPP
        // domain, whatever name the row holds.
        user.setJID("customerservice@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        user.setGender(cursor.getString(cursor
                .getColumnIndex("akey_assistant_gender")));
        user.loadNicknameAndNamePY(cursor.getString(cursor
                .getColumnIndex("akey_assistant_nickname")), "@", "@", "1", "@", null);
        user.setRemark(cursor
                .getString(cursor
                        .getColumnIndex("akey_assistant_remark")));
        user.setRegion(cursor.getString(cursor
                .getColumnIndex("akey_assistant_location")));
        user.setHeadImgOrignal(cursor
                .getString(cursor
                        .getColumnIndex("akey_assistant_avatar_url")));
        user.setHeadImgThumb(cursor
                .getString(cursor
                        .getColumnIndex("akey_assistant_thumbnail_url")));
        user.setVersionCode(cursor
                .getLong(cursor
                        .getColumnIndex("akey_assistant_ver_code")));
        user.setStick(cursor.getLong(cursor.getColumnIndex("stick")));
        user.setmDepartment(0L);
        // The lowest possible float, so any ascending sort by this number places the assistant
        // first.
        user.setmSortNumber(-Float.MAX_VALUE);
        return user;
    }

    /**
     * A null list means the default friend names; an empty list yields an observable that
     * completes without emitting, so downstream steps never run.
     */
    private ObservableSource getFriendNamesObservable(List names) {
        if (names == null) {
            names = getFriendNamesExceptAKAssistantAndFeedBack();
        }
        return names.isEmpty() ? Observable.empty() : Observable.just(names);
    }

    private static void emitApprovalList(Stanza packet, ObservableEmitter e) {
        // A null response completes with no items. Any other packet type ends the stream with a
        // server-internal error.
        if (packet instanceof GetApprovalListIQ) {
            Akeychat.GetApprovalListResponse response = ((GetApprovalListIQ) packet).getMResponse();
            if (response != null) {
                e.onNext(response.getInfoList());
            }
            e.onComplete();
        } else {
            Log.w(TAG, "illegal pack");
            e.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
        }
    }

    private static ObservableSource createApprovalObservable(Stanza packet) {
        return Observable.create(e -> emitApprovalList(packet, e));
    }

    /**
     * Every entry must be an Akeychat.StrangerInfo, or the cast throws. Strangers that map to null
     * are dropped.
     */
    private List generateStrangers(List strangers) {
        List list = new ArrayList();
        for (Object stranger : strangers) {
            User user = generateAStranger((Akeychat.StrangerInfo)stranger, null);
            if (user != null) {
                list.add(user);
            }
        }
        return list;
    }

    public boolean JudgeReadMsgCantSave(ChatMessage chatMessage) {
        return chatMessage != null && chatMessage.getAttachment() != null
                && chatMessage.getAttachment().isReadOnly();
    }

    public synchronized void addOneStrangerIntoRam(User user) {
        if (user == null || user.getName() == null) {
            Log.w(TAG, "u or name is null add failed");
            return;
        }

        // Keyed by the name's hashCode, so two names with the same hash replace each other.
        getStrangerCache().put(user.getName().hashCode(), user);
    }

    public long addOneStrangerOrUpdateInDB(User user) {
        // Returns -1 for null, for the logged-in user and for a user with no display name;
        // otherwise returns the update or insert result.
        if (user == null || AppConfigManager.getInstance().getUsername().equals(user.getName())) {
            Log.w(TAG, "user is null or its me so save stranger failed.");
            return -1;
        }
        // Existence is checked first so an already stored stranger is updated in its row instead
        // of being inserted again.
        boolean exist = isStrangerExists(user.getName());
        ContentValues contentValues = getStrangerContentValues(user);
        if(TextUtils.isEmpty(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))){
            return -1L;
        }
        if (exist) {
            return updateUserRows("strangers", contentValues, "stg_name=?",
                    new String[]{user.getName()});
        }
        return insert("strangers", contentValues);
    }

    public void addOneTempUser(User user) {
        if (user == null || user.getName() == null) {
            Log.w(TAG, "u or user name is null");
            return;
        }
        // Same hashCode keying as the stranger cache, but this method is not synchronized.
        sparseCache.put(user.getName().hashCode(), user);
    }

    //添加到已保存人员，添加到组织列表
    public void addOneUserIntoContacters(User user) {
        // The user always goes into contacters. The org tree skips "operator", and skips the
        // assistant when the custom-service UI is hidden.
        if (contacters != null) {
            if (user != null && user.getName() != null) {
                contacters.put(user.getName(), user);
                if (!AppConfigManager.isNeedHideCustomServiceUI() || !AkeyChatUtils.isAKeyAssistant(user.getJID())) {
                    if (!user.getName().equals("operator"))
                        addUserToOrgTree(user);
                }
            } else {
                Log.w(TAG, "user is null add into mFriendsMap failed:" + (user != null ? user.getName() : null));
            }
        } else {
            Log.w(TAG, "mFriendsMap is null add into mFriendsMap failed:" + user);
        }
    }

    public void addOrUpdateStrangerInRamAndDB(User user) {
        if (user == null || user.getName() == null || user.getName().equals(AppConfigManager.getInstance().getUsername())) {
            return;
        }
        // An existing cached stranger is updated in place so references to it stay current; the
        // database row is always written from the new user.
        User oldUser = getOneStrangerByName(user.getName(), false);
        if (oldUser == null) {
            addOneStrangerIntoRam(user);
        } else {
            updateOldUserByNewUser(oldUser, user);
        }
        saveStrangerIntoDB(user);
    }

    public void addPresenceListener() {
        Roster roster = ConnectionManager.Companion.getInstance().getRoster();
        if (roster == null) {
            Log.w(TAG, "roster is null");
            return;
        }
        // The listener is created once. It is removed before being added again so repeated calls
        // never register it twice on the roster.
        if (presenceListener == null) {
            presenceListener = new UserPresenceListener();
        } else {
            roster.removePresenceEventListener(presenceListener);
        }
        roster.addPresenceEventListener(presenceListener);
    }

    public void addSelectedUserIntoList(Object user) {
        if (pendingList == null) {
            pendingList = new ArrayList();
        }
        // Duplicates are judged by equals, so the same user is held once.
        if (!pendingList.contains(user)) {
            pendingList.add(user);
        }
    }

    public void addStgIntoCheckMap(User user) {
        // The map is created even when the call adds nothing. A null name throws, since
        // ConcurrentHashMap rejects null keys.
        if(userMap == null) {
            userMap = new ConcurrentHashMap();
        }
        if (user == null)
            return;
        userMap.put(user.getName(), user);
    }

    public void addUserManagerWork(DbWorkTask dbWorkTask) {
        MessageManager.getInstance().addDBHandler(dbWorkTask);
    }

    public int autoCancelTime() {
        return AppConfigManager.getInstance().isAutoCancel() ? AppConfigManager.getInstance().getAutoCancelOption() : PrivateInfoManager.Companion.getInstance().getUserAutoCancelTime();
    }

    public void batchDeleteLocalUsersNoWork(List<String> users) {
        if (database != null && users != null) {
            getDbHelper().deleteByField("contacts", "contact_name", users);
        } else {
            Log.w(TAG, "some var is null,del-local-usrs-failed");
        }
    }

    /**
     * Inserts directly on the calling thread, not through the DB work queue.
     */
    public long[] batchSaveFriendWithoutWorker(List<ContentValues> contentValuesList) {
        return getDbHelper().insert("contacts", contentValuesList);
    }

    public void batchSaveStranger(final ArrayList<Object> stragers) {
        UserManager userManager = this;
        // Queued as a DB work task, so the save runs later off the caller's thread.
        addUserManagerWork(() -> userManager.batchSaveStranger2(stragers));
    }

    public void batchSaveStrangerWithoutWorker(ArrayList<Object> list) {
        if (database != null && list != null && list.size() > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            ArrayList contentValuesList = new ArrayList();
            // The first element's type decides how every element is cast; a mixed list throws
            // ClassCastException. An empty or null list does nothing.
            Object obj = list.get(0);
            if (obj instanceof User) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    User user = (User) it.next();
                    // The logged-in user is never saved as a stranger.
                    if (user != null && !AppConfigManager.getInstance().getUsername().equals(user.getName())) {
                        contentValuesList.add(getStrangerContentValues(user));
                    }
                }
            } else if (obj instanceof GroupUser) {
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    GroupUser groupUser = (GroupUser) it2.next();
                    if (groupUser != null && !AppConfigManager.getInstance().getUsername().equals(groupUser.getName())) {
                        contentValuesList.add(getStrangerContentValues(groupUser.getUser()));
                    }
                }
            }
            getDbHelper().insert("strangers", contentValuesList);
            Log.i(TAG, "batch save-stg consume time:" + (System.currentTimeMillis() - currentTimeMillis) + ",size:" + list.size());
        }
    }

    public Observable<Akeychat.ChangeBlockUserResponse> blockUser(ArrayList<String> users) {
        UserManager userManager = this;
        return Observable.just(users).map(users2 -> userManager.blockUsers(users, users2));
    }

    public Observable<Akeychat.ChangeBlockUserResponse> cancelBlockUser(String user) {
        UserManager userManager = this;
        return Observable.just(user).map(user2 -> userManager.changeBlockUser(user2));
    }

    public void checkRequestAddFriend() {
        // Runs only when both the observable and the shared observer are set. It waits until
        // online, gives up after 30 seconds and delivers on the main thread.
        if (autoAddFriendObservable != null && AkeyChatUtils.autoAddFriendObserver != null) {
            UserManager userManager = this;
            Observable.<String>create(e -> UserManager.waitUntilOnline(e))
                    .<Akeychat.OpBaseResult>flatMap(name -> userManager.getListObservable(name))
                    .map(orgNameList -> delayResult(orgNameList))
                    .subscribeOn(Schedulers.io()).timeout(30, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AkeyChatUtils.autoAddFriendObserver);
        }
    }

    public void checkUserMe() {
        String myName = AppConfigManager.getInstance().getUsername();
        // Reloads when there is no cached user, or when its JID no longer matches the current
        // username, as after switching accounts.
        if (myUser == null || !getJidByName(myName).equals(myUser.getJID())) {
            Log.w(TAG, "userMe is null or should be reinitialize!");
            myUser = getLocalUserMe(AppConfigManager.getInstance().getUsername());
        }
    }

    public void clearAllSelectedUserInList() {
        if (pendingList != null) {
            pendingList.clear();
        }
    }

    public void clearAutoAddFriendRequest() {
        if (AkeyChatUtils.autoAddFriendObserver != null) {
            // The shared observer is cleared only when it holds a disposable; the local observable
            // is always cleared.
            if (AkeyChatUtils.autoAddFriendObserver.disposable != null) {
                if (!AkeyChatUtils.autoAddFriendObserver.disposable.isDisposed()) {
                    AkeyChatUtils.autoAddFriendObserver.disposable.dispose();
                }
                AkeyChatUtils.autoAddFriendObserver = null;
            }
        }
        //清空观察函数
        autoAddFriendObservable = null;
    }

    public void clearOrgNodes() {
        if (orgNodes != null) {
            Iterator iterator = orgNodes.entrySet().iterator();
            while (iterator.hasNext()) {
                // Keeps only nodes that carry a user and removes department nodes; removal through
                // the iterator is allowed on the concurrent map.
                if (((OrgNode) ((Map.Entry) iterator.next()).getValue()).getmUser() == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Unlike clearAllSelectedUserInList, this also drops the list, which is recreated on the next
     * add.
     */
    public void clearSelectedUserList() {
        if (pendingList != null) {
            pendingList.clear();
            pendingList = null;
        }
    }

    public void clearSelectedUsers() {
        departmentUsers = null;
    }

    public void clearUserOrgByUser(String uName) {
        OrgNode node;
        if (TextUtils.isEmpty(uName))
            return;
        // orgNodes must already exist, or this throws.
        node = (OrgNode) orgNodes.get(uName);
        if (node == null) {
            return;
        }
        // Parent "0" detaches the user's node from its department while keeping the node.
        node.mParentId = "0";
    }

    public boolean contactersContainsKey(String name) {
        boolean result = false;
        if (name != null && contacters != null) {
            // A value containing "@" is treated as a JID and reduced to its user name before the
            // lookup.
            if (name.contains("@")) {
                String currentServerDomain = AppConfigManager.getInstance().getCurrentServerDomain();
                if (!TextUtils.isEmpty(currentServerDomain) && !name.contains(currentServerDomain)) {
                    name = getInstance().getUserNameByJid(name);
                } else {
                    name = getUserNameByJid(name);
                }
            }
            if (contacters.get(name) != null) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public void createSubscriber(String username, String nick, String status) throws XMPPException {
        AbstractXMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
        Roster roster = ConnectionManager.Companion.getInstance().getRoster();
        BareJid bareJid = null;
        // A JID that fails stringprep ends the call silently.
        try {
            bareJid = JidCreate.bareFrom(username);
        } catch (XmppStringprepException e1) {
            e1.printStackTrace();
            return;
        }
        if (roster == null || connection == null) {
            Log.w(TAG, "roster is null");
            return;
        }
        try {
            // Failures in sending are logged, not thrown, despite the throws clause.
            Presence temp_presence = new Presence(Presence.Type.subscribe);
            temp_presence.setTo(bareJid);
            temp_presence.setStatus(status);
            ConnectionManager.Companion.getInstance().sendPresence(temp_presence);
            Log.i(TAG, "createSubscriber tips:" + status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delUserLocal(String userName) {
        deleteUserByField("contacts", "contact_name", userName);
    }

    public int deleteOneStrangerFromDB(String key) {
        return deleteUserByField("strangers", "stg_name", key);
    }

    public void deleteStrangersFromDB(ArrayList<String> list) {
        deleteUsersByField("strangers", "stg_name", list);
    }

    public void destroy() {
        // The database helper is static, so closing it here affects every instance. The caches are
        // dropped too and must be rebuilt before use.
        if (database != null) {
            database.closeDatabase(null);
            database = null;
        }
        if (contacters != null) {
            contacters.clear();
            contacters = null;
        }
        if (sparseUsers != null) {
            sparseUsers.clear();
            sparseUsers = null;
        }
        if (extraCache != null) {
            extraCache.clear();
            extraCache = null;
        }
    }
}
