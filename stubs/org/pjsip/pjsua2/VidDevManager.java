/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * Video devices. No camera is opened here.
 */
package org.pjsip.pjsua2;

public class VidDevManager {

    /** Sets a camera's orientation (pjmedia_orient); with no camera open it changes nothing. */
    public void setCaptureOrient(int devId, int orient, boolean keep) {
    }
}
