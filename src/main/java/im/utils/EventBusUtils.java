package im.utils;

/**
 * EventBusHelper under the name some callers use.
 */
public class EventBusUtils extends EventBusHelper {
}
