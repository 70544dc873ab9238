package org.pjsip.pjsua2.app;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.module.ThreeTeeCall;
import ak.im.module.User;
import ak.im.service.VoipFgService;
import app.event.ChatMessageEvent;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.smack.McuActionIQ;
import app.smack.McuInviteListIq;
import app.smack.McuInviteQuery;
import app.smack.VoipEndIQ;
import app.smack.VoipInviteRequestIq;
import app.smack.VoipReadyRequestIQ;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import cn.tee3.avd.Room;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.jivesoftware.smack.packet.Stanza;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.SendInstantMessageParam;

/**
 * Runs the app's calls. One-to-one calls and audio conferences go through the pjsua2 binding: the
 * SIP account is registered with the server, an invitation is first agreed over XMPP, then the SIP
 * call is made or answered. Video conferences run in tee3 rooms. The state of the current call is
 * kept here and every change is posted as an AKSipCallEvent (or ThreeTeeCallStatusChanged) for the
 * call screens. It also keeps the call timer, the ringtone and the floating call window.
 */
public class VoIpManager {
    public static final String TAG = "VoIpManager";

    /** pjsua2's state text of a connected call. */
    public static final String STATE_CONFIRMED = "CONFIRMED";

    /** pjsip_inv_state values. */
    private static final int INV_STATE_CONFIRMED = 5;
    private static final int INV_STATE_DISCONNECTED = 6;

    /** SIP status codes used here. */
    private static final int SC_OK = 200;
    private static final int SC_BUSY_HERE = 486;

    /** Content type of the control messages exchanged inside a conference call. */
    private static final String CTRL_CONTENT_TYPE = "application/json";

    /** The pjsua2 library; null until init has run. */
    public static Endpoint ep;

    /** Receives the callbacks of the pjsua2 accounts and calls. */
    public static SipObserver observer;

    /** Set while the user is logging out: registrations are then dropped, not renewed. */
    private static volatile boolean isWantLogout;

    private static volatile VoIpManager instance;

    /**
     * Callbacks of the pjsua2 side, called from SipAccount and SipCall.
     */
    public interface SipObserver {
        void notifyRegState(int code, String reason, int expiration);

        void notifyIncomingCall(SipCall call);

        void notifyCallState(SipCall call);

        void notifyInstantMessage(OnInstantMessageParam prm);
    }

    /**
     * Told when a room for the current video call has been set up (join true) or could not be
     * (join false), with the room id.
     */
    public interface RoomScheduledListener {
        void onRoomScheduled(boolean join, String roomId);
    }

    /**
     * A call announced by push or session query whose SIP INVITE has not arrived yet.
     */
    public static class WaitingCallerPartInfo {
        /** Voip session id, or conference call id. */
        public String id;
        public String caller;
        public boolean isVideo;
        public boolean isConference;
        public String subject;
    }

    Context mContext;
    boolean isRegisterSuccess;
    /** Jid of the user whose secret (unstable) chat screen is open, or empty. */
    public String aChatJid = "";
    /** Which call was accepted last and when (uptime millis). */
    public Pair<String, Long> acceptInfo;

    private SipAccount mAccount;
    private SipAccount mMcuAccount;
    private SipCall mCurrentCall;
    private ThreeTeeCall mThreeTeeCall;
    private WaitingCallerPartInfo mWaitingCall;
    private RoomScheduledListener joinResultListener;
    private WeakReference<?> threeTeeScreenRef;
    private boolean defaultLoudspeaker;

