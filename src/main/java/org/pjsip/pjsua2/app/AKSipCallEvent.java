package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.CallInfo;

/**
 * Call event posted to the call screens. Types: 1 audio control, 2 video control, 3 kick, 4 call
 * state (callInfo set), 5 offline, 6 server error, 7 timeout, 8 member joined, 9 member left,
 * 10 network lost, 11 refresh the screen, 12 answered elsewhere, 13 server without desktop
 * support, 14 invite failed (description set), 100 periodic member query, 101 member list changed.
 */
public class AKSipCallEvent {
    private final int type;
    /** The call (SIP call id of the app, or room id) the event is about; may be null. */
    public final String callId;
    /** Where the event came from, e.g. "kick-owner", "handle-kick-1", "mute-local". */
    public final String eventSource;
    /** For control events: the new state (audio or video on). */
    public boolean value;
    /** For state events: the call's state at posting time. */
    public CallInfo callInfo;
    /** For failures: the text to show. */
    public String description;

    public AKSipCallEvent(int type, String callId, String eventSource) {
        this.type = type;
        this.callId = callId;
        this.eventSource = eventSource;
    }

    public int getType() {
        return type;
    }
}
