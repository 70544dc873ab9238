/*
 * Part of the stand-in for the tee3 AVD video-conference SDK (cn.tee3.avd; a native SDK), which
 * no registry serves. This build has no room server: nothing is ever published to or received
 * from a room, so no remote device appears and remote operations fail or do nothing; local
 * switches (microphone mute, hands-free) keep their state.
 * A camera, screen or microphone in a room.
 */
package cn.tee3.avd;

public class Device {

    private final String id;

    Device(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public enum DeviceStatus {
        none,
        ready,
        published,
        muted
    }
}
