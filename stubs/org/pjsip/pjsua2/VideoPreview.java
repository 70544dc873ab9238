/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * The local camera preview of a capture device. No camera is opened here, so nothing is drawn.
 */
package org.pjsip.pjsua2;

public class VideoPreview {

    public VideoPreview(int devId) {
    }

    public void start(VideoPreviewOpParam param) throws Exception {
    }

    public void stop() throws Exception {
    }
}
