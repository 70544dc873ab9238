/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * The platform window itself; null detaches.
 */
package org.pjsip.pjsua2;

import android.view.Surface;

public class WindowHandle {

    /** No video is drawn here, so the surface is not used. */
    public void setWindow(Surface window) {
    }
}
