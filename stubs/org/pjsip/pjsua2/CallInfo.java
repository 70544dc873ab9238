/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * What getInfo tells about a call (state and role as pjsip numbers them).
 */
package org.pjsip.pjsua2;

public class CallInfo {

    private final int state;
    private final String stateText;
    private final int role;
    private final int lastStatusCode;
    private final String lastReason;
    private final String remoteContact;

    CallInfo(int state, String stateText, int role, int lastStatusCode, String lastReason, String remoteContact) {
        this.state = state;
        this.stateText = stateText;
        this.role = role;
        this.lastStatusCode = lastStatusCode;
        this.lastReason = lastReason;
        this.remoteContact = remoteContact;
    }

    public int getState() {
        return state;
    }

    public String getStateText() {
        return stateText;
    }

    public int getRole() {
        return role;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public String getRemoteContact() {
        return remoteContact;
    }
}
