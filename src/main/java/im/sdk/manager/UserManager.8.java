package im.sdk.manager;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AddressBookInfo;
import ak.im.module.BlockData;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.Notice;
import ak.im.module.TempSaveMessage;
import ak.im.module.User;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;
import app.smack.FriendInfo;
import app.smack.FriendKeyBundleQueryIQ;
import app.smack.GetStrangerLastSeenIQ;
import app.smack.PublicUserQueryIQ;
import app.smack.PublicUserWithPhoneIQ;
import app.smack.QueryStrangerUserIQ;
import app.smack.UserExPropertiesSetIQ;
import app.smack.UserSearchIQ;

import android.text.TextUtils;
import android.util.SparseArray;
import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import app.event.TipsEvent;
import app.event.UserEvent2;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.pjsip.pjsua2.app.VoIpManager;
import app.ui.callback.SelectionCallback;
import app.config.AppConfig;

/**
 * Holds the signed-in user's contact cache, the pending multi-select list and local settings, and
 * sends the user-related XMPP queries; most members are reached through getInstance().
 */
public class UserManager {
    public ArrayList userSelectListeners;
    private Map<String, User> userMap;
    private ArrayList<Object> pendingList;
    private ConcurrentHashMap<String, User> contacters = null;

    private List<User> departmentUsers = null;
    private SparseArray<User> sparseUsers = null;
    private ArrayMap<String, String> resourcesByJid = new ArrayMap<String, String>();
    private BlockData blockData = null;
    HashMap<String, Long> friendLastSeenData = new HashMap<>();
    boolean biometricEnable = true;


