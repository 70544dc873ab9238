package im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.StringResourceIds;
import ak.im.module.Server;
import ak.im.module.User;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.StringUtils;
import app.smack.IqFromTo;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.b_2;
import app.config.GsonHolder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Holds contact and current-user state and maps User fields to rows of the contacts table; one
 * shared instance is reached through getInstance().
 */
public class UserManager {
    private static DataBaseHelper database = null;
    private Map userMap;
    Observable onlineObservable;
    private User currentUser = null;
    private SparseArray userSparseArray = null;
    private ArrayMap resourcesByJid = new ArrayMap<>();

    /**
     * Writes only the requested columns of the user's contacts row, inserting the row if no row
     * with that contact_name exists. Returns -1 when user or database is null, 0 when no column
     * gives a value, otherwise the update or insert result. Unknown column names are ignored.
     */
    private long updateUser(User user, String... columns) {
        if (user == null) {
            Log.w("UserManager", "update user failed,user is null");
            return -1;
        }
        if (database == null) {
            Log.w("UserManager", "update user failed,db is null,name:" + user.getName());
            return -1;
        }
        if (columns == null || columns.length == 0) {
            Log.w("UserManager", "column is empty,update user failed,u:" + user.getName());
            return 0;
        }
        long row = -1;
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; ++i) {
            String column = columns[i];
            if ("contact_name".equals(column)) {
                cv.put("contact_name", user.getName());
            } else if ("contact_nickname".equals(column)) {
                // An empty nickname is reported but still written.
                if (TextUtils.isEmpty(user.getNickName())) {
                    AkeyChatUtils.logException(new Exception("check user name is empty"));
                }
                cv.put("contact_nickname", user.getNickName());
            } else if ("contact_namepy".equals(column)) {
                cv.put("contact_namepy", user.getNamepy());
            } else if ("contact_namefirstchar".equals(column)) {
                cv.put("contact_namefirstchar", user.getNameFirstChar());
            } else if ("contact_sortletters".equals(column)) {
                cv.put("contact_sortletters", user.getSortLetters());
            } else if ("contact_remark".equals(column)) {
                cv.put("contact_remark", user.getRemark());
            } else if ("contact_gender".equals(column)) {
                cv.put("contact_gender", user.getGender().toString());
            } else if ("contact_location".equals(column)) {
                cv.put("contact_location", user.getRegion());
            } else if ("contact_publickey".equals(column)) {
                // the public key column is not written here
            } else if ("contact_bindingid".equals(column)) {
                cv.put("contact_bindingid", user.getBindingID());
            } else if ("passcode_switch".equals(column)) {
                // Boolean and numeric flags here are stored as their string form, e.g. "true" or
                // "1".
                cv.put("passcode_switch", user.getPasscodeSwitch() + "");
            } else if ("app_ver".equals(column)) {
                cv.put("app_ver", user.getAppVer());
            } else if ("alias".equals(column)) {
                cv.put("alias", user.getRemarkNickName());
            } else if ("original_avatar_url".equals(column)) {
                cv.put("original_avatar_url", user.getHeadImgOrignal());
            } else if ("platform".equals(column)) {
                cv.put("platform", user.getmPlatform());
            } else if ("thumbnail_url".equals(column)) {
                cv.put("thumbnail_url", user.getHeadImgThumb());
            } else if ("contact_namecode".equals(column)) {
                cv.put("contact_namecode", user.getNamecode());
            } else if ("show_phone_switch".equals(column)) {
                cv.put("show_phone_switch", user.isShowPhoneNumber() + "");
            } else if ("akey_id".equals(column)) {
                cv.put("akey_id", user.getAkeyId());
            } else if ("ver_code".equals(column)) {
                cv.put("ver_code", user.getVersionCode());
            } else if ("push_status".equals(column)) {
                cv.put("push_status", user.getPushStatus() + "");
            } else if ("screen_shot_punish".equals(column)) {
                cv.put("screen_shot_punish", user.isScreenShotPunish() + "");
            } else if ("department".equals(column)) {
                cv.put("department", user.getmDepartment());
            } else if ("contact_group".equals(column)) {
                cv.put("contact_group", user.getmGroup());
            } else if ("contact_sort_number".equals(column)) {
                cv.put("contact_sort_number", user.getmSortNumber());
            } else if ("pub_key".equals(column)) {
                // A null key bundle is skipped, so asking only for pub_key on a user without one
                // ends in the "nothing" return below.
                b_2 pubKeyBundle = user.getmPubKeyBundle();
                if (pubKeyBundle != null) {
                    cv.put("pub_key", pubKeyBundle.toByteArray());
                } else {
                    Log.w("UserManager", "user:" + user.getName() + "'s pub-key is null pls check code");
                }
            } else if ("duty".equals(column)) {
                cv.put("duty", user.getDuty());
            } else if ("label".equals(column)) {
                cv.put("label", user.getLabel());
            } else if ("phone".equals(column)) {
                cv.put("phone", user.getPhone());
            } else if ("mimo_email".equals(column)) {
                cv.put("mimo_email", user.getEmailAddress());
            } else if ("mimo_wechat".equals(column)) {
                cv.put("mimo_wechat", user.getWeChatNick());
            } else if ("mimo_bd".equals(column)) {
                cv.put("mimo_bd", user.getBdsId());
            } else if ("mimo_thuraya".equals(column)) {
                cv.put("mimo_thuraya", user.getThurayaId());
            } else if ("mimo_whatsapp".equals(column)) {
                cv.put("mimo_whatsapp", user.getWhatsAppId());
            } else if ("new_group".equals(column)) {
                cv.put("new_group", GsonHolder.akGson().toJson(user.getNewGroup()));
            } else if ("role_id".equals(column)) {
                cv.put("role_id", user.getUser_role_id());
            } else if ("user_status".equals(column)) {
                cv.put("user_status", user.getAccountStatus());
            } else if ("custom_use_local_nickname".equals(column)) {
                cv.put("custom_use_local_nickname", user.isCustomShowServerName() + "");
            } else if ("contact_last_seen".equals(column)) {
                cv.put("contact_last_seen", user.getLastSeen());
            }
        }
        // This check must stay before contact_name is added, or the map would never be empty and a
        // row holding only the name would be written.
        if (cv.size() == 0) {
            Log.w("UserManager", "update user:" + user.getName() + "'s nothing");
            return 0;
        }
        // The name is always present so the insert creates a row that later lookups and updates by
        // contact_name can find.
        if (!cv.containsKey("contact_name")) {
            cv.put("contact_name", user.getName());
        }
        // Upsert keyed by contact_name: the existence check decides between update and insert.
        if (isContactExists(user.getName())) {
            row = updateUserRows("contacts", cv, "contact_name=?", new String[]{user.getName()});
        } else {
            row = insert("contacts", cv);
        }
        return row;
    }

    private boolean isAssistantExists(String name) {
        return getDbHelper().isExistsByField("akey_assistant", "akey_assistant_name", name);
    }

    private boolean isMyInfoExists(String name) {
        return getDbHelper().isExistsByField("my_info", "my_info_name", name);
    }

    /**
     * The customerservice entry lives in akey_assistant; every other name is looked up in
     * contacts.
     */
    private int updateStick(String name, long theTime) {
        ContentValues cv = new ContentValues();
        if ("customerservice".equals(name)) {
            cv.put("stick", theTime);
            return getDbHelper().update("akey_assistant", cv, "akey_assistant_name=?", new String[]{name});
        } else {
            cv.put("stick", theTime);
            return getDbHelper().update("contacts", cv, "contact_name=?", new String[]{name});
        }
    }

    private boolean isStrangerExists(String name) {
        return getDbHelper().isExistsByField("strangers", "stg_name", name);
    }

    /**
     * Same column mapping as updateUser but only builds the values. Returns null on a null user, a
     * null database or no columns, so callers must check for null. A non-null result always holds
     * contact_name, so it is never empty.
     */
    private ContentValues buildUserValues(User user, String... columns) {
        if (user == null) {
            Log.w("UserManager", "update user failed,user is null");
            return null;
        }
        if (database == null) {
            Log.w("UserManager", "update user failed,db is null,name:" + user.getName());
            return null;
        }
        if (columns == null || columns.length == 0) {
            Log.w("UserManager", "column is empty,update user failed,u:" + user.getName());
            return null;
        }
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; ++i) {
            String column = columns[i];
            if ("contact_name".equals(column)) {
                cv.put("contact_name", user.getName());
            } else if ("contact_nickname".equals(column)) {
                if (TextUtils.isEmpty(user.getNickName())) {
                    AkeyChatUtils.logException(new Exception("check user name is empty"));
                }
                cv.put("contact_nickname", user.getNickName());
            } else if ("contact_namepy".equals(column)) {
                cv.put("contact_namepy", user.getNamepy());
            } else if ("contact_namefirstchar".equals(column)) {
                cv.put("contact_namefirstchar", user.getNameFirstChar());
            } else if ("contact_sortletters".equals(column)) {
                cv.put("contact_sortletters", user.getSortLetters());
            } else if ("contact_remark".equals(column)) {
                cv.put("contact_remark", user.getRemark());
            } else if ("contact_gender".equals(column)) {
                cv.put("contact_gender", user.getGender().toString());
            } else if ("contact_location".equals(column)) {
                cv.put("contact_location", user.getRegion());
            } else if ("contact_publickey".equals(column)) {
                // the public key column is not written here
            } else if ("contact_bindingid".equals(column)) {
                cv.put("contact_bindingid", user.getBindingID());
            } else if ("passcode_switch".equals(column)) {
                cv.put("passcode_switch", user.getPasscodeSwitch() + "");
            } else if ("app_ver".equals(column)) {
                cv.put("app_ver", user.getAppVer());
            } else if ("alias".equals(column)) {
                cv.put("alias", user.getRemarkNickName());
            } else if ("original_avatar_url".equals(column)) {
                cv.put("original_avatar_url", user.getHeadImgOrignal());
            } else if ("platform".equals(column)) {
                cv.put("platform", user.getmPlatform());
            } else if ("thumbnail_url".equals(column)) {
                cv.put("thumbnail_url", user.getHeadImgThumb());
            } else if ("contact_namecode".equals(column)) {
                cv.put("contact_namecode", user.getNamecode());
            } else if ("show_phone_switch".equals(column)) {
                cv.put("show_phone_switch", user.isShowPhoneNumber() + "");
            } else if ("akey_id".equals(column)) {
                cv.put("akey_id", user.getAkeyId());
            } else if ("ver_code".equals(column)) {
                cv.put("ver_code", user.getVersionCode());
            } else if ("push_status".equals(column)) {
                cv.put("push_status", user.getPushStatus() + "");
            } else if ("screen_shot_punish".equals(column)) {
                cv.put("screen_shot_punish", user.isScreenShotPunish() + "");
            } else if ("department".equals(column)) {
                cv.put("department", user.getmDepartment());
            } else if ("contact_group".equals(column)) {
                cv.put("contact_group", user.getmGroup());
            } else if ("contact_sort_number".equals(column)) {
                cv.put("contact_sort_number", user.getmSortNumber());
            } else if ("pub_key".equals(column)) {
                b_2 pubKeyBundle = user.getmPubKeyBundle();
                if (pubKeyBundle != null) {
                    cv.put("pub_key", pubKeyBundle.toByteArray());
                } else {
                    Log.w("UserManager", "user:" + user.getName() + "'s pub-key is null pls check code");
                }
            } else if ("duty".equals(column)) {
                cv.put("duty", user.getDuty());
            } else if ("label".equals(column)) {
                cv.put("label", user.getLabel());
            } else if ("phone".equals(column)) {
                cv.put("phone", user.getPhone());
            } else if ("mimo_email".equals(column)) {
                cv.put("mimo_email", user.getEmailAddress());
            } else if ("mimo_wechat".equals(column)) {
                cv.put("mimo_wechat", user.getWeChatNick());
            } else if ("mimo_bd".equals(column)) {
                cv.put("mimo_bd", user.getBdsId());
            } else if ("mimo_thuraya".equals(column)) {
                cv.put("mimo_thuraya", user.getThurayaId());
            } else if ("mimo_whatsapp".equals(column)) {
                cv.put("mimo_whatsapp", user.getWhatsAppId());
            } else if ("new_group".equals(column)) {
                cv.put("new_group", GsonHolder.akGson().toJson(user.getNewGroup()));
            } else if ("role_id".equals(column)) {
                cv.put("role_id", user.getUser_role_id());
            } else if ("user_status".equals(column)) {
                cv.put("user_status", user.getAccountStatus());
            } else if ("custom_use_local_nickname".equals(column)) {
                cv.put("custom_use_local_nickname", user.isCustomShowServerName() + "");
            } else if ("contact_last_seen".equals(column)) {
                cv.put("contact_last_seen", user.getLastSeen());
            }
        }
        if (!cv.containsKey("contact_name")) {
            cv.put("contact_name", user.getName());
        }
        return cv;
    }

    private boolean isContactExists(String name) {
        return getDbHelper().isExistsByField("contacts", "contact_name", name);
    }

    /**
     * Falls back to the configured username when the current user is not loaded; the result can
     * then be null, as getJidByName allows.
     */
    public static String getMyStrJid() {
        User u = getInstance().getUserMe();
        if (u == null) {
            return getJidByName(AppConfigManager.getInstance().getUsername());
        }
        return u.getJID();
    }

    /**
     * Builds "name@domain" from the current server, e.g. "bob" becomes "bob@" plus the XMPP
     * domain. Names with "#" are first resolved to another server; an empty answer falls back to
     * the local domain. Null when the name, server or domain is missing.
     */
    @Nullable
    public static String getJidByName(String name) {
        AppConfigManager configManager = AppConfigManager.getInstance();
        Server server = configManager.getServer();
        if (server == null || name == null || server.getXmppDomain() == null) {
            return null;
        }
        if (name.contains("#")) {
            String nameForOtherServer = configManager.getJidByNameForOtherServer(name);
            if (!TextUtils.isEmpty(nameForOtherServer)) {
                return nameForOtherServer;
            }
        }
        return name + "@" + server.getXmppDomain();
    }

    /**
     * The getters below return null instead of throwing when the string is not a valid JID.
     */
    public static DomainBareJid getDomainJid(String domain) {
        try {
            return JidCreate.domainBareFrom(domain);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BareJid getBareJid(String jid) {
        try {
            return JidCreate.bareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a bare JID, as getBareJid does.
     */
    public static Jid getJid(String jid) {
        try {
            return JidCreate.bareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static EntityBareJid getEntityJid(String jid) {
        try {
            return JidCreate.entityBareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getStrJid(Jid jid) {
        return jid.toString();
    }

    public static BareJid getMyJid() {
        try {
            return JidCreate.bareFrom(getMyStrJid());
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Assumes a configured server; a null server fails here.
     */
    public static IqFromTo getIQFromTo() {
        DomainBareJid domain = getDomainJid(AppConfigManager.getInstance().getServer().getXmppDomain());
        BareJid requestJid = getMyJid();
        return new IqFromTo(requestJid, domain);
    }

    /**
     * A null sortId, or an id with no known server, falls back to the current server's domain.
     */
    public static IqFromTo getIQFromToByServerId(String sortId) {
        AppConfigManager configManager = AppConfigManager.getInstance();
        Server server = configManager.getServer();
        DomainBareJid domainBareJid;
        if (sortId == null) {
            domainBareJid = getDomainJid(server.getXmppDomain());
        } else {
            Akeychat.ServerSyncResponseV2 serverSyncResponseV2 = configManager.getServerById(sortId);
            if (serverSyncResponseV2 != null) {
                domainBareJid = getDomainJid(serverSyncResponseV2.getDomain());
            } else {
                domainBareJid = getDomainJid(server.getXmppDomain());
            }
        }

        BareJid requestJid = getMyJid();
        return new IqFromTo(requestJid, domainBareJid);
    }

    public static String getDomainFromJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            Log.w("UserManager", "jid is null get domain is failed");
            new Exception("check jid invoke").printStackTrace();
        } else if (jid.contains("@")) {
            String[] strings = jid.split("@");
            if (strings.length > 1) {
                return strings[1];   // 0 is name
            } else {
                Log.w("UserManager", "illegal jid:" + jid);
                return null;
            }
        } else {
            return jid;
        }
        return null;
    }

    /**
     * Takes the part after the first "_" and turns it into a feedback address; input without "_"
     * is returned as is.
     */
    public static String getWithByFeedbackSessionId(String with) {
        if (!TextUtils.isEmpty(with)) {
            if (with.contains("_")) {
                String[] parts = with.split("_");
                return getFeedBackWithByJid(parts[1]);
            }
        }
        return with;
    }

    public static String getFeedBackWithByJid(String with) {
        if (TextUtils.isEmpty(with)) {
            return with;
        }
        if (with.contains("feedback")) {
            return with;
        }
        if (with.contains("@")) {
            String[] parts = with.split("@");
            if (parts.length == 2) {
                return parts[0] + "@" + "feedback" + "." + parts[1];
            }
        }
        return with + "@" + "feedback" + "." + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /**
     * Returns "C-S-M-P" when the message may be sent; any other result is localized hint text for
     * the user. Expects the customerservice contact to be loaded when the target is the assistant.
     */
    public static String checkSendSingleMessage(String with, String msgType, String burnMode) {
        if (AkeyChatUtils.isAKeyAssistant(with)) {
            User ass = getInstance().getUserIncontacters("customerservice");
            // Burn mode is checked before type, so a burn-after-read text to the assistant is
            // refused.
            if ("burn_after_read".equals(burnMode)) {
                return StringUtils.getStrByResId(StringResourceIds.send_message_customerservice, ass.getNickName());
            } else if ("card".equals(msgType)) {
                return StringUtils.getStrByResId(StringResourceIds.card_customerservice_hint, ass.getNickName());
            } else if ("file".equals(msgType)) {
                return StringUtils.getStrByResId(StringResourceIds.file_not_support_in_session, ass.getNickName());
            } else if ("articles".equals(msgType)) {
                return StringUtils.getStrByResId(StringResourceIds.article_not_support_in_session, ass.getNickName());
            } else if ("text".equals(msgType) || "audio".equals(msgType) || "video".equals(msgType)
                    || "image".equals(msgType)) {
                return "C-S-M-P";
            } else {
                return StringUtils.getStrByResId(StringResourceIds.comm_not_support_in_session, ass.getNickName());
            }
        } else {
            // Outside security mode every non-assistant message is refused, whatever its type.
            if (!AKeyManager.isSecurity()) {
                return StringUtils.getStrByResId(StringResourceIds.no_sec_mode_forbidden_send_msg);
            } else if ("burn_after_read".equals(burnMode)) {
                // Burn-after-read to one's own account is refused.
                if (AppConfigManager.getInstance().getUsername().equals(with)) {
                    return StringUtils.getStrByResId(StringResourceIds.burn_not_support_in_session, StringUtils.getStrByResId(StringResourceIds.ak_cloud));
                }
            }
        }
        return "C-S-M-P";
    }

    private void saveStrangers(ArrayList<Object> list) {
        batchSaveStrangerWithoutWorker(list);
    }

    private Akeychat.ChangeBlockUserResponse addBlockUsers(ArrayList list, ArrayList unused) {
        return changeBlockUser(list, true);
    }

    /**
     * Wraps one name into a list so the shared block-change call can be used.
     */
    private Akeychat.ChangeBlockUserResponse removeBlockUser(String name) {
        ArrayList list = new ArrayList<>();
        list.add(name);
        return changeBlockUser(list, false);
    }

    // blocks the emitting thread until the app is online, then emits once
    private static void waitForOnline(ObservableEmitter emitter) {
        // Polls every 2 s. An interrupt is swallowed and polling goes on, so this never ends with
        // an error and runs until the app is online.
        Log.i("UserManager", "check auto add friend,-1," + Thread.currentThread().getName());
        boolean online;
        do {
            online = AppConfigManager.getInstance().isOnline();
            if (!online) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i("UserManager", "check auto add friend,is app online?" + online);
        } while (!online);
        Log.i("UserManager", "check auto add friend,-2");
        emitter.onNext("ok");
        emitter.onComplete();
    }

    private ObservableSource toOnlineObservable(String value) {
        return onlineObservable;
    }

    /**
     * Holds the calling thread for 1.5 s before passing the result through unchanged; an interrupt
     * only shortens the wait.
     */
    private static Akeychat.OpBaseResult delayResult(Akeychat.OpBaseResult result) {
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    private User readUserRow(Cursor cursor, int position) {
        return userFromCursor(cursor);
    }

    private User readContactRow(Cursor cursor, int position) {
        return userFromCursor(cursor);
    }

    /**
     * Reads one page of contacts; pageSize 50 and page 2 give OFFSET 100, i.e. rows 101 to 150.
     * Without ORDER BY the row order between pages is left to the database.
     */
    private void loadContactsPage(int page, int pageSize, List result) {
        Log.i("UserManager",
                "\u4efb\u52a1 " + page + " \u6b63\u5728\u7531\u7ebf\u7a0b " + Thread.currentThread().getName()
                + " \u6267\u884c");
        result.addAll(queryUserList((cursor, position) -> readContactRow(cursor, position),
                "SELECT * FROM contacts LIMIT " + pageSize + " OFFSET " + pageSize * page));
        Log.i("UserManager", "\u4efb\u52a1 " + page + " \u6267\u884c\u5b8c\u6bd5");
    }

    private User readStrangerRow(Cursor cursor, int position) {
        return readStranger(cursor);
    }

    /**
     * Keeps only names that have no entry in the last-seen map. An empty result gives an empty
     * observable, so no last-seen query follows. startTime is used only for the timing log.
     */
    private ObservableSource collectUsersWithoutLastSeen(List users, long startTime) {
        List<String> names = new ArrayList<>();
        if (!users.isEmpty()) {
            for (User user : (List<User>) users) {
                if (!getFriendLastSeenDataHashMap().containsKey(user.getName())) {
                    names.add(user.getName());
                }
            }
        }
        Log.i("UserManager",
                "getFriendListExceptAKAssistantAndFeedBack cost time2:" + (System.currentTimeMillis() - startTime) + ",size:"
                + users.size() + "," + names.size());
        if (names.isEmpty()) {
            return Observable.empty();
        }
        return Observable.just(names);
    }

    private static ObservableSource requestFriendsLastSeen(List names) {
        return getInstance().queryFriendsLastSeen(names);
    }

    /**
     * Holder idiom: the instance is built when InstanceHolder is first used, and the JVM's class
     * initialization makes that happen once across threads.
     */
    public static UserManager getInstance() {
        return InstanceHolder.instance;
    }

    abstract static class InstanceHolder {
        static final UserManager instance = new UserManager();
    }
}
