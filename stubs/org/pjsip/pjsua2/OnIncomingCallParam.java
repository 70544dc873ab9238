/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * An incoming call: its id and the INVITE that carried it. Never created here.
 */
package org.pjsip.pjsua2;

public class OnIncomingCallParam {

    /** PJSUA_INVALID_ID: no call arrives here. */
    public int getCallId() {
        return -1;
    }

    public SipRxData getRdata() {
        return new SipRxData();
    }
}
