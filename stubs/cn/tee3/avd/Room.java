/*
 * Part of the stand-in for the tee3 AVD video-conference SDK (cn.tee3.avd; a native SDK), which
 * no registry serves. This build has no room server: nothing is ever published to or received
 * from a room, so no remote device appears and remote operations fail or do nothing; local
 * switches (microphone mute, hands-free) keep their state.
 * A conference room, one object per room id.
 */
package cn.tee3.avd;

import java.util.HashMap;
import java.util.Map;

public class Room {

    private static final Map<String, Room> rooms = new HashMap<>();

    /** Result code of an operation that needs the room server. */
    private static final int ERROR_NO_SERVER = -1;

    private final String roomId;
    MVideo video;
    MAudio audio;
    MScreen screen;

    private Room(String roomId) {
        this.roomId = roomId;
    }

    /** The room object for this id, made on first use. */
    public static synchronized Room obtain(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            rooms.put(roomId, room);
        }
        return room;
    }

    public String getRoomId() {
        return roomId;
    }

    /** Joining needs the room server, which cannot be reached here: the join fails. */
    public void join(String userId, String userName, JoinResultListener listener) {
        if (listener != null) {
            listener.onJoinResult(ERROR_NO_SERVER);
        }
    }

    /** Leaves the room and drops its media objects; it was never joined here. */
    public void leave(int reason) {
        synchronized (Room.class) {
            rooms.remove(roomId);
        }
        video = null;
        audio = null;
        screen = null;
    }

    /** Room events come from the server; with none here the listener is never called. */
    public void setListener(Listener listener) {
    }

    /** Options tune what the server sends; with none here they change nothing. */
    public void setOption(Option option, String value) {
    }

    public enum Option {
        ro_video_mixerdata_callback_format
    }

    public enum ConnectionStatus {
        connectFailed
    }

    public interface JoinResultListener {
        void onJoinResult(int result);
    }

    public interface Listener {
        void onJoinResult(int result);

        void onConnectionStatus(ConnectionStatus status);

        void onLeaveIndication(int reason, String userId);

        void onPublicData(byte[] data, int len, String fromUserId);

        void onPrivateData(byte[] data, int len, String fromUserId);

        void onAppDataNotify(String key, String value);

        void onRoomStatusNotify(RoomInfo.RoomStatus status);
    }
}