    private Ringtone ringtone;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<TextView> timerTxtRef;
    private long timerStartUptime;
    private boolean timerRunning;
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (!timerRunning) {
                return;
            }
            long seconds = (SystemClock.uptimeMillis() - timerStartUptime) / 1000;
            if (mThreeTeeCall != null) {
                mThreeTeeCall.setConnectedTime(seconds);
            }
            String text = formatDuration(seconds);
            TextView tv = timerTxtRef == null ? null : timerTxtRef.get();
            if (tv != null) {
                tv.setText(text);
            }
            if (mFloatLayout instanceof TextView) {
                ((TextView) mFloatLayout).setText(text);
            }
            mainHandler.postDelayed(this, 1000);
        }
    };

    private View mFloatLayout;

    private VoIpManager() {
    }

    public static VoIpManager getInstance() {
        if (instance == null) {
            synchronized (VoIpManager.class) {
                if (instance == null) {
                    instance = new VoIpManager();
                    observer = instance.new Observer();
                }
            }
        }
        return instance;
    }

    /**
     * Marks that the user is logging out (true) or stays (false). While set, the SIP registration
     * is dropped and not renewed.
     */
    public static void setIsWantLogout(boolean wantLogout) {
        isWantLogout = wantLogout;
        VoIpManager manager = instance;
        if (wantLogout && manager != null && manager.mAccount != null) {
            SipAccountRegistrationHelper.performForManager(manager, false);
        }
    }

    // ------------------------------------------------------------------ set-up

    /**
     * Starts the library once and creates the SIP account of the signed-in user (and the one used
     * for conferences on the MCU), then registers it. Later calls only register again when the
     * registration is not active.
     */
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            if (ep == null) {
                Endpoint endpoint = new Endpoint();
                endpoint.libCreate();
                endpoint.libStart();
                ep = endpoint;
            }
            makeSureCurrentThreadIsRegisteredInPjSip();
            String username = AppConfigManager.getInstance().getUsername();
            String domain = AppConfigManager.getInstance().getServer().getXmppDomain();
            if (mAccount == null) {
                mAccount = createAccount(username, domain);
            }
            if (mMcuAccount == null) {
                mMcuAccount = createAccount(username, domain);
            }
        } catch (Exception e) {
            Log.w(TAG, "init pjsip failed: " + e.getMessage());
            return;
        }
        if (!isWantLogout && !isRegisterSuccess) {
            SipAccountRegistrationHelper.performForManager(this, true);
        }
    }

    private SipAccount createAccount(String username, String domain) throws Exception {
        AccountConfig cfg = new AccountConfig();
        cfg.setIdUri("sip:" + username + "@" + domain);
        cfg.getRegConfig().setRegistrarUri("sip:" + domain);
        // Registration is started by the registration helper, which keeps isRegisterSuccess.
        cfg.getRegConfig().setRegisterOnAdd(false);
        SipAccount account = new SipAccount(cfg);
        account.create(cfg);
        return account;
    }

    /**
     * pjsua2 may only be called from threads the library knows: registers the calling thread when
     * it is not yet.
     */
    public void makeSureCurrentThreadIsRegisteredInPjSip() {
        Endpoint endpoint = ep;
        if (endpoint == null || endpoint.libIsThreadRegistered()) {
            return;
        }
        try {
            endpoint.libRegisterThread(Thread.currentThread().getName());
        } catch (Exception e) {
            Log.w(TAG, "register thread failed: " + e.getMessage());
        }
    }

    public SipAccount getmAccount() {
        return mAccount;
    }

    public SipAccount getmMcuAccount() {
        return mMcuAccount;
    }

    /** Conferences with video need the MCU, reachable once the SIP account is registered. */
    public boolean isSupportVideoMcu() {
        return mMcuAccount != null && isRegisterSuccess;
    }

    /** Video conferences need the local video engine, which exists once the library started. */
    public boolean isThreeTeeVideoServer() {
        return ep != null;
    }

    // ------------------------------------------------------------------ current calls

    public SipCall getmCurrentCall() {
        return mCurrentCall;
    }

    public void setCurrentCall(SipCall call) {
        mCurrentCall = call;
        if (call == null) {
            stopTimer();
            hideCallFloatWindow();
        }
    }

    public ThreeTeeCall getCurrentThreeTeeCall() {
        return mThreeTeeCall;
    }

    public void setThreeTeeCall(ThreeTeeCall call) {
        mThreeTeeCall = call;
        if (call == null) {
            joinResultListener = null;
            threeTeeScreenRef = null;
        }
    }

    public WaitingCallerPartInfo getmWaitingCall() {
        return mWaitingCall;
    }

    /** Forgets the call announced by push that has not turned into a SIP call. */
    public void clearVoIPPushWaitingTask() {
        mWaitingCall = null;
    }

    /**
     * Opens the call screen. callType 1 is audio, 2 video.
     */
    public void startCallActivity(String callerName, String calleeName, String purpose, int callType) {
        Context ctx = mContext;
        if (ctx == null) {
            Log.w(TAG, "not initialised, cannot open the call screen");
            return;
        }
        Intent intent = new Intent(ctx, CallActivity.class);
        intent.putExtra("call_er_key", callerName);
        intent.putExtra("call_ee_key", calleeName);
        intent.putExtra("start_purpose", purpose);
        intent.putExtra("call_type_key", callType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    // ------------------------------------------------------------------ one-to-one calls

    /**
     * Asks the server to invite jid to a call. On success the SIP call to the peer is made; its
     * progress comes back as call-state events.
     */
    public Observable<Akeychat.VoipInviteResponse> sendVoIPInvite(String jid, Akeychat.VoIPType type) {
        return Observable.create(emitter -> {
            VoipInviteRequestIq iq = new VoipInviteRequestIq(jid, type);
            Stanza reply = ConnectionManager.Companion.getInstance().sendIQDirectly(iq);
            if (!(reply instanceof VoipInviteRequestIq) || ((VoipInviteRequestIq) reply).getmResponse() == null) {
                throw new IQException(IQException.SERVER_INTERNAL_ERR);
            }
            Akeychat.VoipInviteResponse response = ((VoipInviteRequestIq) reply).getmResponse();
            if (response.getResult().getReturnCode() == 0 && response.hasSupportDestkop()) {
                makeP2PCall(StringUtils.getUserNameByJid(jid), iq.getCurrentCallId(),
                        type == Akeychat.VoIPType.VideoCall);
            }
            emitter.onNext(response);
            emitter.onComplete();
        });
    }

    private void makeP2PCall(String callee, String sessionId, boolean video) throws Exception {
        makeSureCurrentThreadIsRegisteredInPjSip();
        if (mAccount == null) {
            throw new IllegalStateException("SIP account not created");
        }
        SipCall call = new SipCall(mAccount, -1);
        call.akeyCallId = sessionId;
        call.isVideo = video;
        call.setOutputVideo(video);
        call.setCallUsername(AppConfigManager.getInstance().getUsername());
        call.setCalleeUsername(callee);
        call.setCaller(AppConfigManager.getInstance().getUsername());
        call.setLoudspeaker(defaultLoudspeaker || video);
        mCurrentCall = call;
        call.makeCall(sipUri(callee), new CallOpParam());
    }

    private String sipUri(String user) {
        return "sip:" + user + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /** Answers the ringing one-to-one call. */
    public void acceptNewSipCall() {
        answerCurrentCall();
    }

    /** Answers the ringing conference call and marks this user in the room. */
    public void acceptSipCall() {
        SipCall call = mCurrentCall;
        if (call != null) {
            CallParty me = call.getCallParty(AppConfigManager.getInstance().getUsername());
            if (me != null) {
                me.setInRoom(true);
            }
        }
        answerCurrentCall();
    }

    private void answerCurrentCall() {
        SipCall call = mCurrentCall;
        stopRingtone();
        if (call == null) {
            Log.w(TAG, "nothing to answer");
            return;
        }
        try {
            makeSureCurrentThreadIsRegisteredInPjSip();
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(SC_OK);
            call.answer(prm);
            call.setLoudspeaker(defaultLoudspeaker || call.isVideo);
        } catch (Exception e) {
            Log.w(TAG, "answer failed: " + e.getMessage());
            EventBusHelper.sendEvent(new AKSipCallEvent(11, call.akeyCallId, "answer-failed"));
        }
    }

    /**
     * Ends the one-to-one call. isUpdate is true when the callee refuses the call before it was
     * confirmed (answered with 603); isInviteTimeout when the call screen ends the call itself,
     * by its Hang up or at its invite timeout (CallActivity sets it on both): an unanswered call
     * is then recorded as "timeout", which the caller's own bubble reads "Cancelled" for a voice
     * call and the callee's as not answered (MessageListAdapter).
     */
    public void hungUpNewSipCall(String calleeUsername, boolean isInviteTimeout, boolean isUpdate) {
        SipCall call = mCurrentCall;
        if (call != null) {
            reportHangUp(call, calleeUsername, isInviteTimeout, isUpdate);
        }
        endCall(isUpdate);
    }

    /**
     * Ends the current call, conference or not; a conference is left through the MCU first (see
     * HangUpObserver).
     */
    public void hungUpSipCall(String calleeUsername, boolean isInviteTimeout, boolean isUpdate) {
        SipCall call = mCurrentCall;
        if (call != null && !call.isConference) {
            reportHangUp(call, calleeUsername, isInviteTimeout, isUpdate);
        }
        endCall(isUpdate);
    }

    private void endCall(boolean isDecline) {
        Observable.just("hang-up").subscribeOn(Schedulers.io())
                .subscribe(new HangUpObserver(this, isDecline));
    }

    /**
     * Writes the call record of a one-to-one call (as its caller) and tells the server the session
     * ended.
     */
    private void reportHangUp(SipCall call, String calleeUsername, boolean isInviteTimeout, boolean isDecline) {
        String me = AppConfigManager.getInstance().getUsername();
        if (me.equals(call.getCallUsername())) {
            AKCallInfo info = new AKCallInfo();
            info.setCaller(me);
            info.setCallee(TextUtils.isEmpty(call.getCalleeUsername()) ? calleeUsername : call.getCalleeUsername());
            info.setCallType(call.isVideo ? AKCallInfo.VIDEO_P2P : AKCallInfo.AUDIO_P2P);
            if (call.isStartTimer()) {
                info.setCallStatus(AKCallInfo.ACCEPTED);
                info.setLength(currentDurationSeconds());
            } else if (isInviteTimeout) {
                info.setCallStatus(AKCallInfo.TIMEOUT);
            } else {
                info.setCallStatus(AKCallInfo.CANCEL);
            }
            sendSipCallMessage(info);
        } else if (isDecline) {
            AKCallInfo info = new AKCallInfo();
            info.setCaller(call.getCallUsername());
            info.setCallee(me);
            info.setCallType(call.isVideo ? AKCallInfo.VIDEO_P2P : AKCallInfo.AUDIO_P2P);
            info.setCallStatus(AKCallInfo.REJECT);
            sendSipCallMessage(info);
        }
        String sessionId = call.akeyCallId;
        if (!TextUtils.isEmpty(sessionId)) {
            Observable.just(sessionId).subscribeOn(Schedulers.io()).subscribe(id -> {
                try {
                    ConnectionManager.Companion.getInstance().sendIQDirectly(new VoipEndIQ(id, UserManager.getIQFromTo()));
                } catch (Exception e) {
                    Log.w(TAG, "voip end failed: " + e.getMessage());
                }
            }, e -> Log.w(TAG, "voip end failed: " + e.getMessage()));
        }
    }

    /**
     * Nobody answered in time: the caller of a one-to-one call records a timeout, and the call is
     * ended.
     */
    public void handleInviteTimeout(String calleeUsername) {
        SipCall call = mCurrentCall;
        Log.w(TAG, "invite timeout, callee " + calleeUsername + ", call " + call);
        if (call == null) {
            clearVoIPPushWaitingTask();
            stopRingtone(true);
            return;
        }
        if (!call.isConference) {
            reportHangUp(call, calleeUsername, true, false);
        }
        endCall(false);
    }

    /** A contact was removed: a call with them ends, and they leave any conference list. */
    public void handleUserDelete(User user) {
        if (user == null) {
            return;
        }
        String name = user.getName();
        if (user.getJID() != null && user.getJID().equals(aChatJid)) {
            aChatJid = "";
        }
        SipCall call = mCurrentCall;
        if (call != null) {
            if (!call.isConference && (name.equals(call.getCalleeUsername()) || name.equals(call.getCallUsername()))) {
                hungUpNewSipCall(name, false, false);
            } else if (call.isConference && call.callees.remove(call.getCallParty(name))) {
                EventBusHelper.sendEvent(new AKSipCallEvent(101, call.akeyCallId, "user-deleted"));
            }
        }
        ThreeTeeCall tt = mThreeTeeCall;
        if (tt != null) {
            tt.removeUser(name);
        }
    }

    // ------------------------------------------------------------------ pushes

    /**
     * A push announced a one-to-one call: it is kept as the waiting call, the server is told this
     * side is ready for the SIP INVITE, and the call screen opens waiting for it.
     */
    public void handleVoIPPushMessage(JSONObject obj) {
        if (obj == null) {
            return;
        }
        if (mContext == null) {
            mContext = AppContextHolder.get(); // a push can wake the app before its login sets this manager up
        }
        String sessionId = obj.getString("voipSessionId");
        String caller = obj.getString("caller");
        if (mCurrentCall != null || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(caller)) {
            Log.w(TAG, "ignore voip push " + sessionId + ", busy: " + (mCurrentCall != null));
            return;
        }
        if (acceptInfo != null && sessionId.equals(acceptInfo.first)) {
            Log.w(TAG, "voip push for an accepted call");
            return;
        }
        WaitingCallerPartInfo info = new WaitingCallerPartInfo();
        info.id = sessionId;
        info.caller = caller;
        info.isVideo = Akeychat.VoIPType.VideoCall.name().equals(obj.getString("type"));
        mWaitingCall = info;
        Akeychat.VoIPType type = info.isVideo ? Akeychat.VoIPType.VideoCall : Akeychat.VoIPType.AudioCall;
        Observable.just(info).subscribeOn(Schedulers.io()).subscribe(w -> {
            if (!isRegisterSuccess && mContext != null) {
                init(mContext);
            }
            ConnectionManager.Companion.getInstance().sendIQDirectly(
                    new VoipReadyRequestIQ(UserManager.getJidByName(w.caller), type, w.id));
        }, e -> Log.w(TAG, "voip ready failed: " + e.getMessage()));
        startRingtone();
        startCallFgService();
        startCallActivity(caller, AppConfigManager.getInstance().getUsername(), "voip_p2p_push_incoming",
                info.isVideo ? 2 : 1);
    }

    /** The call's foreground notice (VoipFgService), kept until HangUpObserver stops it. */
    private void startCallFgService() {
        if (mContext != null) {
            ContextCompat.startForegroundService(mContext, new Intent(mContext, VoipFgService.class));
        }
    }

    /** A push announced a conference: it is kept until checkMCUPush opens it. */
    public void handleMCUPushMessage(JSONObject obj) {
        if (obj == null) {
            return;
        }
        if (mContext == null) {
            mContext = AppContextHolder.get(); // a push can wake the app before its login sets this manager up
        }
        String callId = obj.getString("callId");
        if (TextUtils.isEmpty(callId) || (acceptInfo != null && callId.equals(acceptInfo.first))) {
            return;
        }
        WaitingCallerPartInfo info = new WaitingCallerPartInfo();
        info.id = callId;
        info.caller = obj.getString("caller");
        info.subject = obj.getString("subject");
        info.isConference = true;
        info.isVideo = Akeychat.VoIPType.VideoCall.name().equals(obj.getString("type"));
        mWaitingCall = info;
        checkMCUPush();
    }

    /** Opens the call screen for a waiting conference when no call is running. */
    public void checkMCUPush() {
        WaitingCallerPartInfo info = mWaitingCall;
        if (info == null || !info.isConference || mCurrentCall != null || mThreeTeeCall != null) {
            return;
        }
        if (mContext != null && !isRegisterSuccess) {
            init(mContext);
        }
        startRingtone();
        startCallFgService();
        startCallActivity(info.caller, info.id, "voip_sip_conf_invite", info.isVideo ? 2 : 1);
    }

    // ------------------------------------------------------------------ conferences (SIP / MCU)

    /**
     * Starts a conference with members. Video conferences run in a tee3 room (isP2P: a one-to-one
     * video call through the MCU); audio ones are a SIP call to the MCU.
     */
    public void launchAVConference(ArrayList<String> members, String aimGroup, boolean isVideo, boolean isP2P) {
        if (members == null || members.isEmpty()) {
            Log.w(TAG, "no members to call");
            return;
        }
        String me = AppConfigManager.getInstance().getUsername();
        String callId = UUID.randomUUID().toString();
        String simpleName = aimGroup == null ? null : StringUtils.getUserNameByJid(aimGroup);
        String subject = conferenceSubject(simpleName);
        ArrayList<CallParty> parties = new ArrayList<>();
        parties.add(party(me, true, true));
        for (String m : members) {
            if (!me.equals(m)) {
                parties.add(party(m, false, false));
            }
        }
        if (isVideo) {
            ThreeTeeCall call = new ThreeTeeCall();
            call.setRoomId(callId);
            call.setCaller(me);
            call.setIsCaller(true);
            call.setIsVideo(true);
            call.setP2P(isP2P);
            call.setList(parties);
            call.setSubject(subject);
            call.setSimpleName(simpleName);
            call.setStatus(ThreeTeeCall.CONNECTTING);
            if (isP2P) {
                call.setCalleeUsername(members.get(0));
            }
            mThreeTeeCall = call;
            startThreeTeeActivity(AppConstants.videoCallPurpose);
            return;
        }
        SipCall call = new SipCall(mMcuAccount, -1);
        call.isConference = true;
        call.akeyCallId = callId;
        call.subject = subject;
        call.simpleGroupName = simpleName;
        call.callees = parties;
        call.setCallUsername(me);
        call.setCaller(me);
        mCurrentCall = call;
        startCallActivity(me, callId, "voip_sip_conf_call", 1);
        ArrayList<String> invited = new ArrayList<>(members);
        Observable.just(callId).subscribeOn(Schedulers.io()).subscribe(id -> {
            sendMcuInviteIq(id, subject, invited, Akeychat.McuType.AudioMcu, simpleName);
            makeSureCurrentThreadIsRegisteredInPjSip();
            call.makeCall(sipUri(id), new CallOpParam());
        }, e -> {
            Log.w(TAG, "launch conference failed: " + e.getMessage());
            if (e instanceof IQException) {
                if (mCurrentCall == call) { // as a failed one-to-one invite clears its call
                    mCurrentCall = null;
                }
                int code = ((IQException) e).status_code;
                EventBusHelper.sendEvent(new AKSipCallEvent(code == IQException.OFFLINE ? 5
                        : code == IQException.TIMEOUT ? 7 : 6, callId, "launch-conf"));
            }
        });
    }

    private static CallParty party(String name, boolean caller, boolean inRoom) {
        CallParty p = new CallParty();
        p.name = name;
        User u = UserManager.getInstance().getUserInfoByName(name);
        p.nick = u != null ? u.getNickName() : name;
        p.setCaller(caller);
        p.setInRoom(inRoom);
        return p;
    }

    private String conferenceSubject(String simpleName) {
        if (!TextUtils.isEmpty(simpleName)) {
            Group g = GroupManager.getInstance().getGroupBySimpleName(simpleName);
            if (g != null) {
                return g.getNickName();
            }
        }
        User me = UserManager.getInstance().getUserMe();
        return me != null ? me.getNickName() : AppConfigManager.getInstance().getUsername();
    }

    private Akeychat.McuInviteResponse sendMcuInviteIq(String callId, String subject, ArrayList<String> members,
                                                       Akeychat.McuType type, String groupName) {
        McuInviteQuery iq = new McuInviteQuery(callId, subject == null ? "" : subject, members, type,
                new ArrayList<>(members), groupName == null ? "" : groupName);
        Stanza reply = ConnectionManager.Companion.getInstance().sendIQDirectly(iq);
        if (!(reply instanceof McuInviteQuery) || ((McuInviteQuery) reply).getmResponse() == null) {
            throw new IQException(IQException.SERVER_INTERNAL_ERR);
        }
        return ((McuInviteQuery) reply).getmResponse();
    }

    /** Invites more members into the running conference (SIP or video). */
    public void inviteNewMemberIntoSipCallConference(ArrayList<String> members, String simpleGroupName) {
        if (members == null || members.isEmpty()) {
            return;
        }
        String callId;
        String subject;
        Akeychat.McuType type;
        SipCall call = mCurrentCall;
        ThreeTeeCall tt = mThreeTeeCall;
        if (call != null && call.isConference) {
            callId = call.akeyCallId;
            subject = call.subject;
            type = call.isVideo ? Akeychat.McuType.VideoMcu : Akeychat.McuType.AudioMcu;
            for (String m : members) {
                CallParty p = call.getCallParty(m);
                if (p == null) {
                    call.callees.add(party(m, false, false));
                } else {
                    p.receivedTime = System.currentTimeMillis();
                }
            }
            EventBusHelper.sendEvent(new AKSipCallEvent(101, callId, "invite-member"));
        } else if (tt != null) {
            callId = tt.getRoomId();
            subject = tt.getSubject();
            type = Akeychat.McuType.VideoMcu;
            if (tt.getList() == null) {
                tt.setList(new ArrayList<>());
            }
            for (String m : members) {
                if (!tt.isUserInCallParties(m)) {
                    tt.getList().add(party(m, false, false));
                }
            }
            EventBusHelper.sendEvent(new ThreeTeeCallStatusChanged());
        } else {
            Log.w(TAG, "no conference to invite into");
            return;
        }
        ArrayList<String> invited = new ArrayList<>(members);
        Observable.just(callId).subscribeOn(Schedulers.io())
                .subscribe(id -> sendMcuInviteIq(id, subject, invited, type, simpleGroupName),
                        e -> Log.w(TAG, "invite member failed: " + e.getMessage()));
    }

    /**
     * Tells the MCU about a member's change (e.g. leaving); the member is shown out of the room at
     * once.
     */
    public void updateConferenceList(String callId, String username, Akeychat.McuActionType action) {
        SipCall call = mCurrentCall;
        if (call != null && callId != null && callId.equals(call.akeyCallId)) {
            CallParty p = call.getCallParty(username);
            if (p != null && action == Akeychat.McuActionType.Leave) {
                p.setInRoom(false);
                EventBusHelper.sendEvent(new AKSipCallEvent(101, callId, "member-update"));
            }
        }
        if (TextUtils.isEmpty(callId) || TextUtils.isEmpty(username)) {
            return;
        }
        Observable.just(callId).subscribeOn(Schedulers.io()).subscribe(id -> {
            ConnectionManager.Companion.getInstance().sendIQDirectly(new McuActionIQ(id, username, action));
        }, e -> Log.w(TAG, "mcu action failed: " + e.getMessage()));
    }

    /**
     * Reports this user's state in the current conference to the MCU ("leave"); emits the server's
     * answer.
     */
    Observable<String> updateAudioConferenceStatus(String status) {
        return Observable.create(emitter -> {
            SipCall call = mCurrentCall;
            if (call == null || !"leave".equals(status)) {
                throw new IllegalArgumentException("no conference status " + status);
            }
            McuActionIQ iq = new McuActionIQ(call.akeyCallId, AppConfigManager.getInstance().getUsername(),
                    Akeychat.McuActionType.Leave);
            Stanza reply = ConnectionManager.Companion.getInstance().sendIQDirectly(iq);
            String result = reply instanceof McuActionIQ && ((McuActionIQ) reply).getMResponse() != null
                    ? ((McuActionIQ) reply).getMResponse().getResult().getDescription() : "";
            emitter.onNext(result);
            emitter.onComplete();
        });
    }

    /**
     * Asks the MCU whether the conference still runs. The answer carries no member list, so the
     * members known to be in the room are emitted (empty when the conference is gone). With
     * notify the screens are told the list changed.
     */
    public Observable<ArrayList<String>> queryMcuMember(String callId, boolean notify) {
        return Observable.create(emitter -> {
            ArrayList<String> entered = new ArrayList<>();
            McuInviteListIq iq = new McuInviteListIq(callId);
            Stanza reply = ConnectionManager.Companion.getInstance().sendIQDirectly(iq);
            boolean alive = reply instanceof McuInviteListIq && ((McuInviteListIq) reply).getmResponse() != null
                    && ((McuInviteListIq) reply).getmResponse().getResult().getReturnCode() == 0;
            SipCall call = mCurrentCall;
            if (alive && call != null && callId.equals(call.akeyCallId)) {
                for (CallParty p : call.callees) {
                    if (p.isInRoom()) {
                        entered.add(p.name);
                    }
                }
                String me = AppConfigManager.getInstance().getUsername();
                if (!entered.contains(me)) {
                    entered.add(me);
                }
            }
            if (notify) {
                EventBusHelper.sendEvent(new AKSipCallEvent(101, callId, "query-member"));
            }
            emitter.onNext(entered);
            emitter.onComplete();
        });
    }

    /** queryMcuMember for the current conference. */
    public Observable<ArrayList<String>> queryMCUMember() {
        SipCall call = mCurrentCall;
        if (call == null || TextUtils.isEmpty(call.akeyCallId)) {
            return Observable.just(new ArrayList<>());
        }
        return queryMcuMember(call.akeyCallId, false);
    }

    /** Switches a member's microphone in the conference (audio on = true). */
    public void ctrlConferenceMemberAudioOutputSwitch(String username, boolean outAudio) {
        sendConferenceControl("audio", username, outAudio);
    }

    /** Switches a member's camera in the conference (video on = true). */
    public void ctrlConferenceMemberVideoOutputSwitch(String username, boolean outVideo) {
        sendConferenceControl("video", username, outVideo);
    }

    /** Removes a member from the conference. */
    public void kickMemberFormSipConference(String username) {
        removeFromConference(username);
        sendConferenceControl("kick", username, false);
    }

    /** Removes a member because the whole conference is being stopped. */
    public void kickMemberOnSipConferenceStop(String username) {
        removeFromConference(username);
        sendConferenceControl("kick-stop", username, false);
    }

    private void removeFromConference(String username) {
        SipCall call = mCurrentCall;
        if (call != null && call.callees.remove(call.getCallParty(username))) {
            EventBusHelper.sendEvent(new AKSipCallEvent(101, call.akeyCallId, "kick"));
        }
        ThreeTeeCall tt = mThreeTeeCall;
        if (tt != null && tt.removeUser(username)) {
            EventBusHelper.sendEvent(new ThreeTeeCallStatusChanged());
        }
    }

    /**
     * Control messages go inside the conference call to the MCU, which hands them to the target:
     * {"cmd":..., "target":..., "value":..., "callId":...}.
     */
    private void sendConferenceControl(String cmd, String target, boolean value) {
        SipCall call = mCurrentCall;
        if (call == null || !call.isConference) {
            Log.w(TAG, "no conference for control " + cmd);
            return;
        }
        JSONObject json = new JSONObject();
        json.put("cmd", cmd);
        json.put("target", target);
        json.put("value", value);
        json.put("callId", call.akeyCallId);
        SendInstantMessageParam prm = new SendInstantMessageParam();
        prm.setContentType(CTRL_CONTENT_TYPE);
        prm.setContent(json.toJSONString());
        try {
            makeSureCurrentThreadIsRegisteredInPjSip();
            call.sendInstantMessage(prm);
        } catch (Exception e) {
            Log.w(TAG, "control " + cmd + " to " + target + " not sent: " + e.getMessage());
        }
    }

    /** Applies a control message addressed to this user. */
    private void handleConferenceControl(String body) {
        JSONObject json;
        try {
            json = JSON.parseObject(body);
        } catch (Exception e) {
            Log.w(TAG, "not a control message: " + body);
            return;
        }
        SipCall call = mCurrentCall;
        if (json == null || call == null
                || !AppConfigManager.getInstance().getUsername().equals(json.getString("target"))
                || !TextUtils.equals(call.akeyCallId, json.getString("callId"))) {
            return;
        }
        String cmd = json.getString("cmd");
        boolean value = json.getBooleanValue("value");
        AKSipCallEvent event;
        if ("audio".equals(cmd)) {
            call.setLocalMute(!value);
            event = new AKSipCallEvent(1, call.akeyCallId, "handle-audio");
        } else if ("video".equals(cmd)) {
            call.setOutputVideo(value);
            event = new AKSipCallEvent(2, call.akeyCallId, "handle-video");
        } else if ("kick".equals(cmd)) {
            event = new AKSipCallEvent(3, call.akeyCallId, "handle-kick-1");
        } else if ("kick-stop".equals(cmd)) {
            event = new AKSipCallEvent(3, call.akeyCallId, "handle-kick-1-stop");
        } else {
            return;
        }
        event.value = value;
        EventBusHelper.sendEvent(event);
    }

    // ------------------------------------------------------------------ local switches

    /** Mutes (true) or unmutes this side of the current call. */
    public void setVoIPIsMute(boolean mute) {
        SipCall call = mCurrentCall;
        if (call != null) {
            call.setLocalMute(mute);
        }
    }

    /** Starts (true) or stops sending video in the current call. */
    public void setVoIPIsOutPutVideo(boolean outVideo) {
        SipCall call = mCurrentCall;
        if (call != null) {
            call.setOutputVideo(outVideo);
        }
    }

    /**
     * Switches the loudspeaker before any call exists; the choice is applied now and to the next
     * call.
     */
    public void test(boolean loudspeaker) {
        defaultLoudspeaker = loudspeaker;
        AudioManager am = mContext == null ? null : (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(loudspeaker);
        }
    }

    // ------------------------------------------------------------------ call records

    /**
     * Sends a call record message: to the group of a conference started in a group, otherwise to
     * the other party of the call.
     */
    public void sendSipCallMessage(AKCallInfo info) {
        if (info == null) {
            return;
        }
        try {
            ChatMessage message;
            String simpleName = mThreeTeeCall != null ? mThreeTeeCall.getSimpleName()
                    : mCurrentCall != null && mCurrentCall.isConference ? mCurrentCall.simpleGroupName : null;
            Group group = TextUtils.isEmpty(simpleName) ? null : GroupManager.getInstance().getGroupBySimpleName(simpleName);
            if (group != null) {
                message = MessageManager.generateOneMcuCallMessage(info, group);
            } else {
                String me = AppConfigManager.getInstance().getUsername();
                if (me.equals(info.getCallee())) {
                    // A record written by the called side goes to the caller.
                    AKCallInfo copy = new AKCallInfo();
                    copy.setCaller(info.getCaller());
                    copy.setCallee(info.getCaller());
                    copy.setCallType(info.getCallType());
                    copy.setCallStatus(info.getCallStatus());
                    copy.setLength(info.getLength());
                    message = MessageManager.generateOneCallMessage(copy);
                    message.setCallInfo(info);
                    message.setContent(AKCallInfo.convertCallInfoToJson(info));
                } else {
                    message = MessageManager.generateOneCallMessage(info);
                }
            }
            MessageManager.getInstance().saveIMMessage(message);
            EventBusHelper.sendEvent(new ChatMessageEvent(message));
        } catch (Exception e) {
            Log.w(TAG, "send call record failed: " + e.getMessage());
        }
    }

    /** A call record for the current one-to-one video call. */
    public AKCallInfo generateAKCallInfoByThreeTeeCall() {
        AKCallInfo info = new AKCallInfo();
        ThreeTeeCall call = mThreeTeeCall;
        if (call == null) {
            return info;
        }
        info.setCaller(call.getCaller());
        info.setCallee(call.getCalleeUsername());
        info.setCallType(call.isVideo() ? AKCallInfo.VIDEO_P2P : AKCallInfo.AUDIO_P2P);
        return info;
    }

    // ------------------------------------------------------------------ video conferences (tee3)

    /** Sets who is told when the room of the current video call is ready. */
    public void setJoinResultListener(RoomScheduledListener listener) {
        joinResultListener = listener;
    }

    /**
     * Sets up the room of the current video call (its id was made when the call was launched) and
     * tells the listener.
     */
    public void scheduleRoom() {
        ThreeTeeCall call = mThreeTeeCall;
        RoomScheduledListener listener = joinResultListener;
        if (call == null) {
            if (listener != null) {
                listener.onRoomScheduled(false, null);
            }
            return;
        }
        Room room = Room.obtain(call.getRoomId());
        call.setRoom(room);
        if (listener != null) {
            mainHandler.post(() -> listener.onRoomScheduled(room != null, call.getRoomId()));
        }
    }

    /**
     * Announces the outgoing video call: a one-to-one one is recorded as "calling" to the callee.
     */
    public void sendThreeTeeConfInvite() {
        ThreeTeeCall call = mThreeTeeCall;
        if (call == null || !call.isCaller()) {
            return;
        }
        if (call.isP2P()) {
            AKCallInfo info = generateAKCallInfoByThreeTeeCall();
            info.setCallStatus(AKCallInfo.CALLING);
            sendSipCallMessage(info);
        }
    }

    /** Invites members into a video room through the MCU. */
    public Observable<Akeychat.McuInviteResponse> sendMCUInvite(String roomId, ArrayList<String> members,
                                                                ArrayList<String> pushList, Akeychat.McuType type,
                                                                String simpleName) {
        return Observable.<Akeychat.McuInviteResponse>create(emitter -> {
            McuInviteQuery iq = new McuInviteQuery(roomId, mThreeTeeCall != null ? mThreeTeeCall.getSubject() : "",
                    members, type, pushList, simpleName == null ? "" : simpleName);
            Stanza reply = ConnectionManager.Companion.getInstance().sendIQDirectly(iq);
            if (!(reply instanceof McuInviteQuery) || ((McuInviteQuery) reply).getmResponse() == null) {
                throw new IQException(IQException.SERVER_INTERNAL_ERR);
            }
            emitter.onNext(((McuInviteQuery) reply).getmResponse());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Joins the room. The screen is held weakly: when it is gone by the time the join answers, the
     * room is left again instead of reporting.
     */
    public void joinConference(String roomId, Room.JoinResultListener listener, WeakReference<?> screen) {
        threeTeeScreenRef = screen;
        Room room = Room.obtain(roomId);
        ThreeTeeCall call = mThreeTeeCall;
        if (call != null && roomId.equals(call.getRoomId())) {
            call.setRoom(room);
        }
        String me = AppConfigManager.getInstance().getUsername();
        room.join(me, me, result -> {
            if (screen != null && screen.get() == null) {
                Log.w(TAG, "screen gone before join result " + result);
                room.leave(0);
                return;
            }
            if (result == 0 && call != null) {
                call.setStatus(ThreeTeeCall.CONNECTED);
                call.setUserJoinRoom(me, true);
            }
            if (listener != null) {
                listener.onJoinResult(result);
            }
        });
    }

    /** Accepts the ringing video call by joining its room. */
    public void acceptThreeTeeCall(Room.JoinResultListener listener, WeakReference<?> screen) {
        ThreeTeeCall call = mThreeTeeCall;
        stopRingtone();
        if (call == null) {
            if (listener != null) {
                listener.onJoinResult(-1);
            }
            return;
        }
        acceptInfo = new Pair<>(call.getRoomId(), SystemClock.uptimeMillis());
        joinConference(call.getRoomId(), listener, screen);
    }

    /** Leaves the room of the current video call. */
    public void leaveThreeTeeRoom() {
        ThreeTeeCall call = mThreeTeeCall;
        if (call == null) {
            return;
        }
        Room room = call.getRoom() != null ? call.getRoom() : Room.obtain(call.getRoomId());
        room.leave(0);
        call.setRoom(null);
    }

    private void startThreeTeeActivity(String purpose) {
        Context ctx = mContext;
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ctx, ThreeTeeCallActivity.class);
        intent.putExtra("purpose", purpose);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    // ------------------------------------------------------------------ ringtone and timer

    private void startRingtone() {
        Context ctx = mContext;
        if (ctx == null || (ringtone != null && ringtone.isPlaying())) {
            return;
        }
        try {
            ringtone = RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            Log.w(TAG, "ringtone failed: " + e.getMessage());
        }
    }

    public void stopRingtone() {
        stopRingtone(false);
    }

    /** Stops the ringtone; with resetAudio the audio also leaves call mode. */
    public void stopRingtone(boolean resetAudio) {
        Ringtone r = ringtone;
        ringtone = null;
        if (r != null && r.isPlaying()) {
            r.stop();
        }
        if (resetAudio && mContext != null) {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.setMode(AudioManager.MODE_NORMAL);
                am.setSpeakerphoneOn(false);
            }
        }
    }

    /** The text view the call timer writes to (held weakly). */
    public void registerTimerTxt(TextView textView) {
        timerTxtRef = new WeakReference<>(textView);
        if (timerRunning && textView != null) {
            textView.setText(formatDuration(currentDurationSeconds()));
        }
    }

    /** Starts counting the call's duration, once a second. */
    public void startTimer() {
        timerStartUptime = SystemClock.uptimeMillis();
        timerRunning = true;
        mainHandler.removeCallbacks(timerTick);
        mainHandler.post(timerTick);
    }

    public void stopTimer() {
        timerRunning = false;
        mainHandler.removeCallbacks(timerTick);
    }

    private long currentDurationSeconds() {
        return timerRunning ? (SystemClock.uptimeMillis() - timerStartUptime) / 1000 : 0;
    }

    private static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    // ------------------------------------------------------------------ floating window

    public View getmFloatLayout() {
        return mFloatLayout;
    }

    /** Shows the floating window of the running SIP call; a tap reopens its screen. */
    public void displayCallFloatWindow() {
        SipCall call = mCurrentCall;
        if (call == null) {
            return;
        }
        showFloat(() -> {
            Intent intent = new Intent(mContext, CallActivity.class);
            intent.putExtra("start_purpose", "voip_restore_call_ui");
            intent.putExtra("call_er_key", call.getCallUsername());
            intent.putExtra("call_ee_key", call.getCalleeUsername());
            intent.putExtra("call_type_key", call.isVideo ? 2 : 1);
            return intent;
        });
    }

    /** Shows the floating window for a call screen closed before its call existed. */
    public void displayCallFloatWindow(String callerName, String calleeName, String purpose) {
        showFloat(() -> {
            Intent intent = new Intent(mContext, CallActivity.class);
            intent.putExtra("start_purpose", purpose);
            intent.putExtra("call_er_key", callerName);
            intent.putExtra("call_ee_key", calleeName);
            intent.putExtra("restore_from_null_call", true);
            return intent;
        });
    }

    public void hideCallFloatWindow() {
        removeFloat();
    }

    /** Shows the floating window of the video call; vid names the video it was showing. */
    public void displayThreeTeeCallFloatWindow(String vid) {
        if (mThreeTeeCall == null) {
            return;
        }
        Log.i(TAG, "float window for video " + vid);
        showFloat(() -> {
            Intent intent = new Intent(mContext, ThreeTeeCallActivity.class);
            intent.putExtra("purpose", AppConstants.restorePurpose);
            return intent;
        });
    }

    /** Hides the floating window of the video call; with endCall the call is also left. */
    public void hideThreeTeeCallFloatWindow(boolean endCall) {
        removeFloat();
        if (endCall) {
            leaveThreeTeeRoom();
            setThreeTeeCall(null);
            stopTimer();
        }
    }

    private interface IntentFactory {
        Intent create();
    }

    private void showFloat(IntentFactory factory) {
        Context ctx = mContext;
        if (ctx == null || mFloatLayout != null) {
            return;
        }
        mainHandler.post(() -> {
            if (mFloatLayout != null) {
                return;
            }
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            TextView view = new TextView(ctx);
            view.setPadding(24, 16, 24, 16);
            view.setBackgroundColor(0xCC000000);
            view.setTextColor(0xFFFFFFFF);
            view.setText(formatDuration(currentDurationSeconds()));
            view.setOnClickListener(v -> {
                removeFloat();
                Intent intent = factory.create();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            });
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.END | Gravity.TOP;
            try {
                wm.addView(view, lp);
                mFloatLayout = view;
            } catch (Exception e) {
                Log.w(TAG, "float window not shown: " + e.getMessage());
            }
        });
    }

    private void removeFloat() {
        View view = mFloatLayout;
        mFloatLayout = null;
        if (view == null || mContext == null) {
            return;
        }
        mainHandler.post(() -> {
            try {
                ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            } catch (Exception e) {
                Log.w(TAG, "float window not removed: " + e.getMessage());
            }
        });
    }

    // ------------------------------------------------------------------ pjsua2 callbacks

    /** Receives the pjsua2 callbacks and turns them into the manager's state and events. */
    private class Observer implements SipObserver {

        @Override
        public void notifyRegState(int code, String reason, int expiration) {
            boolean ok = code / 100 == 2 && expiration > 0 && !isWantLogout;
            isRegisterSuccess = ok;
            Log.i(TAG, "registration " + code + " " + reason + ", expires " + expiration + ", ok " + ok);
        }

        @Override
        public void notifyIncomingCall(SipCall call) {
            String me = AppConfigManager.getInstance().getUsername();
            if (mCurrentCall != null || mThreeTeeCall != null) {
                Log.w(TAG, "busy, refuse call from " + call.getCaller());
                try {
                    CallOpParam prm = new CallOpParam();
                    prm.setStatusCode(SC_BUSY_HERE);
                    call.hangup(prm);
                    call.delete();
                } catch (Exception e) {
                    Log.w(TAG, "refuse failed: " + e.getMessage());
                }
                return;
            }
            WaitingCallerPartInfo waiting = mWaitingCall;
            call.setCalleeUsername(me);
            if (waiting != null) {
                call.akeyCallId = waiting.id;
                call.isVideo = waiting.isVideo;
                call.setOutputVideo(waiting.isVideo);
                call.isConference = waiting.isConference;
                call.subject = waiting.subject;
                call.setCallUsername(waiting.isConference ? waiting.caller : call.getCaller());
                if (waiting.isConference) {
                    call.callees.add(party(waiting.caller, true, true));
                    call.callees.add(party(me, false, false));
                }
            } else {
                call.setCallUsername(call.getCaller());
            }
            mCurrentCall = call;
            boolean fromOpenSecretChat = call.getCaller() != null
                    && TextUtils.equals(UserManager.getJidByName(call.getCaller()), aChatJid);
            Log.i(TAG, "incoming call " + call + ", sec mode " + call.getCallerSecMode()
                    + (fromOpenSecretChat ? ", from the open secret chat" : ""));
            startRingtone();
            if (waiting != null) {
                // The screen opened by the push is waiting for this call.
                EventBusHelper.sendEvent(new AKSipCallEvent(11, call.akeyCallId, "incoming"));
            } else {
                startCallActivity(call.getCaller(), me, "voip_p2p_incoming", call.isVideo ? 2 : 1);
            }
            clearVoIPPushWaitingTask();
        }

        @Override
        public void notifyCallState(SipCall call) {
            CallInfo info;
            try {
                info = call.getInfo();
            } catch (Exception e) {
                Log.w(TAG, "call info failed: " + e.getMessage());
                return;
            }
            if (call != mCurrentCall) {
                Log.w(TAG, "state of a call that is not current: " + info.getStateText());
                return;
            }
            if (info.getState() == INV_STATE_CONFIRMED) {
                stopRingtone();
                acceptInfo = new Pair<>(call.akeyCallId, SystemClock.uptimeMillis());
            }
            AKSipCallEvent event = new AKSipCallEvent(4, call.akeyCallId, "call-state");
            event.callInfo = info;
            EventBusHelper.sendEvent(event);
            if (info.getState() == INV_STATE_DISCONNECTED && !call.isConference) {
                Log.i(TAG, "call ended " + info.getLastStatusCode() + " " + info.getLastReason());
                call.stopMedia();
                call.setCallValid(false);
                stopRingtone(true);
                setCurrentCall(null);
                clearVoIPPushWaitingTask();
            }
        }

        @Override
        public void notifyInstantMessage(OnInstantMessageParam prm) {
            handleConferenceControl(prm.getMsgBody());
        }
    }
}
