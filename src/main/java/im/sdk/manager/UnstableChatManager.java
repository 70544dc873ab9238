/*
 * Runs one self-destructing ("unstable") chat session at a time between the local user and a
 * contact. It starts or resumes the session, reacts to control messages from the peer, and keeps
 * the session's messages only in memory until they burn. A session is named by a chat id whose
 * part before "@" is a hash of the two user names. setmActiveUnstableChatID with an id starts an
 * idle checker; with null it resets the session fields and tells every checker thread to stop.
 * Invites enter through handleUnstablePushMessage, which only stores a pending Observable, so
 * checkUnstablePush must run afterwards to act on them. An accept message starts a five-second
 * heartbeat thread. startmCheckTime starts a per-second thread that burns each stored message once
 * timer_set seconds have passed since it was saved.
 */
package im.sdk.manager;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import app.im.AppConstants;
import ak.im.module.ChatMessage;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import im.utils.Log;
import im.utils.Ringer;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.event.BurnMessageEvent;
import app.event.ToastEvent;

import app.callback.UnStableChatCtrlMsgHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.Jid;

import ble.aidl.ICoreService;
import rx.RxObserver;

public class UnstableChatManager {
    private static final String TAG = "UnStableManager";
    /**
     * Session messages keyed by unique id. The field is static, public and stays null until
     * getMessageMap first creates it as a ConcurrentHashMap, so code here reads it only through
     * that getter.
     */
    public static Map<String, ChatMessage> messageMap = null;
    /**
     * Counter for local message ids. It starts at 0, is not synchronized, and
     * deleteAllUnstableMessage sets it back to 0, so ids are unique only between two clears of the
     * store.
     */
    private long idCounter = 0;
    /**
     * Local time in milliseconds at which each message was saved, keyed by the same unique id as
     * messageMap. MsgExpiryChecker measures the burn delay from this value.
     */
    public static Map<String, Long> recvTimes = null;
    /**
     * An invite waiting to be delivered. handleUnstablePushMessage sets it, and checkUnstablePush
     * subscribes to it and then nulls it.
     */
    private Observable pendingPush;
    /**
     * Full active chat id, of the form base + "@" + suffix, or null when no session exists.
     */
    private String currChatID = null;
    private String currChatJID = null;
    /**
     * Time of the last activity in the session. A value of 0 makes OutTimeChecker count idle
     * minutes instead of measuring a gap. setmLastActiveMsgTime ignores new values while no chat
     * id is set.
     */
    private long lastActiveMsgTime = 0;
    /**
     * When the invite was sent or received. isInviteResponseOutTime compares it with recvRingTime
     * to judge whether the peer rang back within 30 seconds.
     */
    private long inviteTime = 0;
    private long recvRingTime = 0;

    /**
     * Checker threads. Each one is created only while its field is null, and
     * setmActiveUnstableChatID(null) tells it to stop and drops the reference.
     */
    private OutTimeChecker chker = null;
    private HeartChecker heartChker = null;
    private MsgExpiryChecker expiryChker = null;
    /**
     * True once the peer accepted. createUnstableChat uses it to choose between the call screen
     * and the chat screen for an existing session.
     */
    private boolean accepted = false;
    /**
     * setmRecvSetTime and setmSendSetTime also copy their value into currSetTime, so currSetTime
     * holds whichever of the two was set last.
     */
    private String recvSetTime = null;
    private String sendSetTime = null;
    private String currSetTime = null;
    /**
     * Config times. HeartChecker sets both to its start time, and getUnStableChatCtrlMessage
     * refreshes the send one whenever it builds a config message.
     */
    private String lastRecvConfigTime = null;
    private String lastSendConfigTime = null;

    /**
     * Switch read by MsgExpiryChecker: false makes it scan and burn, true makes it idle. The
     * timeout and heartbeat checkers set it to true when they end a session.
     */
    private Boolean isOver = false;
    /**
     * Burn delay in seconds used by MsgExpiryChecker. startmCheckTime sets it back to 15, and
     * current_select back to 4, whenever it creates a new checker.
     */
    private int timer_set = 15;
    private int current_select = 4;

    public int getCurrent_select() {
        return current_select;
    }

    public void setCurrent_select(int current_select) {
        this.current_select = current_select;
    }

    public int getTimer_set() {
        return timer_set;
    }

    public void setTimer_set(int timer_set) {
        this.timer_set = timer_set;
    }

    /**
     * Holder idiom: the JVM creates instance the first time getIntance touches this class, and
     * class initialization guarantees it runs once.
     */
    private static abstract class InstanceHolder {
        private static UnstableChatManager instance = new UnstableChatManager();
    }

    public static synchronized UnstableChatManager getIntance() {
        return InstanceHolder.instance;
    }

    /**
     * Created together with the singleton, so AppContextHolder must already hold a context by the
     * first getIntance call.
     */
    private Ringer ringer = new Ringer(AppContextHolder.get());
    //保存文件消息的状态
    private Map<String, String> fileMsgStatusMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Recreates the map if it is null before storing. A second status for the same id replaces the
     * first.
     */
    public void updateFileMsgStatus(String msgId, String status) {
        if (fileMsgStatusMap == null) {
            fileMsgStatusMap = Collections.synchronizedMap(new HashMap<>());
        }
        fileMsgStatusMap.put(msgId, status);
    }

    /**
     * Returns null both for an unknown id and when no status has been stored yet.
     */
    public String getFileMsgStatus(String msgId) {
        if (fileMsgStatusMap == null || fileMsgStatusMap.isEmpty()) return null;
        return fileMsgStatusMap.get(msgId);
    }

    /**
     * Called by MsgExpiryChecker when a message burns, so its file status is dropped along with
     * it.
     */
    private void removeFileMsgStatus(String msgUID) {
        if (fileMsgStatusMap == null || fileMsgStatusMap.isEmpty()) return;
        fileMsgStatusMap.remove(msgUID);
    }


