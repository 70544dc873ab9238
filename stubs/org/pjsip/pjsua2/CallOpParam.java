/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * Parameters of a call operation such as hangup.
 */
package org.pjsip.pjsua2;

public class CallOpParam {

    private int statusCode;

    /** SIP status code to answer or end the call with, e.g. 603 Decline. */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
