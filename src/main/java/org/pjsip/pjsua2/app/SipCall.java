package org.pjsip.pjsua2.app;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import im.utils.EventBusHelper;
import im.utils.Log;

import java.util.ArrayList;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoWindow;

/**
 * A SIP call of the app: a one-to-one call or an audio/video conference on the MCU. Besides the
 * pjsua2 call it keeps who called whom, the app's call id, the conference members and the local
 * switches (mute, loudspeaker, video sending, timer).
 */
public class SipCall extends Call {
    private static final String TAG = "VOIP-SipCall";

    /** Seconds an invitation may ring unanswered before the call screens give up. */
    public static final int INVITE_TIMEOUT = 60;

    /** pjsip_inv_state of a connected call. */
    private static final int STATE_CONFIRMED = 5;

    /** Invited members stay listed as "calling" this long after their invitation. */
    private static final long INVITING_WINDOW_MS = 62 * 1000;

    public boolean isConference;
    public boolean isVideo;
    /** The app's id of the call (voip session id, or conference call id). */
    public String akeyCallId;
    /** Simple name of the group a conference was started in, or null. */
    public String simpleGroupName;
    /** Conference subject. */
    public String subject;
    /** Members of a conference, the starter included. */
    public ArrayList<CallParty> callees = new ArrayList<>();
    /** The window the remote video is drawn into, once the call has video. */
    public VideoWindow vidWin;

    private final SipAccount account;
    private String callUsername;
    private String calleeUsername;
    private String caller;
    private boolean isCallee;
    private String callerSecMode;
    private boolean callValid = true;
    private boolean outputVideo;
    private boolean localMute;
    private boolean loudspeaker;
    private boolean startTimer;
    private boolean acked;
    private boolean mediaStopped;

    public SipCall(SipAccount account, int callId) {
        super(account, callId);
        this.account = account;
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        try {
            CallInfo info = getInfo();
            if (info.getState() == STATE_CONFIRMED && isCallee) {
                acked = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "read call state failed: " + e.getMessage());
        }
        VoIpManager.observer.notifyCallState(this);
    }

    @Override
    public boolean hasMedia() {
        return !mediaStopped && super.hasMedia();
    }

    /** Username of whoever started the call. */
    public String getCallUsername() {
        return callUsername;
    }

    public void setCallUsername(String callUsername) {
        this.callUsername = callUsername;
    }

    /** Username of the called side of a one-to-one call. */
    public String getCalleeUsername() {
        return calleeUsername;
    }

    void setCalleeUsername(String calleeUsername) {
        this.calleeUsername = calleeUsername;
    }

    /** Username of the remote party that sent the INVITE. */
    public String getCaller() {
        return caller;
    }

    /**
     * Takes a username or a SIP contact such as {@code <sip:u123@host;transport=tcp>} and keeps the
     * username part.
     */
    public void setCaller(String contact) {
        caller = usernameOf(contact);
    }

    static String usernameOf(String contact) {
        if (TextUtils.isEmpty(contact)) {
            return contact;
        }
        String s = contact.trim();
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            s = gt > lt ? s.substring(lt + 1, gt) : s.substring(lt + 1);
        }
        if (s.startsWith("sips:")) {
            s = s.substring(5);
        } else if (s.startsWith("sip:")) {
            s = s.substring(4);
        }
        int at = s.indexOf('@');
        if (at >= 0) {
            s = s.substring(0, at);
        }
        int semi = s.indexOf(';');
        return semi >= 0 ? s.substring(0, semi) : s;
    }

    public boolean isCallee() {
        return isCallee;
    }

    public void setCallee(boolean callee) {
        isCallee = callee;
    }

    /** Security mode the caller announced in its INVITE, or null. */
    public String getCallerSecMode() {
        return callerSecMode;
    }

    public void setCallerSecMode(String callerSecMode) {
        this.callerSecMode = callerSecMode;
    }

    public boolean isCallValid() {
        return callValid;
    }

    public void setCallValid(boolean callValid) {
        this.callValid = callValid;
    }

    /** Whether this side sends video. */
    public boolean isOutputVideo() {
        return outputVideo;
    }

    void setOutputVideo(boolean outputVideo) {
        this.outputVideo = outputVideo;
    }

    public boolean isLocalMute() {
        return localMute;
    }

    void setLocalMute(boolean localMute) {
        this.localMute = localMute;
    }

    public boolean isLoudspeaker() {
        return loudspeaker;
    }

    /** Routes the call's audio to the loudspeaker (true) or the earpiece (false). */
    public void setLoudspeaker(boolean on) {
        loudspeaker = on;
        AudioManager am = audioManager();
        if (am != null) {
            am.setSpeakerphoneOn(on);
        }
    }

    /** Puts the audio into call mode first, then routes it as setLoudspeaker does. */
    public void setLoudspeakerMode(boolean on) {
        AudioManager am = audioManager();
        if (am != null && am.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        setLoudspeaker(on);
    }

    public boolean isStartTimer() {
        return startTimer;
    }

    public void setStartTimer(boolean startTimer) {
        this.startTimer = startTimer;
    }

    /** Whether this side, as callee, got the call confirmed. */
    public boolean isAcked() {
        return acked;
    }

    public boolean isConnected() {
        try {
            return getInfo().getState() == STATE_CONFIRMED;
        } catch (Exception e) {
            return false;
        }
    }

    /** Stops sending and showing media: no video out, no remote window, no media from here on. */
    public void stopMedia() {
        mediaStopped = true;
        outputVideo = false;
        vidWin = null;
    }

    int getCaptureDevice() {
        return account.cfg.getVideoConfig().getDefaultCaptureDevice();
    }

    /** The member with this username, or null. */
    public CallParty getCallParty(String username) {
        if (username == null) {
            return null;
        }
        for (CallParty party : callees) {
            if (username.equals(party.name)) {
                return party;
            }
        }
        return null;
    }

    /**
     * Members in the room; with includeInviting also those invited less than about a minute ago
     * who have not joined yet.
     */
    public ArrayList<CallParty> getCallPartyInConference(boolean includeInviting) {
        ArrayList<CallParty> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (CallParty party : callees) {
            if (party.isInRoom() || (includeInviting && now - party.receivedTime <= INVITING_WINDOW_MS)) {
                result.add(party);
            }
        }
        return result;
    }

    /** Marks exactly the named members as in the room. */
    public void refreshConferenceStatus(ArrayList<String> entered) {
        refreshConferenceStatus(entered, false);
    }

    /**
     * Marks exactly the named members as in the room. With postEvents, a member who joined posts
     * event 8 and one who left posts event 9.
     */
    public void refreshConferenceStatus(ArrayList<String> entered, boolean postEvents) {
        if (entered == null) {
            return;
        }
        boolean joined = false;
        boolean left = false;
        for (CallParty party : callees) {
            boolean in = entered.contains(party.name);
            if (in && !party.isInRoom()) {
                joined = true;
            } else if (!in && party.isInRoom()) {
                left = true;
            }
            party.setInRoom(in);
        }
        if (postEvents) {
            if (joined) {
                EventBusHelper.sendEvent(new AKSipCallEvent(8, akeyCallId, "member-joined"));
            }
            if (left) {
                EventBusHelper.sendEvent(new AKSipCallEvent(9, akeyCallId, "member-left"));
            }
        }
    }

    private AudioManager audioManager() {
        Context context = VoIpManager.getInstance().mContext;
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public String toString() {
        return "SipCall{id=" + akeyCallId + ", conference=" + isConference + ", video=" + isVideo
                + ", caller=" + callUsername + ", callee=" + calleeUsername + '}';
    }
}
