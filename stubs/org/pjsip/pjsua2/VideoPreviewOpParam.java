/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * Parameters of starting a preview: the window it is drawn into.
 */
package org.pjsip.pjsua2;

public class VideoPreviewOpParam {

    private final VideoWindowHandle window = new VideoWindowHandle();

    public VideoWindowHandle getWindow() {
        return window;
    }
}
