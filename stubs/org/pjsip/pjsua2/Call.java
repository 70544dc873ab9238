/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * A call of an account. Without a stack no call is ever set up and no media flows: an outgoing
 * call's INVITE reaches nobody, so it stays calling, unanswered, until the app hangs up (its own
 * invite timeout, when nobody answers), and a call only has the state the app gives it.
 */
package org.pjsip.pjsua2;

public class Call {

    /** pjsip_inv_state values. */
    private static final int STATE_NULL = 0;
    private static final int STATE_CALLING = 1;
    private static final int STATE_DISCONNECTED = 6;
    /** pjsip_role_e values: UAC makes the call, UAS receives it. */
    private static final int ROLE_UAC = 0;
    private static final int ROLE_UAS = 1;
    private final int callId;
    private int state = STATE_NULL;
    private int lastStatusCode;
    private String lastReason = "";
    private String remoteUri = "";

    /** callId is that of an incoming call, or -1 for a call this side will make. */
    public Call(Account account, int callId) {
        this.callId = callId;
    }

    public int getId() {
        return callId;
    }

    public CallInfo getInfo() {
        return new CallInfo(state, state == STATE_DISCONNECTED ? "DISCONNCTD" : state == STATE_CALLING ? "CALLING" : "NULL",
                callId >= 0 ? ROLE_UAS : ROLE_UAC, lastStatusCode, lastReason, remoteUri);
    }

    /** Calls dstUri. Nothing can be sent here: the call is calling, and no answer comes. */
    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        remoteUri = dstUri;
        state = STATE_CALLING;
    }

    /** Answers an incoming call with the parameter's status code; no call can arrive here. */
    public void answer(CallOpParam prm) throws Exception {
        if (state == STATE_DISCONNECTED) {
            throw new Exception("call already disconnected");
        }
        lastStatusCode = prm.getStatusCode();
    }

    /** Ends the call with the parameter's status code. */
    public void hangup(CallOpParam prm) {
        state = STATE_DISCONNECTED;
        lastStatusCode = prm.getStatusCode();
    }

    /** Sends a MESSAGE inside the call's dialog; with no dialog it cannot be sent. */
    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        throw new Exception("no dialog to send the message in");
    }

    /** Whether the call has audio or video flowing: never without a stack. */
    public boolean hasMedia() {
        return false;
    }

    /** Told when the invite session's state changed. */
    public void onCallState(OnCallStateParam prm) {
    }

    /** Frees the native call; there is none. */
    public void delete() {
    }
}
