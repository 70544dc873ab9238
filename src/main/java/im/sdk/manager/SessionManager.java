package im.sdk.manager;

import ak.im.module.AKSessionBean;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.FeedbackSession;
import ak.im.module.TranslateConfigData;
import ak.im.module.UserFolderItem;
import app.db.DataBaseHelper;
import app.event.SessionChangedEvent;
import app.event.ToggleState;
import app.im.AppConstants;
import app.im.AppContextHolder;
import com.asim.protobuf.Akeychat;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.TimeUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Stanza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat sessions of the account: one row of msg_session per peer, kept in memory by peer and
 * by session id, with unread counts, read state and sequence bookkeeping; the translation
 * settings per session (session_translate_table) and the feedback sessions
 * (sync_feedback_table). Changes are announced with a {@link SessionChangedEvent} and the
 * refresh broadcast the session list listens to.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static final String TABLE = "msg_session";
    private static final String TRANSLATE_TABLE = "session_translate_table";
    private static final String FEEDBACK_TABLE = "sync_feedback_table";

    private static volatile SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    private final Context context = AppContextHolder.get();
    private DataBaseHelper dbHelper;
    private final ConcurrentHashMap<String, AKSessionBean> sessionMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AKSessionBean> feedbackSessionMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, TranslateConfigData> translateMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> tempSessionWithMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> tipsMap = new ConcurrentHashMap<>();

    private SessionManager() {
    }

    /** Takes the account's database and reads its sessions. */
    public void init(DataBaseHelper helper) {
        dbHelper = helper;
        loadSessions();
        loadFeedbackSessions();
        initSessionTranslateMapFromDB();
    }

    /** Forgets the sessions in memory (the account is left). */
    public void destroy() {
        sessionMap.clear();
        feedbackSessionMap.clear();
        translateMap.clear();
        tempSessionWithMap.clear();
        tipsMap.clear();
        dbHelper = null;
    }

    private DataBaseHelper db() {
        if (dbHelper == null) {
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    private void notifyChanged(String with) {
        if (with != null) {
            EventBusHelper.sendEvent(new SessionChangedEvent(with));
        }
        try {
            context.sendBroadcast(new Intent(AppConstants.refreshMsgAction));
        } catch (Exception e) {
            Log.w(TAG, "refresh broadcast failed:" + e.getMessage());
        }
    }

    // =====================================================================================
    // rows
    // =====================================================================================

    private static long longOf(Cursor c, String col, long def) {
        int i = c.getColumnIndex(col);
        return i < 0 || c.isNull(i) ? def : c.getLong(i);
    }

    private static String stringOf(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 ? null : c.getString(i);
    }

    private static AKSessionBean fromCursor(Cursor c) {
        AKSessionBean b = new AKSessionBean();
        b.setWith(stringOf(c, "with"));
        b.setSessionId(stringOf(c, "session_id"));
        b.setChatType(stringOf(c, "chat_type"));
        b.setUnread((int) longOf(c, "unread", 0));
        b.setPremierTime(longOf(c, "premier_time", 0));
        b.setLastMessage(stringOf(c, "last_uid_security"));
        b.setLastMsgSeqReal(longOf(c, "session_last_msg_real_seq", 0));
        b.setFirstMessageSeqNo(longOf(c, "first_message_seq_no", 0));
        b.setLastMessageSeqNo(longOf(c, "last_message_seq_no", 0));
        b.setFetchedFirstSeqNo(longOf(c, "fetch_first_seq", -1));
        b.setFetchedLastSeqNo(longOf(c, "fetch_last_seq", -1));
        b.setLocalLastMessageSeq(longOf(c, "last_local_message_seq", 0));
        b.setReadStatus(longOf(c, "session_read_status", 0) != 0);
        b.setReadLocalSeq(longOf(c, "session_read_seq_local", -1));
        b.setReadLocalMsgTime(longOf(c, "session_read_msg_time", -1));
        b.setReadServerSeq(longOf(c, "session_read_seq_server", -1));
        return b;
    }

    private static ContentValues toValues(AKSessionBean b) {
        ContentValues cv = new ContentValues();
        cv.put("with", b.getWith());
        cv.put("session_id", b.getSessionId() == null ? "" : b.getSessionId());
        cv.put("chat_type", b.getChatType() == null ? "" : b.getChatType());
        cv.put("unread", b.getUnread());
        cv.put("premier_time", b.getPremierTime());
        cv.put("last_uid_security", b.getLastMessage() == null ? "" : b.getLastMessage());
        cv.put("session_last_msg_real_seq", b.getLastMsgSeqReal());
        cv.put("first_message_seq_no", b.getFirstMessageSeqNo());
        cv.put("last_message_seq_no", b.getLastMessageSeqNo());
        cv.put("fetch_first_seq", b.getFetchedFirstSeqNo());
        cv.put("fetch_last_seq", b.getFetchedLastSeqNo());
        cv.put("last_local_message_seq", b.getLocalLastMessageSeq());
        cv.put("session_read_status", b.isReadStatus() ? 1 : 0);
        cv.put("session_read_seq_local", b.getReadLocalSeq());
        cv.put("session_read_msg_time", b.getReadLocalMsgTime());
        cv.put("session_read_seq_server", b.getReadServerSeq());
        return cv;
    }

    private void loadSessions() {
        sessionMap.clear();
        try {
            List<AKSessionBean> list = db().queryForList((cursor, i) -> fromCursor(cursor), "SELECT * FROM " + TABLE, null);
            if (list != null) {
                for (AKSessionBean b : list) {
                    if (b.getWith() != null) {
                        sessionMap.put(b.getWith(), b);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load sessions failed:" + e.getMessage());
        }
    }

    private void save(AKSessionBean b) {
        try {
            ContentValues cv = toValues(b);
            if (db().update(TABLE, cv, "with=?", new String[]{b.getWith()}) <= 0) {
                db().insert(TABLE, cv);
            }
        } catch (Exception e) {
            Log.w(TAG, "save session failed:" + e.getMessage());
        }
    }

    /** All sessions of the account, by peer. */
    public ConcurrentHashMap<String, AKSessionBean> getRealmSessionMap() {
        return sessionMap;
    }

    /** The session with {@code with}; created (and saved) when there is none yet. */
    public AKSessionBean getAKSession(String with) {
        if (with == null) {
            return null;
        }
        AKSessionBean b = sessionMap.get(with);
        if (b == null) {
            b = new AKSessionBean();
            b.setWith(with);
            b.setSessionId(generateSessionID(with));
            b.setChatType(chatTypeOf(with));
            b.setFetchedFirstSeqNo(-1);
            b.setFetchedLastSeqNo(-1);
            b.setReadLocalSeq(-1);
            b.setReadLocalMsgTime(-1);
            b.setReadServerSeq(-1);
            AKSessionBean old = sessionMap.putIfAbsent(with, b);
            if (old != null) {
                return old;
            }
            save(b);
        }
        return b;
    }

    public AKSessionBean getAKSessionBySessionId(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        for (AKSessionBean b : sessionMap.values()) {
            if (sessionId.equals(b.getSessionId())) {
                return b;
            }
        }
        return feedbackSessionMap.get(sessionId);
    }

    private static String localPart(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    private static String chatTypeOf(String with) {
        if (with.contains("@conference.") || with.contains("@muc.")) {
            return "group";
        }
        if (with.contains("@feedback.")) {
            return "feedback";
        }
        if (with.contains("@channel.") || with.startsWith("channel")) {
            return "channel";
        }
        if (with.contains("@bot.")) {
            return "bot";
        }
        return "single";
    }

    /**
     * The id the server knows the session by: the group's name for a group, else the two
     * accounts' names in order, so both sides compute the same id.
     */
    public String generateSessionID(String with) {
        if (with == null) {
            return "";
        }
        String type = chatTypeOf(with);
        String peer = localPart(with);
        if (!"single".equals(type)) {
            return type + "_" + peer;
        }
        String me = AppConfigManager.getInstance().getUsername();
        if (me == null || me.equals(peer)) {
            return "single_" + peer;
        }
        return me.compareTo(peer) < 0 ? "single_" + me + "_" + peer : "single_" + peer + "_" + me;
    }

    /** The sequence number in a last-message record ({"message":{...,"seq":n}} or {"seq":n}). */
    public static long getMsgSeq(String lastMsgData) {
        try {
            JSONObject o = JSON.parseObject(lastMsgData);
            JSONObject m = o.getJSONObject("message");
            if (m != null && m.containsKey("seq")) {
                return m.getLongValue("seq");
            }
            return o.containsKey("seq") ? o.getLongValue("seq") : -1L;
        } catch (Exception e) {
            return -1L;
        }
    }

    // =====================================================================================
    // last message and removal
    // =====================================================================================

    private static String lastRecord(ChatMessage m) {
        JSONObject msg = new JSONObject();
        msg.put("unique_id", m.getUniqueId());
        msg.put("security", m.getSecurity());
        msg.put("seq", m.getmSeqNO());
        msg.put("timestamp", m.getTimestamp());
        msg.put("dir", m.getDir());
        JSONObject o = new JSONObject();
        o.put("message", msg);
        return o.toJSONString();
    }

    private void takeLastMessage(AKSessionBean b, ChatMessage m) {
        b.setLastMessage(lastRecord(m));
        if (m.getmSeqNO() > 0) {
            b.setLastMsgSeqReal(m.getmSeqNO());
            if (m.getmSeqNO() > b.getLastMessageSeqNo()) {
                b.setLastMessageSeqNo(m.getmSeqNO());
            }
        }
    }

    private ChatMessage queryMessage(String sql, String[] args) {
        try {
            return db().queryForObject((cursor, i) -> messageFromCursor(cursor), sql, args);
        } catch (Exception e) {
            Log.w(TAG, "query message failed:" + e.getMessage());
            return null;
        }
    }

    private static ChatMessage messageFromCursor(Cursor c) {
        ChatMessage m = new ChatMessage();
        m.setUniqueId(stringOf(c, "unique_id"));
        m.setWith(stringOf(c, "with"));
        m.setFrom(stringOf(c, "src"));
        m.setDir(stringOf(c, "dir"));
        m.setType(stringOf(c, "type"));
        m.setChatType(stringOf(c, "chatType"));
        m.setContent(stringOf(c, "content"));
        m.setStatus(stringOf(c, "status"));
        m.setReadStatus(stringOf(c, "readStatus"));
        m.setSecurity(stringOf(c, "security"));
        m.setDestroy(stringOf(c, "destroy"));
        m.setTimestamp(String.valueOf(longOf(c, "timestamp", 0)));
        m.setmSeqNO(longOf(c, "seq_no", 0));
        return m;
    }

    /** The newest message of the session with {@code with}. */
    public ChatMessage getLastMessage(String with) {
        return queryMessage("SELECT * FROM im_msg_his WHERE with=? ORDER BY timestamp DESC LIMIT 1", new String[]{with});
    }

    public ChatMessage getOneMessage(String uniqueId) {
        return queryMessage("SELECT * FROM im_msg_his WHERE unique_id=?", new String[]{uniqueId});
    }

    /** The time of the oldest message still shown in the session with {@code with}. */
    public long getPremierTime(String with) {
        AKSessionBean b = sessionMap.get(with);
        if (b != null && b.getPremierTime() > 0) {
            return b.getPremierTime();
        }
        ChatMessage first = queryMessage("SELECT * FROM im_msg_his WHERE with=? ORDER BY timestamp ASC LIMIT 1", new String[]{with});
        return first == null ? 0L : parseLong(first.getTimestamp());
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0L : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private String lastUniqueId(String with) {
        AKSessionBean b = sessionMap.get(with);
        if (b == null || TextUtils.isEmpty(b.getLastMessage())) {
            return null;
        }
        try {
            JSONObject m = JSON.parseObject(b.getLastMessage()).getJSONObject("message");
            return m == null ? null : m.getString("unique_id");
        } catch (Exception e) {
            return null;
        }
    }

    private boolean lastIsSecurity(String with) {
        AKSessionBean b = sessionMap.get(with);
        if (b == null || TextUtils.isEmpty(b.getLastMessage())) {
            return false;
        }
        try {
            JSONObject m = JSON.parseObject(b.getLastMessage()).getJSONObject("message");
            return m != null && "encryption".equals(m.getString("security"));
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether {@code uniqueId} is the session's last message and that one was encrypted. */
    public boolean isCurrentMsgSecurity(String with, String uniqueId) {
        return uniqueId != null && uniqueId.equals(lastUniqueId(with)) && lastIsSecurity(with);
    }

    /** Whether one of the comma-separated {@code uniqueIds} is the session's last, encrypted message. */
    public boolean isCurrentMultiMsgSecurity(String with, String uniqueIds) {
        if (uniqueIds == null) {
            return false;
        }
        String last = lastUniqueId(with);
        if (last == null) {
            return false;
        }
        for (String id : uniqueIds.split(",")) {
            if (last.equals(id.trim())) {
                return lastIsSecurity(with);
            }
        }
        return false;
    }

    /** After the last message of a session was deleted, the message before it becomes the last one. */
    public void updateSessionLastMsgWhenDelLastMsg(ChatMessage deleted) {
        if (deleted == null || deleted.getWith() == null) {
            return;
        }
        changeSessionWhenDelete(deleted.getWith(), deleted.getUniqueId());
    }

    /** A message of the session was deleted: when it was the last one, the newest remaining one takes its place. */
    public void changeSessionWhenDelete(String with, String uniqueId) {
        AKSessionBean b = sessionMap.get(with);
        if (b == null) {
            return;
        }
        String last = lastUniqueId(with);
        if (last == null || last.equals(uniqueId)) {
            ChatMessage m = getLastMessage(with);
            if (m == null) {
                b.setLastMessage("");
            } else {
                takeLastMessage(b, m);
            }
            save(b);
            notifyChanged(with);
        }
    }

    /** Drops the session with {@code with} from memory and the database. */
    public void removeSession(String with) {
        if (with == null) {
            return;
        }
        sessionMap.remove(with);
        try {
            db().deleteByField(TABLE, "with", with);
        } catch (Exception e) {
            Log.w(TAG, "remove session failed:" + e.getMessage());
        }
        ToggleState state = new ToggleState();
        state.label = with;
        EventBusHelper.sendEvent(state);
        notifyChanged(with);
    }

    /** Removes the session whose history was cleared. */
    public void p(String with) {
        removeSession(with);
    }

    /** Removes the session of a group (it was upgraded or left) here and on the server. */
    public void removeSessionByGroupAndSync(String group) {
        AKSessionBean b = sessionMap.get(group);
        if (b != null && !TextUtils.isEmpty(b.getSessionId())) {
            deleteSessionOnServer(b.getSessionId());
        }
        removeSession(group);
    }

    /** The same for each of several groups. */
    public void removeSessionByGroupAndSync(List<String> groups) {
        for (String group : groups) {
            removeSessionByGroupAndSync(group);
        }
    }

    private void deleteSessionOnServer(String sessionId) {
        ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.ChatSessionDeleteIQ(sessionId))
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    Akeychat.ChatSessionDeleteResponse r = ((app.smack.ChatSessionDeleteIQ) s).getmDelSessionResult();
                    Log.i(TAG, "delete session " + sessionId + ":" + (r == null ? "none" : r.getResult().getReturnCode()));
                }, e -> Log.w(TAG, "delete session failed:" + e.getMessage()));
    }

    /**
     * Deletes the session with {@code with} of kind {@code type} and its messages on this device
     * (what the sessions tab confirms, dialog_delete_local_msg); with {@code sync} also on the
     * server. The screen ({@code activity}) gets the session list refresh.
     */
    public void deleteSession(String with, String type, Object activity, boolean sync) {
        AKSessionBean b = sessionMap.get(with);
        if (sync && b != null && !TextUtils.isEmpty(b.getSessionId())) {
            deleteSessionOnServer(b.getSessionId());
        }
        Log.i(TAG, "delete session " + with + " of " + type);
        db().deleteByField("im_msg_his", "with", with);
        removeSession(with);
    }

    /** Clears the notification session (the notices list is emptied elsewhere). */
    public void clearNoticeSession() {
        for (AKSessionBean b : new ArrayList<>(sessionMap.values())) {
            if (b.getWith() != null && b.getWith().startsWith("notification")) {
                b.setUnread(0);
                save(b);
            }
        }
        notifyChanged(null);
    }

    // =====================================================================================
    // unread counts and read state
    // =====================================================================================

    public int getUnread(String with) {
        AKSessionBean b = with == null ? null : sessionMap.get(with);
        return b == null ? 0 : b.getUnread();
    }

    public int getTotalUnread() {
        int total = 0;
        for (AKSessionBean b : sessionMap.values()) {
            total += Math.max(0, b.getUnread());
        }
        return total;
    }

    /** A message arrived or was sent: it becomes the last one and an incoming one counts as unread. */
    public void updateSessionUnreadCountByDefault(ChatMessage message) {
        updateSessionUnreadCountByDefaultAddCome(message, "default");
    }

    public void updateSessionUnreadCountByDefaultAddCome(ChatMessage message, String come) {
        if (message == null || message.getWith() == null) {
            return;
        }
        AKSessionBean b = getAKSession(message.getWith());
        // the chat type of its messages: the address alone does not tell a notices' session
        if (message.getChatType() != null) b.setChatType(message.getChatType());
        takeLastMessage(b, message);
        if ("recv_message".equals(message.getDir()) && !"read".equals(message.getReadStatus())) {
            b.setUnread(b.getUnread() + 1);
            if (b.getReadLocalSeq() < 0 && message.getmSeqNO() > 0) {
                b.setReadLocalSeq(message.getmSeqNO());
                b.setReadLocalMsgTime(parseLong(message.getTimestamp()));
            }
        }
        save(b);
        Log.d(TAG, "session updated by " + come + ":" + message.getWith());
        notifyChanged(message.getWith());
    }

    /** Sets the unread count of the session with {@code with}; {@code time} is when it was read. */
    public void updateSessionUnreadCountByWith(String with, int count, String time) {
        AKSessionBean b = getAKSession(with);
        b.setUnread(Math.max(0, count));
        if (count == 0) {
            b.setReadLocalSeq(-1);
            b.setReadLocalMsgTime(parseLong(time));
        }
        save(b);
        notifyChanged(with);
    }

    /**
     * Takes {@code count} unread messages off the session (0 clears them); {@code security} marks
     * encrypted ones. Returns the unread count left, or -1 when there is no such session.
     */
    public int updateSessionUnreadCountReduce(String with, int count, boolean security) {
        AKSessionBean b = sessionMap.get(with);
        if (b == null) {
            return -1;
        }
        b.setUnread(count <= 0 ? 0 : Math.max(0, b.getUnread() - count));
        if (b.getUnread() == 0) {
            b.setReadLocalSeq(-1);
        }
        save(b);
        notifyChanged(with);
        return b.getUnread();
    }

    /** An unread message ({@code messageId}, sent at {@code timestamp}) was destroyed remotely. */
    public void updateSessionUnreadCountReduceByDefault(String with, String timestamp, String messageId) {
        AKSessionBean b = sessionMap.get(with);
        if (b == null) {
            return;
        }
        if (b.getUnread() > 0 && parseLong(timestamp) >= b.getReadLocalMsgTime()) {
            b.setUnread(b.getUnread() - 1);
        }
        save(b);
        changeSessionWhenDelete(with, messageId);
        notifyChanged(with);
    }

    /** The server's read position of the session: the unread count and first unread seq it reports. */
    public void updateSessionReadSeq(AKSessionBean session) {
        if (session == null || session.getWith() == null) {
            return;
        }
        AKSessionBean b = getAKSession(session.getWith());
        b.setReadServerSeq(session.getReadServerSeq());
        b.setUnread(session.getUnread());
        save(b);
        if (!TextUtils.isEmpty(b.getSessionId())) {
            ConnectionManager.Companion.getInstance()
                    .sendIQWithRx(new app.smack.SetSessionReadSeqIQ(b.getSessionId(), session.getReadServerSeq(), session.getUnread()))
                    .subscribeOn(Schedulers.io())
                    .subscribe(s -> Log.d(TAG, "read seq sent"), e -> Log.w(TAG, "read seq failed:" + e.getMessage()));
        }
        notifyChanged(session.getWith());
    }

    /** Marks everything of {@code session} read, here and on the server. */
    public void cleanAllUnreadMsgRemoteAndLocalByWith(ChatHisBean session, String type) {
        if (session == null) {
            return;
        }
        cleanUnreadMsgOnRemoteAndLocalByWith(session.getWith(), 0, String.valueOf(TimeUtils.getRightTime()));
    }

    /** Sets the unread count of {@code with} to {@code count} here and tells the server the read position. */
    public void cleanUnreadMsgOnRemoteAndLocalByWith(String with, int count, String time) {
        AKSessionBean b = getAKSession(with);
        b.setUnread(Math.max(0, count));
        b.setReadServerSeq(b.getLastMessageSeqNo());
        b.setReadLocalSeq(-1);
        b.setReadLocalMsgTime(parseLong(time));
        save(b);
        if (!TextUtils.isEmpty(b.getSessionId())) {
            ConnectionManager.Companion.getInstance()
                    .sendIQWithRx(new app.smack.SetSessionReadSeqIQ(b.getSessionId(), b.getLastMessageSeqNo(), count))
                    .subscribeOn(Schedulers.io())
                    .subscribe(s -> Log.d(TAG, "session read"), e -> Log.w(TAG, "set read failed:" + e.getMessage()));
        }
        notifyChanged(with);
    }

    /** Whether messages sent in the session with {@code with} go out read-only. */
    public boolean getReadStatusByWith(String with) {
        AKSessionBean b = with == null ? null : sessionMap.get(with);
        return b != null && b.isReadStatus();
    }

    public void updateSessionReadStatus(String with, boolean readOnly) {
        AKSessionBean b = getAKSession(with);
        b.setReadStatus(readOnly);
        save(b);
    }

    /**
     * Sets the read-only state of a session about to be created; false when there is already a
     * session with {@code with} (its state is kept).
     */
    public boolean updateSessionReadStatusForCreate(String with, boolean readOnly) {
        if (with == null) {
            return false;
        }
        if (sessionMap.containsKey(with)) {
            return false;
        }
        AKSessionBean b = getAKSession(with);
        b.setReadStatus(readOnly);
        save(b);
        return true;
    }

    /** Sessions picked in the chooser that are not created yet, by peer. */
    public ConcurrentHashMap<String, Boolean> getTempSessionWithMap() {
        return tempSessionWithMap;
    }

    /** Whether the read-only icon is shown when users are picked for {@code purpose}. */
    public boolean isShowOnlyReadIconByPurpose(String purpose) {
        return purpose == null || "create_session".equals(purpose) || "single_chat".equals(purpose)
                || "create_group".equals(purpose) || "transmit".equals(purpose);
    }

    public void clearTipsMap() {
        tipsMap.clear();
    }

    // =====================================================================================
    // sequence bookkeeping
    // =====================================================================================

    public void updateSessionFetchedInfoSync(long first, long last, String with) {
        AKSessionBean b = getAKSession(with);
        if (first >= 0 && (b.getFetchedFirstSeqNo() < 0 || first < b.getFetchedFirstSeqNo())) {
            b.setFetchedFirstSeqNo(first);
        }
        if (last > b.getFetchedLastSeqNo()) {
            b.setFetchedLastSeqNo(last);
        }
        save(b);
    }

    public void updateSessionFetchedInfoAsync(long first, long last, String with) {
        Observable.just(with).subscribeOn(Schedulers.io())
                .subscribe(w -> updateSessionFetchedInfoSync(first, last, w), e -> Log.w(TAG, "fetched info failed:" + e.getMessage()));
    }

    public void updateSessionFirstSeqInfoSync(long first, String with) {
        AKSessionBean b = getAKSession(with);
        b.setFirstMessageSeqNo(first);
        if (b.getFetchedFirstSeqNo() < 0 || first < b.getFetchedFirstSeqNo()) {
            b.setFetchedFirstSeqNo(first);
        }
        save(b);
    }

    /** A message of ours got its sequence number from the server. */
    public void updateSessionLocalLastMessageSeq(ChatMessage message) {
        if (message == null || message.getWith() == null) {
            return;
        }
        AKSessionBean b = getAKSession(message.getWith());
        if (message.getmSeqNO() > b.getLocalLastMessageSeq()) {
            b.setLocalLastMessageSeq(message.getmSeqNO());
        }
        if (message.getUniqueId() != null && message.getUniqueId().equals(lastUniqueId(message.getWith()))) {
            takeLastMessage(b, message);
        }
        save(b);
    }

    /** The time the last message of the session was sent successfully. */
    public void updateSessionTimeByWith(String with, long time) {
        AKSessionBean b = getAKSession(with);
        b.setReadLocalMsgTime(Math.max(b.getReadLocalMsgTime(), time));
        save(b);
        notifyChanged(with);
    }

    /** Writes {@code values} to the session row of {@code with} and reads it back. */
    public void updateSessionByValues(ContentValues values, String with) {
        try {
            getAKSession(with);
            db().update(TABLE, values, "with=?", new String[]{with});
            AKSessionBean b = db().queryForObject((cursor, i) -> fromCursor(cursor), "SELECT * FROM " + TABLE + " WHERE with=?", new String[]{with});
            if (b != null) {
                sessionMap.put(with, b);
            }
        } catch (Exception e) {
            Log.w(TAG, "update session failed:" + e.getMessage());
        }
    }

    // =====================================================================================
    // lists for the screens
    // =====================================================================================

    private ChatHisBean toChatHisBean(AKSessionBean b) {
        ChatHisBean h = new ChatHisBean();
        h.setWith(b.getWith());
        h.setSession_id(b.getSessionId());
        h.setChatType(b.getChatType());
        h.setUnreadCount(b.getUnread());
        ChatMessage last = getLastMessage(b.getWith());
        if (last != null) {
            h.setId(last.getUniqueId());
            h.setContent(last.getContent());
            h.setType(last.getType());
            h.setDir(last.getDir());
            h.setFrom(last.getFrom());
            h.setDestroy(last.getDestroy());
            h.setTimestamp(last.getTimestamp());
            h.setLastMsgWasEncrypted("encryption".equals(last.getSecurity()));
            h.lastSeqNO = last.getmSeqNO();
        } else {
            h.setTimestamp(String.valueOf(Math.max(0L, b.getReadLocalMsgTime())));
        }
        return h;
    }

    private static long timeOf(ChatHisBean h) {
        return parseLong(h.getTimestamp());
    }

    /** The sessions of the account, newest first. */
    public List<ChatHisBean> getRecentSession() {
        List<ChatHisBean> list = new ArrayList<>();
        for (AKSessionBean b : sessionMap.values()) {
            ChatHisBean h = toChatHisBean(b);
            // a session only looked up (getAKSession, e.g. by the contacts list) has nothing to show
            if (h.getId() == null && timeOf(h) <= 0 && h.getUnreadCount() <= 0) {
                continue;
            }
            list.add(h);
        }
        Collections.sort(list, (a, c) -> Long.compare(timeOf(c), timeOf(a)));
        return list;
    }

    /**
     * The sessions that belong to {@code folder} (first; its pinned ones on top, marked
     * newStickValue) and the sessions with unread messages (second, which SessionFragment counts
     * for the folder tabs' badges), newest first.
     */
    public Pair<List<ChatHisBean>, List<ChatHisBean>> getRecentSession(UserFolderItem folder) {
        List<ChatHisBean> all = getRecentSession();
        List<ChatHisBean> unread = new ArrayList<>();
        for (ChatHisBean h : all) {
            if (h.getUnreadCount() > 0) {
                unread.add(h);
            }
        }
        if (folder == null) {
            return new Pair<>(all, unread);
        }
        List<String> pinned = folder.getAddPinnedSession() == null ? new ArrayList<>() : folder.getAddPinnedSession();
        List<ChatHisBean> list = new ArrayList<>();
        for (ChatHisBean h : all) {
            if (im.utils.AkeyChatUtils.belongUserFolder(folder, h)) {
                h.newStickValue = pinned.contains(h.getSession_id());
                list.add(h);
            }
        }
        Collections.sort(list, (a, c) -> Boolean.compare(c.newStickValue, a.newStickValue));
        return new Pair<>(list, unread);
    }

    /** The customer-service assistant session, when the account has one. */
    public ChatHisBean getAKAssistantChatBean() {
        for (AKSessionBean b : sessionMap.values()) {
            if (b.getWith() != null && b.getWith().startsWith(ChatHisBean.CUSTOMER_SERVICE + "@")) {
                return toChatHisBean(b);
            }
        }
        return null;
    }

    /** The feedback sessions, newest first, for the operator's list. */
    public List<ChatHisBean> getRecentFeedbackChatHisBean() {
        List<ChatHisBean> list = new ArrayList<>();
        for (AKSessionBean b : feedbackSessionMap.values()) {
            ChatHisBean h = toChatHisBean(b);
            h.setChatType("feedback");
            FeedbackSession f = b.getFeedbackSession();
            if (f != null) {
                h.name = f.getNickName();
                if (TextUtils.isEmpty(h.getTimestamp()) || "0".equals(h.getTimestamp())) {
                    h.setTimestamp(String.valueOf(f.getTimestamp()));
                }
            }
            list.add(h);
        }
        Collections.sort(list, (a, c) -> Long.compare(timeOf(c), timeOf(a)));
        return list;
    }

    // =====================================================================================
    // server side
    // =====================================================================================

    /**
     * Asks the server about every session (its read position and sequence range); returns 0 once
     * it was asked (XmppTaskExecutor's success), -1 when it could not be asked.
     */
    public int syncSession(boolean all) {
        int changes = 0;
        for (AKSessionBean b : new ArrayList<>(sessionMap.values())) {
            if (TextUtils.isEmpty(b.getSessionId())) {
                continue;
            }
            try {
                Stanza s = ConnectionManager.Companion.getInstance().sendIQDirectly(new app.smack.GetOneChatSessionIq(b.getSessionId()));
                if (s instanceof app.smack.GetOneChatSessionIq) {
                    Akeychat.ChatSessionResponse r = ((app.smack.GetOneChatSessionIq) s).getResponse();
                    if (r != null && r.getResult().getReturnCode() == 0 && r.hasChatSession()) {
                        changes++;
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "sync session failed:" + t.getMessage());
                return -1;
            }
            if (!all) {
                break;
            }
        }
        if (changes > 0) {
            notifyChanged(null);
        }
        return 0;
    }

    /** Asks the server about the session {@code sessionId} with {@code with}. */
    public void getOneSessionFromServer(String sessionId, String with) {
        ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.GetOneChatSessionIq(sessionId))
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    Akeychat.ChatSessionResponse r = ((app.smack.GetOneChatSessionIq) s).getResponse();
                    if (r != null && r.getResult().getReturnCode() == 0) {
                        AKSessionBean b = getAKSession(with);
                        if (TextUtils.isEmpty(b.getSessionId())) {
                            b.setSessionId(sessionId);
                            save(b);
                        }
                        notifyChanged(with);
                    }
                }, e -> Log.w(TAG, "get session failed:" + e.getMessage()));
    }

    public void pullOneSessionFromServerByWith(String with) {
        AKSessionBean b = getAKSession(with);
        getOneSessionFromServer(b.getSessionId(), with);
    }

    /**
     * The "history cleared" tip of the session: the local tip message {@code id} when it exists,
     * else (with {@code create}) a new one timed at the last clear; null when there was no clear.
     */
    public ChatMessage queryLastClearInfo(String id, String with, String chatType, boolean create) {
        ChatMessage existing = getOneMessage(id);
        if (existing != null || !create) {
            return existing;
        }
        AKSessionBean b = getAKSession(with);
        try {
            Stanza s = ConnectionManager.Companion.getInstance().sendIQDirectly(new app.smack.ChatSessionLastClearInfoQuery(b.getSessionId()));
            if (s instanceof app.smack.ChatSessionLastClearInfoQuery) {
                Akeychat.ChatSessionLastClearInfoGetResponse r = ((app.smack.ChatSessionLastClearInfoQuery) s).getmResponse();
                if (r == null || r.getResult().getReturnCode() != 0) {
                    return null;
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "query clear info failed:" + t.getMessage());
            return null;
        }
        ChatMessage tip = new ChatMessage();
        tip.setUniqueId(id);
        tip.setWith(with);
        tip.setChatType(chatType);
        tip.setType("tips");
        tip.setDir("recv_message");
        tip.setTimestamp(String.valueOf(b.getPremierTime() > 0 ? b.getPremierTime() : TimeUtils.getRightTime()));
        return tip;
    }

    /** Forgets the last sticky-top sync of a group session so the next open asks again. */
    public void clearSessionLastTopSync(String with) {
        tipsMap.remove("top_" + with);
        AppConfigManager.getInstance().updateSimpleData("last_top_sync_" + with, "");
    }

    // =====================================================================================
    // feedback sessions
    // =====================================================================================

    public ConcurrentHashMap<String, AKSessionBean> getFeedbackSessionMap() {
        return feedbackSessionMap;
    }

    private void loadFeedbackSessions() {
        feedbackSessionMap.clear();
        try {
            List<AKSessionBean> list = db().queryForList((c, i) -> {
                AKSessionBean b = new AKSessionBean();
                b.setSessionId(stringOf(c, "feedback_session_table_session_id"));
                b.setWith(b.getSessionId());
                b.setChatType("feedback");
                b.setFirstMessageSeqNo(longOf(c, "feedback_session_table_firstMessageSeqNo", 0));
                b.setLastMessageSeqNo(longOf(c, "feedback_session_table_lastMessageSeqNo", 0));
                b.setUnread(longOf(c, "feedback_session_table_unread", 0) != 0 ? 1 : 0);
                b.setFetchedFirstSeqNo(longOf(c, "feedback_session_table_f_f", 0));
                b.setFetchedLastSeqNo(longOf(c, "feedback_session_table_f_l", 0));
                b.setLocalLastMessageSeq(longOf(c, "feedback_session_table_local_l", 0));
                b.setLastMessage(stringOf(c, "feedback_session_table_content"));
                FeedbackSession f = new FeedbackSession();
                f.setSessionId(b.getSessionId());
                f.setPhone(stringOf(c, "feedback_session_table_phone"));
                f.setNickName(stringOf(c, "feedback_session_table_nickname"));
                f.setAkeyId(stringOf(c, "feedback_session_table_akeyid"));
                f.setIs_auto_reply(longOf(c, "feedback_session_table_ai", 0) != 0);
                f.setPhoto_original_key(stringOf(c, "feedback_session_table_head"));
                f.setTimestamp(longOf(c, "feedback_session_table_lastMessage_timestamp", 0));
                b.setFeedbackSession(f);
                return b;
            }, "SELECT * FROM " + FEEDBACK_TABLE, null);
            if (list != null) {
                for (AKSessionBean b : list) {
                    if (b.getSessionId() != null) {
                        feedbackSessionMap.put(b.getSessionId(), b);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load feedback sessions failed:" + e.getMessage());
        }
    }

    /** Keeps a feedback session in memory and its row; {@code notify} refreshes the screens. */
    public void updateOrInsertFeedBackSessionToDb(AKSessionBean session, boolean notify) {
        if (session == null || session.getSessionId() == null) {
            return;
        }
        feedbackSessionMap.put(session.getSessionId(), session);
        ContentValues cv = new ContentValues();
        cv.put("feedback_session_table_session_id", session.getSessionId());
        cv.put("feedback_session_table_firstMessageSeqNo", session.getFirstMessageSeqNo());
        cv.put("feedback_session_table_lastMessageSeqNo", session.getLastMessageSeqNo());
        cv.put("feedback_session_table_unread", session.getUnread() > 0 ? 1 : 0);
        cv.put("feedback_session_table_f_f", session.getFetchedFirstSeqNo());
        cv.put("feedback_session_table_f_l", session.getFetchedLastSeqNo());
        cv.put("feedback_session_table_local_l", session.getLocalLastMessageSeq());
        cv.put("feedback_session_table_content", session.getLastMessage() == null ? "" : session.getLastMessage());
        FeedbackSession f = session.getFeedbackSession();
        if (f != null) {
            cv.put("feedback_session_table_phone", f.getPhone());
            cv.put("feedback_session_table_nickname", f.getNickName());
            cv.put("feedback_session_table_akeyid", f.getAkeyId());
            cv.put("feedback_session_table_ai", f.isIs_auto_reply() ? 1 : 0);
            cv.put("feedback_session_table_head", f.getPhoto_original_key());
            cv.put("feedback_session_table_lastMessage_timestamp", f.getTimestamp());
        }
        try {
            if (db().update(FEEDBACK_TABLE, cv, "feedback_session_table_session_id=?", new String[]{session.getSessionId()}) <= 0) {
                db().insert(FEEDBACK_TABLE, cv);
            }
        } catch (Exception e) {
            Log.w(TAG, "save feedback session failed:" + e.getMessage());
        }
        if (notify) {
            notifyChanged(session.getWith());
        }
    }

    /**
     * Asks the server which feedback sessions changed since the newest one known here; returns
     * 0, or -1 when the server could not be asked. {@code closeOld} drops the read sessions with no
     * message since the last sync (SyncManager's sync_feedback time, which each sync sets).
     */
    public int syncFeedbackSession(boolean closeOld) {
        long lastSync = SyncManager.getSingleton().getSyncFeedbackTime();
        long newest = 0;
        for (AKSessionBean b : feedbackSessionMap.values()) {
            FeedbackSession f = b.getFeedbackSession();
            if (f != null) {
                newest = Math.max(newest, f.getTimestamp());
            }
        }
        try {
            Stanza s = ConnectionManager.Companion.getInstance().sendIQDirectly(new app.smack.ChangedFeedbackIQ(newest));
            if (s instanceof app.smack.ChangedFeedbackIQ) {
                Akeychat.ChangedFeedbackSessionResponse r = ((app.smack.ChangedFeedbackIQ) s).getmMessageSyncResponse();
                if (r == null || r.getResult().getReturnCode() != 0) {
                    return -1;
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "sync feedback sessions failed:" + t.getMessage());
            return -1;
        }
        SyncManager.getSingleton().updateSyncFeedbackIntoDatabase(Math.max(lastSync, newest));
        if (closeOld) {
            for (AKSessionBean b : new ArrayList<>(feedbackSessionMap.values())) {
                if (b.getUnread() == 0 && b.getFeedbackSession() != null && b.getFeedbackSession().getTimestamp() < lastSync) {
                    feedbackSessionMap.remove(b.getSessionId());
                    try {
                        db().deleteByField(FEEDBACK_TABLE, "feedback_session_table_session_id", b.getSessionId());
                    } catch (Exception e) {
                        Log.w(TAG, "drop feedback session failed:" + e.getMessage());
                    }
                }
            }
        }
        notifyChanged(null);
        return 0;
    }

    // =====================================================================================
    // translation settings per session
    // =====================================================================================

    /** The key of a translation setting: the peer for a chat, else the peer and the kind. */
    public static String getTranslateConfigWithByPeer(String peer, int type) {
        return type <= 1 ? peer : peer + "#" + type;
    }

    public TranslateConfigData getTranslateConfigByWith(String with, int type) {
        TranslateConfigData d = translateMap.get(with);
        if (d == null) {
            d = new TranslateConfigData(with);
            d.setChatType(type);
        }
        return d;
    }

    private static ContentValues translateValues(TranslateConfigData d) {
        ContentValues cv = new ContentValues();
        cv.put("session_translate_with", d.getWith());
        cv.put("session_translate_seq", d.getSeq());
        cv.put("session_translate_sent", String.valueOf(d.getOpenSent()));
        cv.put("session_translate_rcv", String.valueOf(d.getOpenRcv()));
        cv.put("session_translate_to_lan", d.getTranslateToLan());
        cv.put("session_translate_with_lan", d.getSourceLan());
        cv.put("session_translate_with_lan_seq", d.getSourceLanMsgSeq());
        cv.put("session_translate_type", d.getChatType());
        cv.put("session_translate_had_set", String.valueOf(d.getHadSetLan()));
        return cv;
    }

    public void updateTranslateConfigByWith(String with, TranslateConfigData data) {
        if (with == null || data == null) {
            return;
        }
        translateMap.put(with, data);
        try {
            ContentValues cv = translateValues(data);
            if (db().update(TRANSLATE_TABLE, cv, "session_translate_with=?", new String[]{with}) <= 0) {
                db().insert(TRANSLATE_TABLE, cv);
            }
        } catch (Exception e) {
            Log.w(TAG, "save translate config failed:" + e.getMessage());
        }
    }

    public void deleteTranslateConfigByWith(String with) {
        translateMap.remove(with);
        try {
            db().deleteByField(TRANSLATE_TABLE, "session_translate_with", with);
        } catch (Exception e) {
            Log.w(TAG, "delete translate config failed:" + e.getMessage());
        }
    }

    public void clearAllTranslateConfigInfo() {
        translateMap.clear();
        try {
            db().deleteAllDataInTable(TRANSLATE_TABLE);
        } catch (Exception e) {
            Log.w(TAG, "clear translate configs failed:" + e.getMessage());
        }
    }

    public void initSessionTranslateMapFromDB() {
        translateMap.clear();
        try {
            List<TranslateConfigData> list = db().queryForList((c, i) -> {
                TranslateConfigData d = new TranslateConfigData(stringOf(c, "session_translate_with"));
                d.setId((int) longOf(c, "session_translate_id", -1));
                d.setSeq(longOf(c, "session_translate_seq", 0));
                d.setOpenSent(Boolean.parseBoolean(stringOf(c, "session_translate_sent")));
                d.setOpenRcv(Boolean.parseBoolean(stringOf(c, "session_translate_rcv")));
                String to = stringOf(c, "session_translate_to_lan");
                d.setTranslateToLan(to == null ? "" : to);
                String src = stringOf(c, "session_translate_with_lan");
                d.setSourceLan(src == null ? "" : src);
                d.setSourceLanMsgSeq(longOf(c, "session_translate_with_lan_seq", 0));
                d.setChatType((int) longOf(c, "session_translate_type", -1));
                d.setHadSetLan(Boolean.parseBoolean(stringOf(c, "session_translate_had_set")));
                return d;
            }, "SELECT * FROM " + TRANSLATE_TABLE, null);
            if (list != null) {
                for (TranslateConfigData d : list) {
                    if (d.getWith() != null) {
                        translateMap.put(d.getWith(), d);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load translate configs failed:" + e.getMessage());
        }
    }

    /** The translation setting a sync delivered. */
    public TranslateConfigData initTranslateConfig(Akeychat.TranslateSessionInfo info) {
        int type = info.getType().getNumber();
        TranslateConfigData d = getTranslateConfigByWith(getTranslateConfigWithByPeer(info.getPeername(), type), type);
        d.setOpenSent(info.getSendMsgTranslate());
        d.setTranslateToLan(info.getSendMsgTranslateLang());
        d.setOpenRcv(info.getReceiveMsgTranslate());
        d.setSeq(info.getSeqno());
        d.setHadSetLan(!TextUtils.isEmpty(info.getSendMsgTranslateLang()));
        return d;
    }

    /**
     * Changes one translation setting of a session on the server ({@code changedNum}: 1 sending,
     * 2 receiving: the value is the seq it starts from, -1 for off; 3 target language) and keeps it once accepted. Emits "success" when the
     * server accepts it, else the server's description of the failure.
     */
    public Observable<String> changeSessionTranslateConfig(Context ctx, TranslateConfigData data,
                                                            int changedNum, Object value) {
        return changeSessionTranslateConfig(ctx, data, changedNum, value, data.getTranslateToLan());
    }

    public Observable<String> changeSessionTranslateConfig(Context ctx, TranslateConfigData data,
                                                            int changedNum, Object value, String defaultLan) {
        return ConnectionManager.Companion.getInstance()
                .sendIQWithRx(new app.smack.TranslateSessionInfoSetIQ(data, changedNum, value, defaultLan == null ? "" : defaultLan))
                .map(s -> {
                    Akeychat.TranslateSessionInfoSetReponse r = ((app.smack.TranslateSessionInfoSetIQ) s).getMResponse();
                    if (r == null) {
                        throw new IllegalStateException("no translate response");
                    }
                    if (r.getResult().getReturnCode() == 0) {
                        if (changedNum == 1) {
                            data.setOpenSent(Boolean.TRUE.equals(value));
                            if (defaultLan != null && !defaultLan.isEmpty()) {
                                data.setTranslateToLan(defaultLan);
                            }
                        } else if (changedNum == 2) {
                            data.setOpenRcv((Long) value > -1);
                        } else if (changedNum == 3 && value != null) {
                            data.setTranslateToLan(value.toString());
                            data.setHadSetLan(true);
                        }
                        updateTranslateConfigByWith(data.getWith(), data);
                    }
                    return r.getResult().getReturnCode() == 0 ? "success" : r.getResult().getDescription();
                });
    }

    /**
     * The form with the message the setting came from: {@code seq} of that message, whether it
     * is the receiving side ({@code rcv}) and its source language.
     */
    public Observable<String> changeSessionTranslateConfig(Context ctx, TranslateConfigData data,
                                                            int changedNum, long seq, boolean rcv, String sourceLan) {
        if (seq >= 0) {
            data.setSourceLanMsgSeq(seq);
        }
        if (sourceLan != null && !sourceLan.isEmpty()) {
            data.setSourceLan(sourceLan);
        }
        return changeSessionTranslateConfig(ctx, data, changedNum, rcv ? Math.max(seq, 0L) : -1L, data.getTranslateToLan());
    }
}
