package im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.TalbeVoData;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.module.UserLastSeenData;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.DepartmentUserSearchIQ;
import app.smack.FeedbackUserInfoIQ;
import app.smack.FeedbackUserStatusIQ;
import app.smack.GetApprovalListIQ;
import app.smack.IqFromTo;
import app.smack.UserSearchIQ2;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import b1.RxObserver;
import com.asim.protobuf.Akeychat;
import app.event.FriendLastSeenUpdateEvent;
import app.event.StringEvent;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.jid.parts.Resourcepart;
import app.ui.callback.SelectionCallback;
import app.config.AppConfig;

public class UserManager {
    /**
     * initPhoneContacts reads columns by index, so index 0 must stay the display name and index 1
     * the number.
     */
    private static final String[] phoneQueryColumns = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };
    private static DataBaseHelper database = null;
    private Map userMap;
    private ArrayList selectedUsers;
    public ArrayList userSelectListeners;
    private User myUser = null;
    private ConcurrentHashMap<String, User> contacters = null;
    private SparseArray sparseUsers = null;
    private Map extraCache = null;
    private ArrayMap resourcesByJid = new ArrayMap<>();
    RxObserver lastSeenObserver = null;
    private TalbeVoData talbeVoData = new TalbeVoData(0, "", "");
    boolean biometricEnable = true;

    @Nullable
    public User getUserInfoByNameForGroup(String username) {
        // Contacts take priority. After that the stranger cache is consulted, with the second
        // argument set to true.
        User ret = getContacterByUserName(username);
        if (ret != null) return ret;
        return getOneStrangerByName(username, true);//在陌生人缓存中装载数据
    }

    public Pair<Integer, String> getUserLastSeenStatus(User user) {
        return getUserLastSeenStatus(user, false);
    }

    public ArrayList<User> getUserListByNameList(ArrayList<String> source) {
        ArrayList<User> ret = new ArrayList<>();
        if (source == null) return ret;
        for (int i = 0; i < source.size(); i++) {
            // Names that do not resolve are logged and skipped. The result can therefore be
            // shorter than the input, and its positions need not match the input's.
            User user = getUserInfoByName(source.get(i), false, false);
            if (user != null) {
                ret.add(user);
            } else {
                Log.w("UserManager", "user is null:" + source.get(i));
            }
        }
        return ret;
    }

    /**
     * This tries the cache first, then the database. As a last resort it builds a stub that holds
     * only name and JID. The stub is cached, so the database is not asked again. The result is
     * null only when no username is configured.
     */
    public User getUserMe() {
        if (myUser == null) {
            Log.w("UserManager", "userme is null,get from db");
            myUser = getLocalUserMe(AppConfigManager.getInstance().getUsername());
        }
        if (myUser == null) {
            String username = AppConfigManager.getInstance().getUsername();
            if (!StringUtils.isEmptyString(username)) {
                myUser = new User();
                myUser.setName(username);
                myUser.setJID(getJidByName(username));
            }
        }
        return myUser;
    }

    public String getUserNameByJid(String jid){
        String[] split = jid.split("@");
        if(split.length > 1){
            if (jid.contains("@conference.")
                    || split[1].equals(AppConfigManager.getInstance().getServer().getXmppDomain())
                    || jid.contains("feedback")
                    || jid.contains("@bot.")) {
                return split[0];
            } else {
                return split[0] + "#" + AppConfigManager.getInstance().getServerIdByDomain(split[1]);
            }

        }
        return split[0];

    }

    public TalbeVoData getUserTalbeVoData() {
        return talbeVoData;
    }

    public ArrayList<SelectionCallback> getUserSelectListeners() {
        return userSelectListeners;
    }

    public String getUserSelectedNickName(Object user) {
        if (user == null) return "";
        // Same type dispatch as isUserSelected. A null entry yields an empty string.
        return (user instanceof Group) ?
                ((Group) user).getNickName() :
                ((user instanceof GroupUser) ?
                        ((GroupUser) user).getmNickname() :
                        ((User) user).getNickName());
    }

    public ConcurrentHashMap<String, User> getmFriendsMap() {
        return this.contacters;
    }

    public void inflateUserDepartmentInfoAfterSetDepartmentId(User user, boolean updateOrgTree) {
        if (user == null) {
            Log.w("UserManager", "null user");
            return;
        }
        // A department id of 0 or below means no organisation, so names are left untouched.
        if (user.getmDepartment() <= 0L) {
            return;
        }
        OrganizationBean found = EnterpriseManager.getInstance().getOrganizationById(Long.toString(user.getmDepartment()));
        if (found != null) {
            user.setmOrgName(found.getOrgDisplayName());
            user.setSimpleOrgName(found.getSimpleOrgDisplayName());
            user.setDetailOrgName(found.getDetailOrgName());
        }
        // The user is removed before being re-added so the tree does not hold a duplicate node.
        if (updateOrgTree) {
            removeUserFromOrgTree(user.getName());
            addUserToOrgTree(user);
        }
    }

    public void initDbhelper(DataBaseHelper helper) {
        database = helper;
    }

    public void initLocalFriends() {
        // The existing map is cleared rather than replaced, so references obtained through
        // getmFriendsMap stay valid.
        if (contacters != null) {
            contacters.clear();
        } else {
            contacters = new ConcurrentHashMap<>();
        }
        checkUserMe();
        // Feedback logins keep only the user record and get an empty contacts map.
        if (AppConfigManager.getInstance().isLoginByFeedBack()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        int count = getDbHelper().getCount("contacts", null);
        int failReason = -1;
        List friends;
        // Above 4000 contact rows the list is filled by concurrent page loads, so it must be a
        // thread-safe list.
        if (count > 4000) {
            // 联系人较多时分页并发加载，超时或被中断则改为一次性加载
            friends = new CopyOnWriteArrayList<>();
            ExecutorService service = loadContactsInPages(friends);
            service.shutdown();
            try {
                // If the paged workers have not all finished within 60 seconds, failReason becomes
                // 1 and the partial list is dropped in favour of a full reload.
                if (!service.awaitTermination(60L, TimeUnit.SECONDS)) {
                    failReason = 1;
                }
            } catch (InterruptedException e) {
                // This restores the interrupt flag so callers still see it, and shutdownNow stops
                // the paging workers before the fallback load runs.
                Thread.currentThread().interrupt();
                service.shutdownNow();
                failReason = 2;
            }
            // failReason stays -1 on success, and the same value goes into the slow-load report
            // below.
            if (failReason > 0) {
                Log.i("UserManager", "task interrupt,do old " + failReason);
                friends = getAllFriends();
            }
        } else {
            friends = getAllFriends();
        }
        long loadCost = System.currentTimeMillis() - startTime;
        Log.i("UserManager", "load friend cost time:" + loadCost);
        if (friends != null) {
            for (User user : (List<User>) friends) {
                // The logged-in user is never added to the contacts map.
                if (!AppConfigManager.getInstance().getUsername().equals(user.getName())) {
                    addOneUserIntoContacters(user);
                }
            }
            Log.i("UserManager", "load friends count:" + friends.size());
        } else {
            Log.i("UserManager", "load empty friends list");
        }
        User serviceUser = getCustomerServiceUser();
        if (serviceUser != null) {
            addOneUserIntoContacters(serviceUser);
        }
        // This measures only the time spent after loading, that is, adding users to the map and
        // fetching the service user. Anything over 5 seconds is reported with the fail reason and
        // the row count.
        long checkCost = System.currentTimeMillis() - startTime - loadCost;
        Log.i("UserManager", "check me cost time:" + checkCost);
        if (checkCost > 5000L) {
            HashMap map = new HashMap<>();
            map.put("t", "10007");
            map.put("type", "" + failReason);
            map.put("time1", "" + checkCost);
            map.put("count", "" + count);
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
        }
    }

    public void initLocalStrangers() {
        getStrangerCache();
    }

    public void initPhoneContacts() {
        Log.d("UserManager", "init phone  start on " + TimeUtils.getCurDateStr());
        if (extraCache != null) {
            extraCache.clear();
        } else {
            extraCache = new HashMap<>();
        }
        synchronized (extraCache) {
            ContentResolver contentResolver = AppContextHolder.get().getContentResolver();
            Cursor cursor;
            try {
                cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneQueryColumns, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(1);
                    if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(number.trim())) {
                        String displayName = cursor.getString(0);
                        // The number is normalised by removing dashes, spaces and every "+86". For
                        // example, "+86 138-0000-0000" becomes "13800000000". A later contact with
                        // the same normalised number overwrites the earlier display name.
                        if (number.contains("-")) {
                            number = number.replace("-", "");
                        }
                        if (number.contains(" ")) {
                            number = number.replace(" ", "");
                        }
                        if (number.contains("+86")) {
                            number = number.replace("+86", "");
                        }
                        extraCache.put(number, displayName);
                    }
                }
                cursor.close();
            }
            Log.i("UserManager", "init phone  end on " + TimeUtils.getCurDateStr());
        }
    }

    public long insert(String table, ContentValues values) {
        // The method returns -1 when no database helper has been set through initDbhelper.
        if (database != null) {
            return getDbHelper().insert(table, values);
        }
        Log.w("UserManager", "db helper is null,insert failed");
        return -1L;
    }

    public boolean isAddedUser(String username) {
        if (username == null) {
            Log.w("UserManager", "jid is null");
            return false;
        }
        Roster roster = XmppConnectionManager.Companion.getInstance().getRoster();
        if (roster == null) {
            return false;
        }
        Set<RosterEntry> entries = roster.getEntries();
        if (entries != null && !entries.isEmpty()) {
            Iterator<RosterEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                try {
                    RosterEntry entry = iterator.next();
                    // An entry whose JID has no local part throws here and is skipped. A match
                    // returns the pending-subscription state, not just presence in the roster.
                    if (username.equals(entry.getJid().getLocalpartOrNull().toString())) {
                        return entry.isSubscriptionPending();
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public boolean isAutoCancelBtn() {
        return SettingManager.Companion.getInstance().isUserAutoCancelBtn() || AppConfigManager.getInstance().isAutoCancel();
    }

    public boolean isBiometricEnable() {
        return biometricEnable;
    }

    public boolean isBotOrChannel(String jid) {
        // This is a plain prefix test on the start of the string.
        return !TextUtils.isEmpty(jid) && (jid.startsWith("bot") || jid.startsWith("channel"));
    }

    public boolean isDesktopOnLine(String jid) {
        if(TextUtils.isEmpty(jid)){
            return false;
        }
        // The lookup is by bare JID. The result is true if any online resource name starts with
        // "desktop.".
        HashSet<Resourcepart> rss = (HashSet<Resourcepart>) resourcesByJid.get(getBareJid(jid));
        if (rss == null) return false;
        boolean result = false;
        for (Resourcepart r : rss) {
            if (r.toString().startsWith("desktop.")) result = true;
        }
        return result;
    }

    public boolean isMeOrAssistant(String jid) {
        return AkeyChatUtils.isAKeyAssistant(jid) || getInstance().isUserMebyJID(jid) || isBotOrChannel(jid);
    }

    public boolean isMyDesktopOnLine() {
        User userMe = getUserMe();
        if(userMe!=null){
            return isDesktopOnLine(userMe.getJID());
        }else{
            return false;
        }
    }

    public boolean isMyFriend(String name) {
        if (TextUtils.isEmpty(name)) {
            Log.w("UserManager", "name is empty:" + name);
            return false;
        }
        // This checks the map keys first, then falls back to matching the name against each
        // contact's phone number.
        if (contactersContainsKey(name)) {
            return true;
        }
        for (Map.Entry<String, User> entry : contacters.entrySet()) {
            if (name.equals(entry.getValue().getPhone())) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportAiTranslate() {
        try {
            if (!AppConfig.INSTANCE.supportTranslate()) {
                return false;
            }
            if (RoleManager.getInstance().getUserMeRole().isAllow_translate()) {
                AppConfigManager.getInstance().isSupportTranslate();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isUserMebyJID(String jid) {
        try {
            // Any JID containing "_" is never treated as the current user. Only the part before
            // "@" is compared.
            if (TextUtils.isEmpty(jid) || jid.contains("_")) {
                return false;
            }
            String username = jid.split("@")[0];
            return AppConfigManager.getInstance().getUsername().equals(username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isUserSelected(Object user) {
        if (user != null && selectedUsers != null) {
            // Selection is matched by name. Groups use their simple name, and any object that is
            // neither Group nor GroupUser is cast to User.
            String name = (user instanceof Group) ?
                    ((Group) user).getSimpleName() :
                    ((user instanceof GroupUser) ?
                            ((GroupUser) user).getName() :
                            ((User) user).getName());
            for (Object selected : selectedUsers) {
                if (selected == null) continue;
                String selectedName = (selected instanceof Group) ?
                        ((Group) selected).getSimpleName() :
                        ((selected instanceof GroupUser) ?
                                ((GroupUser) selected).getName() :
                                ((User) selected).getName());
                if (selectedName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int loadAndUpdateContacter(String user) {
        final String username = StringUtils.getUserNameByJid(user);
        // The JID is reduced to a username before the server lookup. The method returns 0 when the
        // user was found, cached and saved, and -1 otherwise.
        User cacheUser = getStrangerFromServer(username).get(username);
        if (cacheUser != null) {
            addOneUserIntoContacters(cacheUser);
            saveOrUpdateUserInfoInDBWithWorker(cacheUser);
            return 0;
        }
        return -1;
    }

    public User loadFeedBackUser() {
        User user = new User();
        // Fixed operator account on the server's feedback subdomain.
        user.setName("operator");
        user.setJID("operator@feedback." + AppConfigManager.getInstance().getServer().getXmppDomain());
        user.setGender("Male");

        user.loadNicknameAndNamePY(
                ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.feedback_session_title,
                        AppConfigManager.getInstance().getServer().getEnterpriseId())
                , "@", "@", "1", "@", null);
        // Department 0 keeps this user out of organisation lookups, which skip ids below 1.
        user.setmDepartment(0L);
        // This is the negative of Float.MAX_VALUE, the lowest finite float, so this user sorts at
        // one extreme of any ascending sort.
        user.setmSortNumber(-3.40282346638528859811704183484516925440e+38F);
        long stick = AppConfigManager.getInstance().getFeedbackStickTime();
        user.setStick(stick);
        return user;
    }

    public ContentValues newSaveOrUpdateUserInDBWithoutWorker(final User user) {
        ContentValues contentValues = buildUserValues(user, getContactColumns());
        return contentValues;
    }

    public void notifyOrganizationsDataSetUpdated() {
        // Org nodes are cleared first. Only friends whose department resolves are re-added, and
        // strangers get refreshed names but no tree node.
        clearOrgNodes();
        User userMe = getUserMe();
        String departmentid = Long.toString(userMe.getmDepartment());

        OrganizationBean found = EnterpriseManager.getInstance().getOrganizationById(departmentid);
        if (found != null) {
            userMe.setmOrgName(found.getOrgDisplayName());
            userMe.setSimpleOrgName(found.getSimpleOrgDisplayName());
            userMe.setDetailOrgName(found.getDetailOrgName());
        }

        Map<String, User> friends = getmFriendsMap();
        if (friends != null) {
            for (Map.Entry<String, User> stringRosterContactEntry : friends.entrySet()) {
                User friend = stringRosterContactEntry.getValue();
                if (friend == null) continue;
                if (friend.getmDepartment() < 1L) {
                    continue;
                }
                departmentid = Long.toString(friend.getmDepartment());
                found = EnterpriseManager.getInstance().getOrganizationById(departmentid);
                if (found == null) continue;

                addUserToOrgTree(friend);
                friend.setmOrgName(found.getOrgDisplayName());
                friend.setSimpleOrgName(found.getSimpleOrgDisplayName());
                friend.setDetailOrgName(found.getDetailOrgName());
            }
        }

        SparseArray strangerCache = getStrangerCache();
        if (strangerCache != null) {
            for (int i = 0; i < strangerCache.size(); i++) {
                User v = (User) strangerCache.get(strangerCache.keyAt(i));
                if (v == null) continue;
                departmentid = Long.toString(v.getmDepartment());
                found = EnterpriseManager.getInstance().getOrganizationById(departmentid);
                if (found == null) continue;
                v.setmOrgName(found.getOrgDisplayName());
                v.setSimpleOrgName(found.getSimpleOrgDisplayName());
                v.setDetailOrgName(found.getDetailOrgName());
            }
        }
    }

    public void queryALlFriendsLastSeen(List<String> names) {
        // The previous subscription is disposed so that an older, slower reply cannot overwrite
        // the cache after a newer query.
        if (lastSeenObserver != null) {
            lastSeenObserver.dispose();
        }
        lastSeenObserver = new RxObserver<Akeychat.FriendLastSeenQueryResponse>() {
            @Override
            public void onError(Throwable e) {
                Log.i("UserManager", "queryFriendsLastSeen error:" + e.getMessage());
            }

            @Override
            public void onNext(Akeychat.FriendLastSeenQueryResponse response) {
                Akeychat.OpBaseResult result = response.getResult();
                int returnCode = result.getReturnCode();
                if (returnCode == 0) {
                    // 全量查询时清空，按名单查询时只移除名单内的旧数据
                    if (names == null) {
                        UserManager.this.getFriendLastSeenDataHashMap().clear();
                    } else if (!names.isEmpty()) {
                        for (String name : names) {
                            UserManager.this.getFriendLastSeenDataHashMap().remove(name);
                        }
                    }
                    List<Akeychat.UserLastSeenInfo> infos = response.getUserLastSeenInfoList();
                    int count = response.getUserLastSeenInfoCount();
                    Log.i("UserManager", "queryFriendsLastSeen count is " + count);
                    if (count != 0) {
                        for (Akeychat.UserLastSeenInfo info : infos) {
                            UserManager.this.getFriendLastSeenDataHashMap()
                                    .put(info.getUsername(), new UserLastSeenData(info));
                        }
                    }
                    // The update event is posted even when the reply holds no entries, so
                    // listeners redraw after a clear.
                    EventBusHelper.sendEvent(new FriendLastSeenUpdateEvent());
                } else {
                    Log.i("UserManager",
                            "queryFriendsLastSeen failed:" + returnCode + ",des:" + result.getDescription());
                }
            }
        };
        // defer resolves the friend names at subscription time, on the io scheduler, not on the
        // calling thread.
        Observable.<List<String>>defer(() -> getFriendNamesObservable(names))
                .flatMap(this::queryFriendsLastSeen)
                .subscribeOn(Schedulers.io())
                .subscribe(lastSeenObserver);
    }

    public Observable<List<User>> queryApprovalList(String fromTaskid) {
        IqFromTo iq = getIQFromTo();
        GetApprovalListIQ userSearch = new GetApprovalListIQ(iq, fromTaskid);
        return XmppConnectionManager.Companion.getInstance().sendIQWithRx(userSearch).
                flatMap(UserManager::createApprovalObservable)
                .map((list) -> this.generateStrangers((List) list));
    }

    public Observable<DepartmentUserSearchIQ> queryDepartment(long userMeDepartmentId, int offset,
                                            int limit, boolean onlyPts) {
        // The query runs anew for each subscriber, and results and errors go through the emitter
        // passed to queryUserPublica.
        return Observable.create(emitter -> {
            queryUserPublica(userMeDepartmentId, offset, limit, onlyPts, emitter);
        });
    }

    public Akeychat.SimpleUserInfo queryFeedbackUserInfo(String arg) {
        FeedbackUserInfoIQ request = new FeedbackUserInfoIQ(arg);
        try {
            // This call blocks. A null return covers a non-zero return code, an unexpected packet
            // type or any exception.
            final Stanza packet = XmppConnectionManager.Companion.getInstance().sendIQDirectly(request);
            final FeedbackUserInfoIQ response;
            if (packet instanceof FeedbackUserInfoIQ) {
                response = (FeedbackUserInfoIQ) packet;
                if (response.getmResponse().getResult().getReturnCode() == 0) {
                    return response.getmResponse().getPeerUser();
                } else {
                    Log.i("UserManager", "queryFeedbackUserInfo faild," + response.getmResponse().getResult().getReturnCode() + "," + response.getmResponse().getResult().getDescription());
                }
            } else {
                Log.w("UserManager", "illegal pack");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Observable<Akeychat.UserStatusType> queryFeedbackUserStatus(String jid) {
        FeedbackUserStatusIQ request = new FeedbackUserStatusIQ(jid);
        return XmppConnectionManager.Companion.getInstance().sendIQWithRx(request)
                .flatMap(UserManager::createFeedbackStatusObservable);
    }

    public Observable<Akeychat.FriendLastSeenQueryResponse> queryFriendsLastSeen(List<String> list) {
        return Observable.just(list).map(names -> queryFriendsLastSeenSync(names));
    }

    public ArrayList<User> queryOtherBoxUser(String queryStr, String boxName, Akeychat.UserSearchType userSearchType){
        String domain;
        try {
            Akeychat.ServerSyncResponseV2 serverSyncResponse2 =
                    (Akeychat.ServerSyncResponseV2) AppConfigManager.getInstance().getBundServers().get(boxName);
            domain = serverSyncResponse2.getDomain();
        } catch (Exception e) {
            Log.i("UserManager", "queryOtherBoxUser failed ,reason is "+e.getMessage());
            return null;
        }
        final UserSearchIQ2 userSearch2 = new UserSearchIQ2(
                queryStr, boxName, userSearchType);
        XMPPConnection conn = XmppConnectionManager.Companion.getInstance().getConnection();
        if (conn == null) {
            Log.w("UserManager", "connection is null query public user failed");
            return null;
        }
        // The collector is registered before the stanza is sent, so a fast reply is not lost.
        StanzaCollector collectorPublic = conn
                .createStanzaCollector(new StanzaIdFilter(
                        userSearch2.getStanzaId()));
        try {
            conn.sendStanza(userSearch2);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user ");
        }

        UserSearchIQ2 resp = null;
        try {
            // nextResult returns null when no reply arrives within the default timeout. That leads
            // to the null return below.
            resp = (UserSearchIQ2) collectorPublic
                    .nextResult(SmackConfiguration
                            .getDefaultReplyTimeout());
            if(!TextUtils.isEmpty(boxName)){
                // Replies for another box are re-addressed with that box's domain.
                resp.setFrom(domain);
            }
            collectorPublic.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager",
                    "encounter excp(fail) when query public user result");
        }
        if (resp == null) {
            Log.w("UserManager",
                    "encounter excp (no resp) when send public user info.");
            return null;
        }
        if (resp.getError() != null) {
            Log.w("UserManager",
                    "encounter excp (err code) when send public user info."
                            + resp.getError().toString());
            return null;
        }
        // A non-zero code with a description is shown through a StringEvent, but the public user
        // list is still returned.
        if (resp.getReturnCode() != 0 && (!TextUtils.isEmpty(resp.getDes()))) {
            EventBusHelper.sendEvent(new StringEvent(resp.getDes()));
        }
        return resp.getPublicUser();
    }
}