    public AddressBookInfo queryPublicUser(String asimid, int offset, int limit, Boolean isFilter, String serverId) {
        AddressBookInfo addressBookInfo = new AddressBookInfo();
        Stanza iq = new PublicUserQueryIQ(asimid, offset, limit, isFilter, getIQFromToByServerId(serverId));
        XMPPConnection con = XmppConnectionManager.Companion.getInstance().getConnection();
        if (con == null) {
            Log.w("UserManager", "connection is null query public user failed");
            return null;
        }
        // The collector is registered before sending so that a fast reply cannot arrive before
        // anything is listening for its stanza id.
        StanzaCollector publicUserFilter = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));

        try {
            // A send failure is only logged; the wait below then times out and the method returns
            // null.
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user ");
        }

        PublicUserQueryIQ response = null;

        try {
            // nextResult returns null after the default reply timeout. A reply of another IQ type
            // throws ClassCastException, which is caught, so response stays null.
            response = (PublicUserQueryIQ) publicUserFilter.nextResult(SmackConfiguration.getDefaultReplyTimeout());

            // Only when a serverId is given, the reply's sender is overwritten with the address
            // the request was sent to.
            if (!TextUtils.isEmpty(serverId)) {
                response.setFrom(iq.getTo());
            }
            publicUserFilter.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user result");
        }

        // Null means there was no connection, no reply or an error reply; an empty result still
        // returns an AddressBookInfo.
        if (response == null) {
            Log.w("UserManager", "encounter excp (no resp) when send public user info.");
            return null;
        } else if (response.getError() != null) {
            Log.w("UserManager", "encounter excp (err code) when send public user info." + response.getError().toString());
            return null;
        } else {
            addressBookInfo.mTotalCount = response.getTotalCount();
            Log.i("UserManager", "total address book count:" + addressBookInfo.mTotalCount);
            addressBookInfo.mUsers = response.getPublicUsers();
        }

        return addressBookInfo;

    }

    /**
     * Same request and reply handling as queryPublicUser, but without server routing or
     * overwriting the reply's sender.
     */
    public AddressBookInfo queryPublicUserWithPhone(String phoneNumber, String countryCode, int offset, int limit) {
        AddressBookInfo addressBookInfo = new AddressBookInfo();
        Stanza iq = new PublicUserWithPhoneIQ(phoneNumber, countryCode, offset, limit);
        XMPPConnection con = XmppConnectionManager.Companion.getInstance().getConnection();
        if (con == null) {
            Log.w("UserManager", "connection is null query public user failed");
            return null;
        }
        StanzaCollector publicUserFilter = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));

        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user ");
        }

        PublicUserWithPhoneIQ response = null;

        try {
            response = (PublicUserWithPhoneIQ) publicUserFilter.nextResult(SmackConfiguration.getDefaultReplyTimeout());

            publicUserFilter.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user result");
        }

        if (response == null) {
            Log.w("UserManager", "encounter excp (no resp) when send public user info.");
            return null;
        } else if (response.getError() != null) {
            Log.w("UserManager", "encounter excp (err code) when send public user info." + response.getError().toString());
            return null;
        } else {
            addressBookInfo.mTotalCount = response.getTotalCount();
            Log.i("UserManager", "total address book count:" + addressBookInfo.mTotalCount);
            addressBookInfo.mUsers = response.getPublicUsers();
        }

        return addressBookInfo;

    }

    public Observable<List<User>> queryStrangerUser(List<String> asimIds) {
        QueryStrangerUserIQ query_stranger_user_iq = new QueryStrangerUserIQ(asimIds);
        // The requested ids are passed on with the reply so createPublicUsersObservable can match
        // results against them.
        return XmppConnectionManager.Companion.getInstance().sendIQWithRx(query_stranger_user_iq).flatMap(iq -> createPublicUsersObservable(asimIds, iq));
    }

    public Observable<Akeychat.StrangerLastSeenQueryResponse> queryStrangersLastSeen(List<String> asimIds) {
        GetStrangerLastSeenIQ iq = new GetStrangerLastSeenIQ(asimIds);
        return XmppConnectionManager.Companion.getInstance().sendIQWithRx(iq).flatMap(iq1 -> createResponseObservable(iq1));
    }

    /**
     * 查询用户信息
     *
     * @param asimId 用户asimId
     * @return User
     */
    public User queryUserFromServer(String asimId) {
        XMPPConnection con = XmppConnectionManager.Companion.getInstance().getConnection();
        User user = null;
        Stanza iq = new UserSearchIQ(asimId);
        StanzaCollector filter = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            con.sendStanza(iq);
            UserSearchIQ response = (UserSearchIQ) filter.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // Cancel the filter
            filter.cancel();
            if (response == null) {
                Log.w("UserManager", "server_unavaiable");
                return null;
            }
            List<FriendInfo> friendInfoList = response.getAsimIdAndPhoneNumbers();
            // Every entry is scanned with no break, so if several entries carry the requested
            // asimId, the last one wins.
            if (friendInfoList != null && friendInfoList.size() > 0) {
                for (int i = 0; i < friendInfoList.size(); i++) {
                    User u;
                    String name = friendInfoList.get(i).getmName();
                    String asimId1 = friendInfoList.get(i).getmAsimId();

                    if (asimId1 != null && asimId1.equals(asimId)) {
                        // Lookup order: cached contact by name, then the signed-in user, then a
                        // stranger fetch from the server.
                        if (contactersContainsKey(name)) {
                            u = getUserIncontacters(getJidByName(name));
                        } else {
                            String myName = getUserMe().getName();
                            if (myName.equals(name)) {
                                u = getUserMe();
                            } else {
                                u = getOneStrangerFormServer(name);
                            }
                        }
                        user = u;
                    }

                }
            }
            return user;
        } catch (Exception e) {
            Log.w("UserManager", "not find user");
            return user;
        }
    }

    /**
     * 返回我的好友公钥公钥
     */
    public Akeychat.E2EKeysPublicBundle queryUserPublicKeyBundle(String jid) {
        // Used only to report the elapsed time in the failure log below.
        long start_time = System.currentTimeMillis();
        Stanza iq;
        try {
            iq = XmppConnectionManager.Companion.getInstance().sendIQDirectly(new FriendKeyBundleQueryIQ(jid));
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
            Log.w("UserManager", "query key bundle failed");
            return null;
        }
        // Anything other than a key-bundle reply, including null, falls through to the failure log
        // and returns null.
        if (iq instanceof FriendKeyBundleQueryIQ) {
            Akeychat.FriendE2EKeyBundleQueryResponse friendE2EKeyBundleQueryResponse = ((FriendKeyBundleQueryIQ) iq).getProtoResponse();
            User u = getUserInfoByName(jid);
            // The bundle is cached on the local User and persisted: friends through the friend
            // worker, others through the stranger store. It is returned even when no local User
            // exists.
            if (u != null) {
                u.setmPubKeyBundle(friendE2EKeyBundleQueryResponse.getKeybundle());
                if (isMyFriend(jid)){
                    saveOrUpdateUserInfoInDBWithWorker(u);
                }else {
                    saveStrangerIntoDB(u);
                }
            }
            return friendE2EKeyBundleQueryResponse.getKeybundle();
        }
        Log.w("UserManager", "can't get friend: " + jid + "'s key bundle,time diff:" + (System.currentTimeMillis() - start_time));
        return null;
    }

    public void registerUserSelectListener(SelectionCallback callback) {
        // Created lazily. The same callback can be added more than once.
        if (userSelectListeners == null) {
            userSelectListeners = new ArrayList();
        }
        userSelectListeners.add(callback);
    }

    /**
     * 移除反馈机器人
     */
    public void removeFeedbackUser() {
        if (contacters == null) {
            return;
        }
        contacters.remove("operator");
        return;
    }

    public void removeFriendFromRoster(String jid) throws XMPPException {
        Roster roster = Roster.getInstanceFor(XmppConnectionManager.Companion.getInstance().getConnection());
        if (roster == null) {
            Log.w("UserManager", "roster is null");
            return;
        }
        // When roster removal is disabled, only the local org node and contact cache are cleared.
        if (!AppConfig.INSTANCE.unableRosterRemove()) {
            try {
                RosterEntry entry = roster.getEntry(JidCreate.bareFrom(jid));
                if (entry != null) {
                    roster.removeEntry(entry);
                }
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            } catch (SmackException.NotLoggedInException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String name = getUserNameByJid(jid);
        removeOrgNode(name);
        // The contact cache is keyed by user name, not by JID.
        contacters.remove(name);
    }

    public void removeOneStrangerFromRam(String name) {
        if (TextUtils.isEmpty(name)) {
            Log.w("UserManager", "user name is empty,do not delete stranger");
            return;
        }
        // The stranger cache is keyed by the name's hashCode, not by the name itself.
        getStrangerCache().delete(name.hashCode());
    }

    public void removeSelectedUser(Object data) {
        if (pendingList == null || data == null) {
            return;
        }

        // Removal by equals comes first; the name comparison below is only a fallback.
        if (pendingList.remove(data)) {
            return;
        }

        // 引用不同但属性相同时，按名称手动比对选中的对象，进行手动删除
        int nSize = pendingList.size();
        String inputSimpleName = "";
        if (data instanceof User) {
            inputSimpleName = ((User) data).getName();
        } else if (data instanceof GroupUser) {
            inputSimpleName = ((GroupUser) data).getName();
        } else {
            // Anything that is neither a User nor a GroupUser is cast to Group, so other types
            // throw ClassCastException.
            inputSimpleName = ((Group) data).getSimpleName();
        }

        for (int i = 0; i < nSize; i++) {
            Object item = pendingList.get(i);
            String simpleName = "";
            if (item instanceof Group) {
                simpleName = ((Group) item).getSimpleName();
            } else if (item instanceof GroupUser) {
                simpleName = ((GroupUser) item).getName();
            } else {
                simpleName = ((User) item).getName();
            }
            if (simpleName.equals(inputSimpleName)) {
                // i is an int, so this removes by index, not by object. Only the first matching
                // entry is removed.
                pendingList.remove(i);
                break;
            }
        }
    }

    public void removeUserFromRAM(String jid) {
        if (jid == null) {
            return;
        }

        String name = getUserNameByJid(jid);

        // The org node is removed even when the contact cache was never built.
        removeOrgNode(name);
        if (contacters == null) {
            return;
        }
        Map<String, CharSequence> tempSaveMapList = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tempSaveMapList != null) {
            // Drafts are keyed by JID, while the contact cache is keyed by name.
            tempSaveMapList.remove(jid);
        }
        contacters.remove(name);
    }

    /**
     * 自动添加好友
     */
    Observable autoAddFriendObservable;

    public Observable<Akeychat.OpBaseResult> requestAutoAddFriend(final String userName, String username, String aliasName) {
        Log.i("UserManager", "check auto add friend,add user:" + userName);
        // Nothing is sent until subscription, and addUserInternal runs again on every
        // subscription. The field keeps only the most recently created Observable.
        autoAddFriendObservable = Observable.create(e -> addUserInternal(userName, username, aliasName, e));
        return autoAddFriendObservable;
    }

    public void safeDeleteAFriend(User user) {
        if (user == null) {
            Log.w("UserManager", "user not exist in list,delete user encounter error");
            return;
        }
        // The user is copied into the stranger store before the friend data is deleted, so the
        // user can still be looked up afterwards.
        UserManager.getInstance().addOrUpdateStrangerInRamAndDB(user);
        String jid = user.getJID();
        String asimId = user.getName();
        NoticeManager.getInstance().clearIMMessageNotify(asimId);
        UserManager.getInstance().delUserLocal(asimId);
        MessageManager.getInstance().delChatHisByName(jid);

        // If an unstable chat with this user exists, all unstable messages are deleted, not only
        // this user's.
        if (UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), jid) != null) {
            NoticeManager.getInstance().clearUnstableMessageNotify();
            UnstableChatManager.getIntance().deleteAllUnstableMessage();
        }

        Map<String, CharSequence> tempSaveMapList = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tempSaveMapList != null) {
            tempSaveMapList.remove(jid);
        }

        RosterEntry rosterEntry = XmppConnectionManager.Companion.getInstance().getRoster().getEntry(getBareJid(jid));
        // The RAM removal and UserEvent2 happen only when both a roster entry and a cached contact
        // exist.
        if (rosterEntry != null && contactersContainsKey(jid)) {
            List<Notice> notices = NoticeManager.getInstance().getNoticeByWith(jid);
            if (notices != null && notices.size() > 0 && "wait_accept".equals(notices.get(0).getStatus())) {
                AppContextHolder.sendRefreshNoticeBroadcast();
            }
            removeUserFromRAM(user.getJID());
            EventBusHelper.sendEvent(new UserEvent2(user));
            Log.i("UserManager", "remove : " + jid);
        } else {
            Log.i("UserManager", "here reject(ed) jid:" + jid);
        }
        //移除好友，挂断通话
        VoIpManager.getInstance().handleUserDelete(user);
        try {
            // Roster removal comes last; its failure is only logged, and the local deletion above
            // is kept.
            removeFriendFromRoster(jid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "remove error");
        }
    }

    /**
     * bd must be non-null: getBigVersion is called after the block data is already in memory and
     * stored.
     */
    public void saveBlockData(BlockData bd) {
        setBlockData(bd);
        AppConfigManager.getInstance().updateSimpleData("block_data", JSON.toJSONString(bd));
        SyncManager.getSingleton().updateSyncInfo("sync_block", bd.getBigVersion());
    }

    public long saveOrUpdateCustomerServiceInDBWithoutWorker(User customerService) {
        // Each argument is the storage column name for the matching assistant field.
        return updateSpecifiedCustomerServiceInDB(customerService, "akey_assistant_name",
                "akey_assistant_nickname",
                "akey_assistant_remark", "akey_assistant_gender", "akey_assistant_location", "akey_assistant_avatar_url",
                "akey_assistant_ver_code", "akey_assistant_thumbnail_url");
    }

    public long saveOrUpdateUserInDBWithoutWorker(User u) {
        return updateUser(u, getContactColumns());
    }

    /**
     * 该函数用于插入或更新好友信息
     */
    public void saveOrUpdateUserInfoInDBWithWorker(User u) {
        // Runs on the user manager worker, so the row may not be written yet when this returns.
        addUserManagerWork(() -> saveUserToDb(u));
    }

    /**
     * 保存陌生人到本地（非内存）
     */
    public void saveStrangerIntoDB(User stranger) {
        if (stranger == null) {
            Log.w("UserManager", "save user to local failed for null user");
            return;
        }
        addUserManagerWork(() -> logStrangerSave(stranger));
    }


    public void sendSubscribe(Presence.Type type, String to) throws XMPPException {
        Stanza subscribe;
        subscribe = new Presence(type);
        try {
            // The target is reduced to a bare JID. Parse, connection and interrupt errors are
            // printed, not thrown.
            subscribe.setTo(JidCreate.bareFrom(to));
            XmppConnectionManager.Companion.getInstance().getConnection().sendStanza(subscribe);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void sendSubscribeWithResponse(String to) throws Exception {
        Presence subscribe;
        subscribe = new Presence(Presence.Type.subscribed);
        subscribe.setTo(JidCreate.bareFrom(to));
        // The subscription is approved first, and a subscription back is requested only if the
        // server confirms the approval. Otherwise a TipsEvent is posted.
        if (XmppConnectionManager.Companion.getInstance().sendPresenceWithResponse(subscribe)) {
            subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(JidCreate.bareFrom(to));
            XmppConnectionManager.Companion.getInstance().sendPresence(subscribe);
        } else {
            EventBusHelper.sendEvent(new TipsEvent());
        }
    }

    public void setBiometricEnable(boolean enable) {
        this.biometricEnable = enable;
    }

    public void setBlockData(BlockData blockData) {
        this.blockData = blockData;
    }

    public String setMyPropertiesToServer(String pName) {


        // The empty-key message is returned without contacting the server.
        if (TextUtils.isEmpty(pName)) {
            Log.w("UserManager", "illegal key:" + pName);
            return "empty key";
        }
        JSONObject properties = new JSONObject();

        // Boolean settings are sent as "on"/"off"; an unknown key sends an empty object.
        if ("publicSwitch".equals(pName)) {
            properties.put("publicSwitch", AppConfigManager.getInstance().getPublicSwitch() ? "on" : "off");
        } else if ("showReceiptsLabel".equals(pName)) {
            properties.put("showReceiptsLabel", AppConfigManager.getInstance().getPrivacyShowSwitch() ? "on" : "off");
        } else if ("sendDestroyReceipts".equals(pName)) {
            properties.put("sendDestroyReceipts", AppConfigManager.getInstance().getPrivacyDestroySwitch() ? "on" : "off");
        } else if ("sendRecvReadReceipts".equals(pName)) {
            properties.put("sendRecvReadReceipts", AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() ? "on" : "off");
        } else if ("secModeSwitchHidden".equals(pName)) {
            properties.put("secModeSwitchHidden", AppConfigManager.getInstance().isSecModeSwitchHide() ? "on" : "off");
        } else if ("securityModeAutoClose".equals(pName)) {
            properties.put("securityModeAutoClose", AppConfigManager.getInstance().isSecurityAutoClose() ? "on" : "off");
        } else if ("appLock".equals(pName)) {
            int lockMode = AppConfigManager.getInstance().getLockMode();
            String value = "close";
            // Lock mode 0 maps to "ABKey", 1 to "pattern", and any other value to "close". The
            // pattern code is always sent along with it.
            if (0 == lockMode) {
                value = "ABKey";
            } else if (1 == lockMode) {
                value = "pattern";
            }
            properties.put("appLock", value);
            properties.put("appLockPattern", AppConfigManager.getInstance().getPatternUnlockCode());
        } else if ("appLockPattern".equals(pName)) {
            // Setting appLockPattern on its own sends an empty object; the pattern only travels
            // with appLock.
            ; //do nothing,set in appLock
        } else if ("autoScanABKey".equals(pName)) {
            // Always sent as "off", whatever the local setting.
            properties.put("autoScanABKey", "off");
        } else if ("close_push_when_desktop_active".equals(pName)) {
            // Sent under the camelCase key, with "close"/"open" instead of "on"/"off".
            properties.put("closePushWhenDesktopActive", AppConfigManager.getInstance().isClosePushWhenDesktopActive() ? "close" : "open");
        }
        return setMyPrivateInfo(properties);
    }

    public String setPrivateProperty(String property, long value) {
        JSONObject properties = new JSONObject();
        // Local keys map to server keys, e.g. "unstable_count" becomes "unstable_session_count".
        // The value goes out as a decimal string, e.g. 5 becomes "5".
        if ("no_shot_count".equals(property)) {
            properties.put("noshot_count", "" + value);
        } else if ("remoute_destroy_count".equals(property)) {
            properties.put("remote_destroy_count", "" + value);
        } else if ("unstable_count".equals(property)) {
            properties.put("unstable_session_count", "" + value);
        } else if ("sip_count".equals(property)) {
            properties.put("sip_count", "" + value);
        } else {
            Log.w("UserManager", "pls check your property key,tks");
            // An unknown key returns "unkown" without contacting the server.
            return "unkown";
        }


        return setMyPrivateInfo(properties);
    }

    public Observable<Object> setSecurityCode(final String passcode, String userName, boolean isLogin) {

        // setupPasscode runs only on subscription, and msg is always the same passcode.
        return Observable.just(passcode).map(msg -> setupPasscode(userName, isLogin, passcode, msg));
    }

    public void setSelectedUsers(List<User> selectedUses) {
        List<Object> dataList = new ArrayList<Object>();
        // The caller's list is kept by reference.
        this.departmentUsers = selectedUses;
    }

    /**
     * Returns "success" on success. Returns null for null properties or a failed reply read that
     * yields no message. Any other return is an error message for display.
     */
    public String setUserExtendProperties(JSONObject properties) {
        String result = "";
        if (properties == null) {
            Log.w("UserManager", "invalid properties name send sw failed");
            return null;
        }
        Stanza iq = new UserExPropertiesSetIQ(properties);
        XMPPConnection con = XmppConnectionManager.Companion.getInstance().getConnection();
        if (con == null) {
            Log.w("UserManager", "connection is null set ex-properties failed");
            return StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        }
        StanzaCollector filter = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));

        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when ex-set properties ");
            return StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        }

        Stanza rawResponse = null;
        UserExPropertiesSetIQ response = null;
        try {
            // The raw stanza is kept apart from the cast so that, if the cast fails, the reply can
            // still be read as an error IQ.
            rawResponse = filter.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            response = (UserExPropertiesSetIQ) rawResponse;
            filter.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when set ex-properties result");
            if (e instanceof ClassCastException) {
                // the reply is not the expected result type, read the error it carries
                IQ errorIq = (IQ) rawResponse;
                if (errorIq != null && errorIq.getError() != null) {
                    // The condition text of an internal_server_error is returned as-is.
                    if (errorIq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                        String errCode = errorIq.getError().getConditionText();
                        Log.w("UserManager", "query user ex pro text:" + errCode);
                        return errCode;
                    } else if (errorIq.getError().getCondition() == XMPPError.Condition.jid_malformed) {
                        return StringUtils.getStrByResId(StringResourceIds.server_error_try_later);
                    } else {
                        if (!TextUtils.isEmpty(errorIq.getError().getDescriptiveText())) {
                            String text = errorIq.getError().getDescriptiveText();
                            try {
                                // The descriptive text is expected to be JSON with a "description"
                                // field; parse failures or a missing field fall through to null.
                                JSONObject errTip = JSON.parseObject(text);
                                if (errTip.containsKey("description")) {
                                    String tips = errTip.getString("description");
                                    return tips;
                                }
                            } catch (Exception e1) {

                            }
                        }
                    }
                }
            }
            return null;
        }

        if (response == null) {
            Log.w("UserManager", "response is null when  set ex-properties result");
            result = StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        } else if (response.getError() != null) {
            Log.w("UserManager", "encounter excp (err code) when  set ex-properties:" + response.getError().toString());
            result = response.getError().toString();
        } else {
            if (response.isSuccess()) {
                // The sync version is recorded only on a successful reply.
                SyncManager.getSingleton().updateSyncInfo("my_private_info", response.getVersionCode());
                result = "success";
            } else {
                result = StringUtils.getStrByResId(StringResourceIds.unkown_error);
            }
        }


        return result;
    }
}
