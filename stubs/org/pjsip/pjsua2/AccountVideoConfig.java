/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * Video settings of an account.
 */
package org.pjsip.pjsua2;

public class AccountVideoConfig {

    /** PJMEDIA_VID_DEFAULT_CAPTURE_DEV, the platform's default camera; nothing sets another. */
    private static final int DEFAULT_CAPTURE_DEV = -1;

    public int getDefaultCaptureDevice() {
        return DEFAULT_CAPTURE_DEV;
    }
}
