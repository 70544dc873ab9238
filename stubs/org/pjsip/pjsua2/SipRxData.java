/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * A received SIP message.
 */
package org.pjsip.pjsua2;

public class SipRxData {

    /** The whole message text, headers included; nothing is received here, so it is empty. */
    public String getWholeMsg() {
        return "";
    }
}