    /**
     * Hands the ringer both ringURI and the system default ringtone URI as a string. Does nothing
     * when there is no ringer.
     */
    public synchronized void startRing(String ringURI) {
        if (ringer != null) {
            ringer.ring(ringURI, Settings.System.DEFAULT_RINGTONE_URI.toString());
        }
    }

    public synchronized void stopRing() {
        if (ringer != null) {
            ringer.stopRing();
        }
    }

    public synchronized boolean isAccepted() {
        return accepted;
    }

    public synchronized void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    private synchronized long getInviteTime() {
        return inviteTime;
    }

    public synchronized void setmInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }


    public synchronized long getRecvRingTime() {
        return recvRingTime;
    }

    public synchronized void setRecvRingTime(long recvRingTime) {
        this.recvRingTime = recvRingTime;
    }

    /**
     * Judges whether the peer's ring came too late for the given chat. An empty id counts as timed
     * out, an id other than the active one returns false, and a missing ring (recvRingTime 0)
     * counts as timed out. Otherwise the ring must trail the invite by more than 30000 ms. Invite
     * at 1,000,000 and ring at 1,031,000 gives 31,000, which is out of time; a ring at 1,020,000
     * is not.
     */
    public synchronized boolean isInviteResponseOutTime(String chatId) {
        if (StringUtils.empty(chatId)) {
            return true;
        }
        if (!chatId.equals(getmActiveUnstableChatID())) {
            Log.i(TAG, "isInviteResponseOutTime check id:" + chatId + " now id :" + getmActiveUnstableChatID() + " ;not noe id so return false;");
            return false;
        }
        if (getRecvRingTime() == 0) {
            return true;
        }
        if (chatId.equals(getmActiveUnstableChatID())) {
            return getRecvRingTime() - getInviteTime() > 30000;
        }
        return true;
    }


    /**
     * Opens or resumes a session with chatter. An active session with another JID only shows a
     * one-session toast, and one with the same JID reopens the chat screen. With no session, the
     * peer must be a contact, the connection effective and the peer support the new session type.
     * Then an unmatched name pair gets a new id and an invite through coreService. A matching but
     * unaccepted session opens the call screen, and an accepted one opens the chat screen. A null
     * coreService makes the call do nothing.
     */
    @SuppressWarnings("unchecked")
    public void createUnstableChat(User chatter, Activity activity, ICoreService coreService) {
        String aimJID = chatter.getJID();
        String existJID = UnstableChatManager.getIntance().getmActiveUnstableChatJID();
        Log.i(TAG, "security session ,with:" + aimJID + ",cur owner:" + existJID);
        //拥有者不是自己
        if (existJID != null && !existJID.equals(aimJID)) {
            //提示已经有安全对话了
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(activity, StringResourceIds.only_one_security_session)));
            return;
        }
        //拥有者是自己
        if (existJID != null && existJID.equals(aimJID)) {
            // Same peer as the running session: only the chat screen is reopened, with the owner
            // JID from getUnstableChatOwner as the session key.
            Intent intent = new Intent(activity, NewUnStableChatActivity.class);
            intent.putExtra("message.prop.chattype", "unstable");
            intent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), aimJID));
            intent.putExtra("aim_user", aimJID);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return;
        }
        //当前是否是好友关系
        boolean isContacter = UserManager.getInstance().contactersContainsKey(aimJID);
        if (isContacter && ConnectionManager.getInstance().isEffective()) {
            //判断是否支持新密聊
            boolean isSupportNewUnsstableChat = chatter.isSupportNewUnStableChat();
            //不支持新密聊，提示
            if (!isSupportNewUnsstableChat) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(activity, StringResourceIds.does_not_support_security_session)));
                return;
            }
            //支持新密聊，建立密聊邀请
            if (isSupportNewUnsstableChat) {
                if (coreService != null) {
                    String selfName = AppConfigManager.getInstance().getUsername();
                    String aimName = chatter.getName();
                    // When StringUtils.isContainsSplicer reports a match, only the part before the
                    // first "#" takes part in the hash, so the id is built from the bare name.
                    if (StringUtils.isContainsSplicer(aimName)) {
                        aimName = aimName.split("#")[0];
                    }
                    //没有密聊
                    if (!UnstableChatManager.getIntance().hasActiveUnstableChat(selfName, aimName)) {
                        //密聊id
                        String unstablechat_id = Integer.toString((selfName + aimName).hashCode());
                        //发送唤醒对方密聊
                        Log.i(TAG, "make_unstablechat_call id:" + unstablechat_id + "***" + selfName + aimName);
                        // The base id is the decimal hashCode of selfName + aimName, and
                        // setmActiveUnstableChatID extends it with "@" and a suffix. The id must
                        // be set before make_unstablechat_call reads it back, because the invite
                        // carries the full id, and the peer stores it unchanged since it already
                        // contains "@".
                        UnstableChatManager.getIntance().setmActiveUnstableChatID(unstablechat_id);
                        UnstableChatManager.getIntance().setmActiveUnstableChatJID(chatter.getJID());
                        UnstableChatManager.getIntance().setmInviteTime(System.currentTimeMillis());
                        try {
                            Log.i(TAG, "make_unstablechat_call");
                            coreService.make_unstablechat_call(UserManager.getInstance().getUserMe().getJID(), chatter.getJID(), UnstableChatManager.getIntance().getmActiveUnstableChatID());
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                            // Passing null also undoes the JID and invite time set just above, and
                            // tells the OutTimeChecker started by the set to stop.
                            UnstableChatManager.getIntance().setmActiveUnstableChatID(null);
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(activity, StringResourceIds.net_con_unstable)));
                        }
                    }

                    //若有密聊且尚未接通，跳转到密聊呼叫界面
                    else if (UnstableChatManager.getIntance().hasActiveUnstableChat(UserManager.getInstance().getUserMe().getName(), StringUtils.getUserNameByJid(chatter.getJID()))
                            && !UnstableChatManager.getIntance().isAccepted()) {
                        // A session for this pair exists but the peer has not accepted yet, so the
                        // outgoing call screen is shown again.
                        Intent intent = new Intent();
                        intent.setClass(activity, UnStableInCallScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, NewUnStableChatActivity.class);
                        intent.putExtra("message.prop.chattype", "unstable");
                        intent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), aimJID));
                        intent.putExtra("aim_user", aimJID);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        Log.i(TAG, "startActivity unstablechat " + " owner:" + UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), aimJID));
                    }
                }
            } else {
                Log.i(TAG, "isSupportUnStableChat is false");
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(activity, StringResourceIds.un_support_unstable)));
            }
        } else if (!ConnectionManager.getInstance().isEffective()) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(activity, StringResourceIds.net_con_unstable)));
        }
    }


    private void removeMessage(String id) {
        Map<String, ChatMessage> smsgInfo = getMessageMap();
        smsgInfo.remove(id);
    }

    /**
     * Drops the receive time as well as the message, so MsgExpiryChecker no longer finds the key
     * in either map.
     */
    private void removeMessageAndTime(String id) {
        getRecvTimes().remove(id);
        removeMessage(id);
    }

    /**
     * Post-increment: the first id after construction or a clear is 0, the next 1, and so on.
     */
    private long nextId() {
        long cur = idCounter;
        idCounter += 1;
        return cur;
    }

    /**
     * The lazy creation is not synchronized. The ConcurrentHashMap lets MsgExpiryChecker iterate
     * while other threads add or remove entries without a ConcurrentModificationException.
     */
    private Map<String, ChatMessage> getMessageMap() {
        if (UnstableChatManager.messageMap == null) {
            UnstableChatManager.messageMap = new ConcurrentHashMap<String, ChatMessage>();
        }
        return UnstableChatManager.messageMap;
    }

    public synchronized boolean hasActiveUnstableChat(String name, String aim_jid_name) {
        String selfname = name;
        if (name.contains("@"))
            selfname = name.split("@")[0];
        String aimname = aim_jid_name;
        if (aim_jid_name.contains("@"))
            aimname = aim_jid_name.split("@")[0];
        if (getmActiveUnstableChatID() != null && (getmActiveUnstableChatID_owner().equals(Integer.toString((selfname + aimname).hashCode()))
                || getmActiveUnstableChatID_owner().equals(Integer.toString((aimname + selfname).hashCode()))))
            return true;
        else
            return false;
    }

    /**
     * Returns the JID of the side that started the session. If the owner equals the hash of self +
     * aim, the local user started it, and its name with the server's XMPP domain is returned. If
     * it equals the hash of aim + self, the peer started it, and the peer's JID is returned: the
     * given full JID, the contact's JID looked up by name, or the name with the domain. Returns
     * null when no session exists or neither order matches.
     */
    public synchronized String getUnstableChatOwner(String selfName, String aimJID) {
        Log.i(TAG, "jdoe is " + aimJID + "**" + getmActiveUnstableChatID_owner());
        String aimName = "";
        String aimFullJID = "";
        String selfMyName = "";
        if (selfName.contains("@")) selfMyName = selfName.split("@")[0];
        else selfMyName = selfName;
        if (aimJID.contains("@")) {
            aimName = aimJID.split("@")[0];
            aimFullJID = aimJID;
        } else aimName = aimJID;
        if (getmActiveUnstableChatID() == null) return null;
        Log.i(TAG, "jdoe is" + selfMyName + aimName + "***" + Integer.toString((selfMyName + aimName).hashCode()));
        Log.i(TAG, "jdoe is" + aimName + selfMyName + "***" + Integer.toString((aimName + selfMyName).hashCode()));
        if (getmActiveUnstableChatID_owner().equals(Integer.toString((selfMyName + aimName).hashCode()))) {
            return selfMyName + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
        }
        if (getmActiveUnstableChatID_owner().equals(Integer.toString((aimName + selfMyName).hashCode()))) {
            if (!TextUtils.isEmpty(aimFullJID)) {
                return aimFullJID;
            } else {
                User aim_user = UserManager.getInstance().getUserInfoByName(aimName);
                if (aim_user != null) {
                    return aim_user.getJID();
                }
                return aimName + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
            }
        }
        return null;
    }

    public synchronized String getmActiveUnstableChatID() {
        return currChatID;
    }

    /**
     * A bare base id gets "@" + its own hashCode + the current date long appended, so later
     * sessions between the same pair get different full ids but the same owner part. An id that
     * already contains "@", as received from a peer, is stored unchanged. The OutTimeChecker is
     * started only if none is running.
     */
    public synchronized void setmActiveUnstableChatID(String currChatID) {
        Log.i(TAG, "jdoe is " + currChatID);
        if (currChatID != null) {
            if (!currChatID.contains("@"))
                this.currChatID = currChatID + "@" + Integer.toString(currChatID.hashCode()) + String.valueOf(TimeUtils.getCurDateLong());
            else
                this.currChatID = currChatID;
            if (chker == null) {
                chker = new OutTimeChecker();
                chker.start();
            }
            Log.i(TAG, "set id :" + this.currChatID);
        } else {
            // Clearing tears the session down: times, JID, accepted flag and current set time go
            // back to their defaults, and each checker is told to stop and then dropped. The
            // message store is not touched here, so handleCtrlMessage calls
            // deleteAllUnstableMessage first.
            this.currChatID = null;
            setmInviteTime(0);
            setRecvRingTime(0);
            setmActiveUnstableChatJID(null);
            this.lastActiveMsgTime = 0;
            setAccepted(false);
            setmCurrSetTime(null);
            if (chker != null) {
                chker.setRun(false);
                chker = null;
            }
            if (heartChker != null) {
                heartChker.setRun(false);
                heartChker = null;
            }
            if (expiryChker != null) {
                expiryChker.setRun(false);
                expiryChker = null;
            }
        }
    }


    public synchronized long getmLastActiveMsgTime() {
        return lastActiveMsgTime;
    }

    /**
     * Ignored while no chat id is set, so after teardown the value stays 0 until a new session
     * begins.
     */
    public synchronized void setmLastActiveMsgTime(long lastActiveMsgTime) {
        if (getmActiveUnstableChatID() != null) {
            Log.i(TAG, "setmLastActiveMsgTime :" + lastActiveMsgTime);
            this.lastActiveMsgTime = lastActiveMsgTime;
        }
    }


    public synchronized String getmActiveUnstableChatJID() {
        return currChatJID;
    }

    public synchronized void setmActiveUnstableChatJID(String currChatJID) {
        this.currChatJID = currChatJID;
    }


    public String getmRecvSetTime() {
        return recvSetTime;
    }


    public String getmSendSetTime() {
        return sendSetTime;
    }


    public String getmCurrSetTime() {
        return currSetTime;
    }

    public synchronized void setmCurrSetTime(String mCurrTime) {
        this.currSetTime = mCurrTime;
    }

    public String getmRecvConfigTime() {
        return lastRecvConfigTime;
    }

    public void setmRecvConfigTime(String time) {
        this.lastRecvConfigTime = time;
    }

    public String getmSendConfigTime() {
        return lastSendConfigTime;
    }

    private void setSendConfigTime(String time) {
        this.lastSendConfigTime = time;
    }


    /**
     * Returns null when no message has this unique id.
     */
    public ChatMessage getUnstableMessageByUniqueID(String mUniqueID) {
        return getMessageMap().get(mUniqueID);
    }

    /**
     * Expects the id to be stored, because the looked-up message is dereferenced without a check.
     */
    public String getReadStatusByUniqueID(String mUniqueID) {
        return getMessageMap().get(mUniqueID).getReadStatus();
    }

    /**
     * Changes the stored ChatMessage object in place, so callers holding the same object see the
     * new status.
     */
    public ChatMessage updateReadStatusByUniqueID(String mUniqueID, String readStatus) {
        ChatMessage message = getMessageMap().get(mUniqueID);
        if (message != null) {
            // A "read" or "unread" status can be overwritten by any value. "peer_received" can only
            // move to "peer_read". Every other state stays as it is. The message is returned whether
            // or not it changed, and null is returned if it is absent.
            if ("read".equals(message.getReadStatus()) || "unread".equals(message.getReadStatus()))
                message.setReadStatus(readStatus);
            else if ("peer_received".equals(message.getReadStatus()) && "peer_read".equals(readStatus)) {
                message.setReadStatus(readStatus);
            }
        } else {
            Log.e(TAG, "get message from map is null");
        }
        return message;
    }

    /**
     * Scans every entry for a message whose unique id equals the packet id. It sets the status on
     * the first match and returns that message, or returns null after a full pass with no match.
     */
    public ChatMessage updateSendStatus(String paket_id, String mStatus) {
        Set<Entry<String, ChatMessage>> set = getMessageMap().entrySet();
        for (Iterator<Entry<String, ChatMessage>> it = set.iterator(); it.hasNext(); ) {
            Entry<String, ChatMessage> entry = (Entry<String, ChatMessage>) it.next();
            if (entry.getValue().getUniqueId().equals(paket_id)) {//修改此条消息的状态
                entry.getValue().setStatus(mStatus);
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Copies the entries and sorts them with compareById, so messages come back in the order
     * storeMessage gave them ids, which is save order since the last clear.
     */
    public List<ChatMessage> getUnStableMessageList() {
        List<ChatMessage> pro_list = new ArrayList();
        List<Entry<String, ChatMessage>> l = new ArrayList<Entry<String, ChatMessage>>(getMessageMap().entrySet());
        Collections.sort(l, (o1, o2) -> compareById(o1, o2));
        for (Entry<String, ChatMessage> entry : l) {
            pro_list.add(entry.getValue());
        }
        return pro_list;
    }

    /**
     * Counts messages in both directions whose read status equals the given value exactly.
     */
    public int getUnStableMsgCountByWithAndReadStatus(String read_status) {
        int count = 0;
        Set<Entry<String, ChatMessage>> set = getMessageMap().entrySet();
        Iterator<Entry<String, ChatMessage>> it = set.iterator();
        while (it.hasNext()) {
            Entry<String, ChatMessage> entry = (Entry<String, ChatMessage>) it.next();
            if (entry.getValue().getReadStatus().equals(read_status)) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Attachments are deleted before the map is cleared, because the loop needs the messages to
     * find them. idCounter then restarts at 0 for the next session.
     */
    public void deleteAllUnstableMessage() {
        getRecvTimes().clear();
        Map<String, ChatMessage> msgInfo = getMessageMap();
        if (msgInfo != null) {
            for (Map.Entry<String, ChatMessage> stringChatMessageEntry : msgInfo.entrySet()) {
                ChatMessage p = stringChatMessageEntry.getValue();
                MessageManager.getInstance().deleteChatMessageAttachment(p);
            }
        }
        getMessageMap().clear();
        idCounter = 0;
    }

    /**
     * Counts only received messages still marked "unread"; sent messages never count.
     */
    public int getUnreadCount() {
        int count = 0;
        Set<Entry<String, ChatMessage>> set = getMessageMap().entrySet();
        Iterator<Entry<String, ChatMessage>> it = set.iterator();
        while (it.hasNext()) {
            Entry<String, ChatMessage> entry = (Entry<String, ChatMessage>) it.next();
            if ("recv_message".equals(entry.getValue().getDir()) && "unread".equals(entry.getValue().getReadStatus())) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Replaces a message only if its unique id is already stored. An unknown message is ignored,
     * not inserted.
     */
    public void updateUnStableIMMessage(ChatMessage message) {
        Map<String, ChatMessage> chatMessageMap = getMessageMap();
        ChatMessage oldMsg = chatMessageMap.get(message.getUniqueId());
        if (oldMsg != null) {
            chatMessageMap.put(message.getUniqueId(), message);
        }
    }

    //得到录入后本地存储的message的Id
    private long storeMessage(ChatMessage chatMessage) {
        // The id is stored as a decimal string. A message whose unique id is already stored
        // replaces the earlier entry and receives a fresh id.
        long newId = nextId();
        chatMessage.setId(newId + "");
        getMessageMap().put(chatMessage.getUniqueId(), chatMessage);
        return newId;
    }

    public long saveUnstableMessage(ChatMessage chatMessage) {
        // The save time is recorded first, and this starts the burn countdown that
        // MsgExpiryChecker applies.
        getRecvTimes().put(chatMessage.getUniqueId(), TimeUtils.getCurDateLong());
        return storeMessage(chatMessage);
    }

    /**
     * Also created lazily as a ConcurrentHashMap, like the message map.
     */
    public Map<String, Long> getRecvTimes() {
        if (UnstableChatManager.recvTimes == null) {
            UnstableChatManager.recvTimes = new ConcurrentHashMap<String, Long>();
        }
        return UnstableChatManager.recvTimes;
    }

    /**
     * Has no effect until startmOutHeartCheck has created the heartbeat thread.
     */
    public synchronized void setRecvHeart(boolean recvHeart) {
        if (heartChker != null) heartChker.setRecvHeart(recvHeart);
    }

    public synchronized void setRecvHeartCount(int count) {
        if (heartChker != null) heartChker.setCount(count);
    }

    /**
     * A running checker is kept, so repeated accept messages do not start a second heartbeat
     * thread.
     */
    public synchronized void startmOutHeartCheck() {
        if (heartChker == null) {
            heartChker = new HeartChecker();
            heartChker.start();
        }
    }


    /**
     * Only a call that creates the checker stores the player and resets the timer settings. Later
     * calls keep the first player and the current timer_set.
     */
    public synchronized void startmCheckTime(MediaPlayer player) {
        if (expiryChker == null) {
            expiryChker = new MsgExpiryChecker(player);
            timer_set = 15;
            current_select = 4;
            expiryChker.start();
        }
    }

    public void setmRecvSetTime(String mRecvTime) {
        this.recvSetTime = mRecvTime;
        this.setmCurrSetTime(mRecvTime);
    }

    public void setmSendSetTime(String recvSetTime) {
        this.sendSetTime = recvSetTime;
        this.setmCurrSetTime(recvSetTime);
    }

    /**
     * Orders the string ids numerically by comparing length first, then characters. "9" comes
     * before "10" because its length 1 is less than 2, whereas a plain string comparison would put
     * "10" first.
     */
    private static int compareById(Entry<String, ChatMessage> o1, Entry<String, ChatMessage> o2) {
        String id1 = String.valueOf(o1.getValue().getId());
        String id2 = String.valueOf(o2.getValue().getId());
        if (id1.length() != id2.length()) {
            return id1.length() - id2.length();
        }
        return id1.compareTo(id2);
    }

    /**
     * Returns "" when no session exists, the whole id when it has no "@", and otherwise the part
     * before the first "@", so "123@456" gives "123".
     */
    public synchronized String getmActiveUnstableChatID_owner() {
        Log.i(TAG,"getmActiveUnstableChatID is "+getmActiveUnstableChatID());
        if(TextUtils.isEmpty(getmActiveUnstableChatID())){
            return "";
        }else if(!getmActiveUnstableChatID().contains("@")){
            return getmActiveUnstableChatID();
        }else {
            return getmActiveUnstableChatID().split("@")[0];
        }

    }

    /**
     * 处理从服务器发送的push消息
     */
    public void handleUnstablePushMessage(JSONObject datajson) {
        Log.i(TAG, "check unstable info:" + datajson);
        String aim_jid = datajson.getString("sender");
        String currAid = datajson.getString("sessionid");//chat id
        long currTime = Long.parseLong(datajson.getString("timestamp"));
        long now = TimeUtils.getRightTime();
        long time_diff = Math.abs(now - currTime);
        // Rejects a push whose timestamp differs from the corrected current time by more than
        // 300000 ms in either direction. Now 1,000,000 and a timestamp of 600,000 give 400,000, so
        // the invite is cancelled.
        boolean isInOut = time_diff > 5 * 60 * 1000;
        if (isInOut) {
            Log.w(TAG, "illegal unstable time:" + currTime + ",cur time:" + now);
            //如果密聊时间超时，取消邀请
            Message msg = getUnStableChatCtrlMessage(currAid, aim_jid, UserManager.getInstance().getUserMe().getJID(), "launch_unstablechat_cancle");
            // The cancel reply goes through the sender queue, and no session state is touched.
            UnStableChatCtrlMsgHandler handler = new UnStableChatCtrlMsgHandler(msg);
            MessageManager.addHandlerIntoSender(handler);
            return;
        }
        // Only stores a cold Observable; no state changes until checkUnstablePush subscribes. A
        // newer push replaces one that was never consumed.
        pendingPush = Observable.create(e -> emitInvite(aim_jid, currAid, currTime, e));
    }

    /**
     * A control message of an unstable chat from its peer (the sys types UnStableChatCtrlMsgHandler
     * sends, the chat id as body): an invite takes the push's path; an answer to the active chat
     * goes to the call screen as the call state it means.
     */
    public void handleCtrlMessage(String from, Message message) {
        String type = MessageManager.getStringProperty(message, "message.prop.sys.msgtype");
        String chatId = message.getBody().trim();
        if ("launch_unstablechat_in".equals(type)) {
            JSONObject invite = new JSONObject();
            invite.put("sender", from);
            invite.put("sessionid", chatId);
            // The invite's timestamp is parsed from the message time property, so the five-minute
            // check in handleUnstablePushMessage also applies to this path. checkUnstablePush then
            // delivers the invite at once.
            invite.put("timestamp", "" + TimeUtils.str2Long(MessageManager.getStringProperty(message, "message.prop.time"), "yyyy-MM-dd HH:mm:ss"));
            handleUnstablePushMessage(invite);
            checkUnstablePush();
            return;
        }
        // Every other control type must carry the full active id as its body. Messages for an
        // earlier or another session are dropped here.
        if (!chatId.equals(getmActiveUnstableChatID())) {
            Log.w(TAG, "ctrl " + type + " not for the active chat:" + chatId);
            return;
        }
        String state;
        if ("launch_unstablechat_ring".equals(type)) {
            // The ring time feeds isInviteResponseOutTime.
            setRecvRingTime(System.currentTimeMillis());
            state = "callstate_recvring";
        } else if ("launch_unstablechat_accept".equals(type)) {
            setAccepted(true);
            setmLastActiveMsgTime(System.currentTimeMillis());
            startmOutHeartCheck(); // both sides send heartbeats, as the accepting side starts them
            state = "callstate_recvaccept";
        } else if ("unstablechat_heart".equals(type)) {
            // A heartbeat only sets the flag that HeartChecker clears on its next wake. No
            // broadcast is sent.
            setRecvHeart(true);
            return;
        } else {
            // Refuse, cancel and destroy map to call states that end the session. Any other type
            // returns before the teardown and the broadcast.
            state = "launch_unstablechat_refuse".equals(type) ? "callstate_recvrefuse"
                    : "launch_unstablechat_cancle".equals(type) ? "callstate_recvcancle"
                    : "destroy_unstatblechat_in".equals(type) ? "callstate_destroy" : null;
            if (state == null) {
                return;
            }
            // Teardown order: stop the ring, burn the messages, then clear the session. The
            // broadcast below still carries chatId, which was read before the clear.
            stopRing();
            deleteAllUnstableMessage();
            setmActiveUnstableChatID(null);
        }
        Intent intent = new Intent(AppConstants.unstableChatCallStateAction);
        // The sender is converted with getJidByName before it goes into the call info for the
        // receiver.
        intent.putExtra(UnStableChatStatusReceiver.callStateInfoKey, new UnStableCallInfo(StringUtils.getJidByName(from), state, chatId));
        AppContextHolder.get().sendBroadcast(intent);
    }

    /**
     * 发送push消息，弹出接受取消界面
     */
    public void checkUnstablePush() {
        if (pendingPush != null) {
            // The subscription runs on the io scheduler, so onNext runs off the calling thread.
            // pendingPush is nulled right after subscribing, so one invite is delivered once.
            pendingPush.subscribeOn(Schedulers.io()).subscribe(new RxObserver() {
                @Override
                public void onNext(Object o) {
                    // The observer's Object callback casts to InviteInfo and forwards to the typed
                    // overload below.
                    onNext((InviteInfo) o);
                }

                public void onNext(InviteInfo info) {
                    // The invite's id already contains "@", so it is stored unchanged and matches
                    // the body of the peer's later control messages.
                    UnstableChatManager.getIntance().setmActiveUnstableChatID(info.chatId);
                    UnstableChatManager.getIntance().setmActiveUnstableChatJID(info.jid);
                    UnstableChatManager.getIntance().setmInviteTime(System.currentTimeMillis());
                    Intent intent = new Intent(AppConstants.unstableChatCallStateAction);
                    UnStableCallInfo uscinfo = new UnStableCallInfo(info.jid, "callstate_recvinvite", info.chatId);
                    intent.putExtra(UnStableChatStatusReceiver.callStateInfoKey, uscinfo);
                    AppContextHolder.get().sendBroadcast(intent);
                    // With a lock mode below 3, the lock screen is forced up before the ring
                    // acknowledgement is sent.
                    if (AppConfigManager.getInstance().getLockMode() < 3) {
                        AKApplication.forceShowLock();
                    }
                    //发送自己收到密聊呼入消息
                    Message msg = getUnStableChatCtrlMessage(info.chatId, info.jid, UserManager.getInstance().getUserMe().getJID(), "launch_unstablechat_ring");
                    // The ring acknowledgement is queued with addHandlerIntoRecver, unlike the
                    // cancel reply, which goes through the sender queue.
                    UnStableChatCtrlMsgHandler handler = new UnStableChatCtrlMsgHandler(msg);
                    MessageManager.addHandlerIntoRecver(handler);
                }
            });
            pendingPush = null;
        }
    }

    /**
     * 发出邀请信息
     **/
    private static void emitInvite(String jid, String id, long time, ObservableEmitter e) {
        // Emits exactly one InviteInfo and completes. The sender is normalised to a JID first.
        InviteInfo info = new InviteInfo();
        info.jid = StringUtils.getJidByName(jid);
        info.chatId = id;
        info.time = time;
        e.onNext(info);
        e.onComplete();
    }

    static public final class InviteInfo {

        public String jid;
        public String chatId;
        public long time;
    }

    /**
     * Idle-timeout thread started with each new session id. Every minute it checks the time since
     * the last activity and, after too long a gap, burns the messages, warns the user and sends a
     * destroy message to the peer. It keeps looping until setRun(false).
     */
    class OutTimeChecker extends Thread {
        private volatile boolean isRun = true;
        private int outTimeCount = 0;

        public boolean isRun() {
            return isRun;
        }

        public void run() {
            super.run();
            try {
                while (isRun()) {
                    Log.i(TAG, "check out time running");
                    // The thread sleeps before it checks, so the first check comes one minute
                    // after start.
                    Thread.sleep(1000 * 60);
                    long lastTime = getmLastActiveMsgTime();
                    //已经有对话了，检测超时
                    if (lastTime != 0 && isRun()) {
                        Log.i(TAG, "last msgtime def :" + (System.currentTimeMillis() - getmLastActiveMsgTime()));
                        //密聊已经过期，销毁
                        if (System.currentTimeMillis() - getmLastActiveMsgTime() >= 4 * 60 * 1000) {
                            Log.i(TAG, "unstable msg out time");
                            // Reached when the gap is at least 240000 ms. Last activity at 100,000
                            // and a wake at 340,000 give 240,000, so the session expires on that
                            // wake.
                            UnstableChatManager.getIntance().setIsOver(true);
                            UnstableChatManager.getIntance().deleteAllUnstableMessage();
                            // The timeout toast is shown only when the peer is found among the
                            // contacts.
                            User aim = UserManager.getInstance().getUserIncontacters(getmActiveUnstableChatJID());
                            if (aim != null) {
                                Log.i(TAG, "show offline toast");
                                Context context = AppContextHolder.get();
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.with) + aim.getDisplayName() + ResourceUtils.getString(context, StringResourceIds.the) + ResourceUtils.getString(context, StringResourceIds.unstablechatcall_state_unstablechatcalling1) + ResourceUtils.getString(context, StringResourceIds.has_outtime)));
                            }
                            //自动结束密聊
                            String aim_jid = getmActiveUnstableChatJID();
                            // The destroy message is executed directly on this thread, not queued.
                            // Its body is the full chat id that the peer compares with its own
                            // active id.
                            Jid aimJid = UserManager.getJid(aim_jid);
                            org.jivesoftware.smack.packet.Message msg = new Message(aimJid);
                            msg.setBody(getmActiveUnstableChatID());
                            msg.setFrom(UserManager.getJid(UserManager.getInstance().getUserMe().getJID()));
                            MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
                            MessageManager.addProperty(msg, "message.prop.sys.msgtype", "destroy_unstatblechat_in");
                            MessageManager.addProperty(msg, "message.prop.time", TimeUtils.getFullDate(TimeUtils.getCurDateLong()));
                            UnStableChatCtrlMsgHandler handler = new UnStableChatCtrlMsgHandler(msg);
                            handler.execute();
                        } else {
                            Log.i(TAG, "unstable msg not out time");
                        }
                    } else if (getmLastActiveMsgTime() == 0 && isRun()) {
                        // With no activity yet, idle wakes are counted. outTimeCount above 4 means
                        // the fifth wake, about five minutes after the thread started.
                        outTimeCount++;
                        //连续多次检测都没有消息往来，那么自动结束密聊
                        if (outTimeCount > 4) {
                            User aim = UserManager.getInstance().getUserIncontacters(getmActiveUnstableChatJID());
                            if (aim != null) {
                                Log.i(TAG, "show offline toast");
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.with)
                                        + aim.getDisplayName()
                                        + StringUtils.getStrByResId(StringResourceIds.the) + StringUtils.getStrByResId(StringResourceIds.unstablechatcall_state_unstablechatcalling1) + StringUtils.getStrByResId(StringResourceIds.has_outtime)));
                            }
                            //自动结束密聊
                            String aim_jid = getmActiveUnstableChatJID();
                            Jid aimJid = UserManager.getJid(aim_jid);
                            org.jivesoftware.smack.packet.Message msg = new Message(aimJid);
                            msg.setBody(getmActiveUnstableChatID());
                            msg.setFrom(UserManager.getJid(UserManager.getInstance().getUserMe().getJID()));
                            MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
                            MessageManager.addProperty(msg, "message.prop.sys.msgtype", "destroy_unstatblechat_in");
                            MessageManager.addProperty(msg, "message.prop.time", TimeUtils.getFullDate(TimeUtils.getCurDateLong()));
                            UnStableChatCtrlMsgHandler handler = new UnStableChatCtrlMsgHandler(msg);
                            handler.execute();
                        }
                    } else {
                        Log.i(TAG, "not run or no msg");
                    }
                }
            } catch (Exception e) {
                // Any exception, including an InterruptedException from sleep, ends the thread
                // after its stack trace is printed.
                e.printStackTrace();
            }
        }//end func run

        public void setRun(boolean run) {
            this.isRun = run;
        }
    }

    /**
     * Heartbeat thread for an accepted session. Every five seconds it checks whether a heartbeat
     * arrived since the last wake and then sends its own. After five silent wakes in a row it ends
     * the session and stops.
     */
    class HeartChecker extends Thread {
        private volatile boolean isRun = true;
        private volatile boolean recvHeart = false;
        private volatile int count = 0;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isRecvHeart() {
            return recvHeart;
        }

        public void setRecvHeart(boolean recvHeart) {
            this.recvHeart = recvHeart;
        }

        public boolean isRun() {
            return isRun;
        }

        public void run() {
            super.run();
            try {
                // Both config times start at the thread's start time, taken from the corrected
                // clock.
                String time = TimeUtils.getFullDate(TimeUtils.getRightTime());
                UnstableChatManager.getIntance().setSendConfigTime(time);
                UnstableChatManager.getIntance().setmRecvConfigTime(time);
                while (isRun()) {
                    Log.i(TAG, "check heart running");
                    Thread.sleep(1000 * 5);

                    Log.i(TAG, "heart msg : " + isRecvHeart());
                    // The received flag is cleared after each check, so the count climbs on every
                    // wake with no new heartbeat. setRecvHeartCount can also reset the count from outside.
                    if (isRecvHeart()) {
                        setCount(0);
                        setRecvHeart(false);
                    } else {
                        setCount(getCount() + 1);
                    }
                    Log.d(TAG, "count :" + getCount());
                    // Five wakes without a heartbeat, about 25 seconds, end the session. A
                    // heartbeat arriving before the fifth wake resets the count to 0.
                    if (getCount() >= 5 && isRun()) {
                        Log.i(TAG, "do not recv heart msg show offline toast");
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.unstablechatcall_state_unstablechatcalling1) + StringUtils.getStrByResId(StringResourceIds.has_offline)));
                        UnstableChatManager.getIntance().setIsOver(true);
                        UnstableChatManager.getIntance().deleteAllUnstableMessage();
                        //自动结束密聊
                        String aim_jid = getmActiveUnstableChatJID();
                        Jid aimJid = UserManager.getJid(aim_jid);
                        org.jivesoftware.smack.packet.Message msg = new Message(aimJid);
                        msg.setBody(getmActiveUnstableChatID());
                        msg.setFrom(UserManager.getJid(UserManager.getInstance().getUserMe().getJID()));
                        MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
                        MessageManager.addProperty(msg, "message.prop.sys.msgtype", "destroy_unstatblechat_in");
                        MessageManager.addProperty(msg, "message.prop.time", TimeUtils.getFullDate(TimeUtils.getCurDateLong()));
                        UnStableChatCtrlMsgHandler handler = new UnStableChatCtrlMsgHandler(msg);
                        handler.execute();
                        // The loop ends here after the destroy message is sent, even though isRun
                        // is still true.
                        break;
                    }
                    // A heartbeat goes out after the check on every wake while the thread is still
                    // running.
                    if (isRun()) {
                        Log.i(TAG, "send heart msg");
                        //发送心跳包
                        String aim_jid = getmActiveUnstableChatJID();
                        Jid aimJid = UserManager.getJid(aim_jid);
                        org.jivesoftware.smack.packet.Message msg = new Message(aimJid);
                        msg.setBody(getmActiveUnstableChatID());
                        msg.setFrom(UserManager.getJid(UserManager.getInstance().getUserMe().getJID()));
                        MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
                        MessageManager.addProperty(msg, "message.prop.sys.msgtype", "unstablechat_heart");
                        MessageManager.addProperty(msg, "message.prop.time", TimeUtils.getFullDate(TimeUtils.getCurDateLong()));
                        UnStableChatCtrlMsgHandler handler = new UnStableChatCtrlMsgHandler(msg);
                        handler.execute();
                    } else {
                        Log.i(TAG, "check heart stop");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }//end func run()

        public void setRun(boolean run) {
            this.isRun = run;
        }
    }

    public Boolean getIsOver() {
        return isOver;
    }

    public void setIsOver(Boolean isOver) {
        this.isOver = isOver;
    }

    /**
     * Burn thread started by startmCheckTime. It holds the MediaPlayer so it can spare audio and
     * video that is still playing, and it runs until setRun(false).
     */
    class MsgExpiryChecker extends Thread {
        protected MediaPlayer player;
        private volatile boolean isRun = true;

        public MsgExpiryChecker(MediaPlayer player) {
            this.player = player;
            // Clearing isOver in the constructor means a newly created checker starts in its
            // burning phase.
            UnstableChatManager.getIntance().setIsOver(false);
        }

        public boolean isRun() {
            return isRun;
        }

        /**
         * The thread alternates between two phases. While isOver is true it idles. While isOver is
         * false it scans every second and burns expired messages. setRun(false) is checked by
         * both phases, so it takes effect whatever isOver is.
         */
        public void run() {
            while (isRun) {
                while (isRun && UnstableChatManager.getIntance().getIsOver() == true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (isRun && UnstableChatManager.getIntance().getIsOver() == false) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    // Iterates the live ConcurrentHashMap, which tolerates messages being added or
                    // burned during the pass.
                    Map<String, ChatMessage> msgInfo = getMessageMap();
                    for (Iterator<String> it = msgInfo.keySet().iterator(); it.hasNext(); ) {
                        String key = it.next();
                        Long time = getRecvTimes().get(key);
                        Long currTime = TimeUtils.getCurDateLong();
                        Log.i(TAG, "msg's age(generated in local) time :" + time);
                        Log.i(TAG, "current system time :" + currTime);

                        // A message with no recorded save time is measured from now, so it does
                        // not burn on this pass.
                        if (time == null) {
                            time = TimeUtils.getCurDateLong();
                        }
                        // With timer_set 15, a message saved at 100,000 ms burns once the current
                        // time reaches 115,000, because 100,000 + 15,000 <= 115,000.
                        boolean needCheckTime = time + (timer_set * 1000) <= currTime;
                        Log.w(TAG, "we need check time diff:" + needCheckTime);
                        if (needCheckTime) {
                            ChatMessage msg = msgInfo.get(key);
                            // The key was removed between the key scan and this lookup, so only
                            // its leftover time entry is dropped.
                            if (msg == null) {
                                Log.w(TAG, "msg is gone from local map so remove it from time map");
                                getRecvTimes().remove(key);
                                continue;
                            }
                            //加密消息未读且安全钥匙不可用时，不删除，重新计时
                            if (msg.getSecurity().contains("encryption") && msg.getDir().equals("recv_message") && !AKeyManager.isSecurity() && "unread".equals(msg.getReadStatus())) {
                                // An unread received encrypted message is kept while
                                // AKeyManager.isSecurity() is false. Its timer is restarted, so it
                                // gets a full timer_set again.
                                UnstableChatManager.getIntance().getRecvTimes().put(key, TimeUtils.getCurDateLong());
                                continue;
                            } else {
                                //判断是否为音频类型消息，如果正在播放，则不删除
                                if (msg.getType().equals("audio") ||
                                        msg.getType().equals("video")) {
                                    // Audio and video messages are kept while the player is
                                    // playing and are checked again one second later.
                                    if (player.isPlaying()) {
                                        //不删除
                                        continue;
                                    }
                                }
                            }

                            // Burn order: the message and its time are removed, then its
                            // attachment and file status are deleted, then a BurnMessageEvent is
                            // posted so the UI can drop it.
                            UnstableChatManager.getIntance().removeMessageAndTime(key);
                            MessageManager.getInstance().deleteChatMessageAttachment(msg);
                            //把此条消息的状态删除
                            removeFileMsgStatus(key);

                            //发送本地消息事件
                            EventBus.getDefault().post(new BurnMessageEvent(msg));
                        }
                    }

                }
            }
        }

        public void setRun(boolean isRun) {
            this.isRun = isRun;
        }
    }

    /**
     * Builds a system control message to aim_jid with the chat id as body and the given type. It
     * returns null when any argument is empty. The time property comes from the corrected clock,
     * and for a config message the same value is recorded as the send config time.
     */
    public Message getUnStableChatCtrlMessage(String currID, String aim_jid, String self_jid, String type) {
        if (StringUtils.empty(currID) || StringUtils.empty(aim_jid) || StringUtils.empty(self_jid) || StringUtils.empty(type))
            return null;
        Jid aimJid = UserManager.getJid(aim_jid);
        Jid fromJid = UserManager.getJid(self_jid);
        org.jivesoftware.smack.packet.Message msg = new Message(aimJid);
        String time = TimeUtils.getFullDate(TimeUtils.getRightTime());
        msg.setBody(currID);
        msg.setFrom(fromJid);
        MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
        MessageManager.addProperty(msg, "message.prop.sys.msgtype", type);
        if ("launch_unstablechat_config".equals(type)) {
            UnstableChatManager.getIntance().setSendConfigTime(time);
        }
        MessageManager.addProperty(msg, "message.prop.time", time);
        return msg;
    }
}
