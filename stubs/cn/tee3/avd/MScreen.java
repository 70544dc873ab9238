/*
 * Part of the stand-in for the tee3 AVD video-conference SDK (cn.tee3.avd; a native SDK), which
 * no registry serves. This build has no room server: nothing is ever published to or received
 * from a room, so no remote device appears and remote operations fail or do nothing; local
 * switches (microphone mute, hands-free) keep their state.
 * Shared screens of a room, one object per room.
 */
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.List;

public class MScreen {

    private MScreen() {
    }

    public static synchronized MScreen getScreen(Room room) {
        if (room.screen == null) {
            room.screen = new MScreen();
        }
        return room.screen;
    }

    /** Screen events come from the server; with none here the listener is never called. */
    public void setListener(Listener listener) {
    }

    /** Screens shared in the room: none without a server. */
    public List<ScreenWindow> getPublishedScreens() {
        return new ArrayList<>();
    }

    /** Remote screens need the server; nothing is subscribed. */
    public void subscribe(String screenId) {
    }

    public void unsubscribe(String screenId) {
    }

    public static class ScreenWindow extends Device {
        ScreenWindow(String id) {
            super(id);
        }
    }

    public interface Listener {
        void onScreenStatusNotify(Device.DeviceStatus status, String fromId);

        void onScreenDataNotify(int level, String description, String fromId);

        void onPublishScreenNotify(ScreenWindow screen);

        void onUnpublishScreenNotify(ScreenWindow screen);

        void onSubscribeResult(int result, String fromId);

        void onUnsubscribeResult(int result, String fromId);
    }
}
