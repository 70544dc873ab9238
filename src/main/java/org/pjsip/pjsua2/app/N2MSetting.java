package org.pjsip.pjsua2.app;

import android.hardware.Camera;

import cn.tee3.avd.MVideo;

/**
 * Media settings of multi-party video calls. The camera published for the local video is the
 * front one when the device has one, otherwise the back one.
 */
public class N2MSetting {
    private static final N2MSetting INSTANCE = new N2MSetting();

    private N2MSetting() {
    }

    public static N2MSetting getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public MVideo.CameraType getCurrCameraType() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return MVideo.CameraType.front;
            }
        }
        return MVideo.CameraType.back;
    }
}
