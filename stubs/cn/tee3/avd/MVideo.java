/*
 * Part of the stand-in for the tee3 AVD video-conference SDK (cn.tee3.avd; a native SDK), which
 * no registry serves. This build has no room server: nothing is ever published to or received
 * from a room, so no remote device appears and remote operations fail or do nothing; local
 * switches (microphone mute, hands-free) keep their state.
 * Cameras of a room, one object per room.
 */
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.List;

public class MVideo {

    /** Result code of an operation that needs the room server. */
    private static final int ERROR_NO_SERVER = -1;

    private Listener listener;

    private MVideo() {
    }

    public static synchronized MVideo getVideo(Room room) {
        if (room.video == null) {
            room.video = new MVideo();
        }
        return room.video;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Cameras published in the room: none without a server. */
    public List<Camera> getPublishedCameras() {
        return new ArrayList<>();
    }

    /** The user who owns the device; null for a device not in the room (all of them here). */
    public String getOwnerName(String deviceId) {
        return null;
    }

    /** Whether the device is this user's own; no device of this user is in a room here. */
    public boolean isSelfDevice(String deviceId) {
        return false;
    }

    /** Publishing needs the server, so the local camera is never published. */
    public boolean ispublishedLocalCamera() {
        return false;
    }

    /** Fails: reported to the listener, and the camera stays unpublished. */
    public void publishLocalCamera(CameraType type) {
        if (listener != null) {
            listener.onPublishLocalResult(ERROR_NO_SERVER, null);
        }
    }

    /** Fails: there is no published camera to withdraw. */
    public void unpublishLocalCamera() {
        if (listener != null) {
            listener.onUnpublishLocalResult(ERROR_NO_SERVER, null);
        }
    }

    /** Remote video needs the server; nothing is subscribed. */
    public void subscribe(String deviceId) {
    }

    public void unsubscribe(String deviceId) {
    }

    /** No video arrives, so no renderer is fed. */
    public void attachRender(String deviceId, VideoRenderer renderer) {
    }

    public void detachRender(VideoRenderer renderer) {
    }

    /** The bit rate is agreed with the server; with none it changes nothing. */
    public void setVideoBitrate(String deviceId, int minBitrate, int maxBitrate) {
    }

    public enum CameraType {
        front,
        back
    }

    public static class Camera extends Device {
        Camera(String id) {
            super(id);
        }
    }

    public interface Listener {
        void onCameraStatusNotify(Device.DeviceStatus status, String fromId);

        void onCameraDataNotify(int level, String description, String fromId);

        void onPublishCameraNotify(Camera camera);

        void onUnpublishCameraNotify(Camera camera);

        void onSubscribeResult(int result, String fromId);

        void onUnsubscribeResult(int result, String fromId);

        void onPublishLocalResult(int result, String fromId);

        void onUnpublishLocalResult(int result, String fromId);
    }
}
