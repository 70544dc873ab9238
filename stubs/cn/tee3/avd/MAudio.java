/*
 * Part of the stand-in for the tee3 AVD video-conference SDK (cn.tee3.avd; a native SDK), which
 * no registry serves. This build has no room server: nothing is ever published to or received
 * from a room, so no remote device appears and remote operations fail or do nothing; local
 * switches (microphone mute, hands-free) keep their state.
 * Microphone and speaker of a room, one object per room.
 */
package cn.tee3.avd;

public class MAudio {

    /** Result code of an operation that needs the room server. */
    private static final int ERROR_NO_SERVER = -1;

    private Listener listener;
    private boolean microphoneMuted;
    private boolean handFree;

    private MAudio() {
    }

    public static synchronized MAudio getAudio(Room room) {
        if (room.audio == null) {
            room.audio = new MAudio();
        }
        return room.audio;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opening publishes the microphone to the room, which needs the server: it fails. */
    public void openMicrophone() {
        if (listener != null) {
            listener.onOpenMicrophoneResult(ERROR_NO_SERVER);
        }
    }

    /** Fails: the microphone is never open here. */
    public void closeMicrophone() {
        if (listener != null) {
            listener.onCloseMicrophoneResult(ERROR_NO_SERVER);
        }
    }

    /** Never open here (see openMicrophone). */
    public boolean isOpenMicrophone() {
        return false;
    }

    public void muteMicrophone() {
        microphoneMuted = true;
    }

    public void unmuteMicrophone() {
        microphoneMuted = false;
    }

    public boolean ismuteMicrophone() {
        return microphoneMuted;
    }

    /** true plays through the loudspeaker, false through the earpiece. */
    public void setHandFree(boolean handFree) {
        this.handFree = handFree;
    }

    public boolean isHandFree() {
        return handFree;
    }

    /** Audio levels of the room's speakers; none are reported here. */
    public static class AudioInfo {
    }

    public interface Listener {
        void onMicrophoneStatusNotify(Device.DeviceStatus status, String fromUserId);

        void onAudioLevelMonitorNotify(AudioInfo info);

        void onOpenMicrophoneResult(int result);

        void onCloseMicrophoneResult(int result);
    }
}
