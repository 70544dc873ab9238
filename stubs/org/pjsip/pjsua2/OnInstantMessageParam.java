/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * A received instant message: its body. Never created here.
 */
package org.pjsip.pjsua2;

public class OnInstantMessageParam {

    private final String msgBody;

    OnInstantMessageParam(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getMsgBody() {
        return msgBody;
    }
}
