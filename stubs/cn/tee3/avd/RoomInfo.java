/*
 * Part of the stand-in for the tee3 AVD video-conference SDK (cn.tee3.avd; a native SDK), which
 * no registry serves. This build has no room server: nothing is ever published to or received
 * from a room, so no remote device appears and remote operations fail or do nothing; local
 * switches (microphone mute, hands-free) keep their state.
 * Room information; only the status type is used, in a listener that is never called here.
 */
package cn.tee3.avd;

public class RoomInfo {

    public enum RoomStatus {
    }
}
