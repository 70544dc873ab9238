/*
 * Wraps the default EventBus. Plain events are posted only when a subscriber exists for the
 * event's class, and the boolean result tells whether the event was sent. Sticky events are always
 * posted. Registering twice is avoided by checking first.
 */
package im.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能说明:EventBus消息发送与注册.
 */

public class EventBusHelper {

    public static boolean isNeedSend(Object object) {
        if (object != null) {
            return EventBus.getDefault().hasSubscriberForEvent(object.getClass());
        } else {
            return false;
        }
    }

    public static boolean sendEvent(Object object) {
        if (isNeedSend(object)) {
            EventBus.getDefault().post(object);
            return true;
        } else {
            return false;
        }
    }

    public static boolean sendEventStick(Object object) {
        // There is no subscriber check here, so later subscribers can still receive the event; the
        // result is always true.
        EventBus.getDefault().postSticky(object);
        return true;
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
