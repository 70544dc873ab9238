/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * A call of an account. Without a stack no call is ever set up, so a call only has the state
 * the app gives it: it is idle until hung up and has no media.
 */
package org.pjsip.pjsua2;

public class Call {

    /** pjsip_inv_state values. */
    private static final int STATE_NULL = 0;
    private static final int STATE_DISCONNECTED = 6;
    /** pjsip_role_e values: UAC makes the call, UAS receives it. */
    private static final int ROLE_UAC = 0;
    private static final int ROLE_UAS = 1;

    private final int callId;
    private int state = STATE_NULL;
    private int lastStatusCode;

    /** callId is that of an incoming call, or -1 for a call this side will make. */
    public Call(Account account, int callId) {
        this.callId = callId;
    }

    public int getId() {
        return callId;
    }

    public CallInfo getInfo() {
        return new CallInfo(state, state == STATE_DISCONNECTED ? "DISCONNCTD" : "NULL",
                callId >= 0 ? ROLE_UAS : ROLE_UAC, lastStatusCode, "", "");
    }

    /** Ends the call with the parameter's status code. */
    public void hangup(CallOpParam prm) {
        state = STATE_DISCONNECTED;
        lastStatusCode = prm.getStatusCode();
    }

    /** Whether the call has audio or video flowing: never without a stack. */
    public boolean hasMedia() {
        return false;
    }

    /** Frees the native call; there is none. */
    public void delete() {
    }
}
