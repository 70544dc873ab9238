package im.utils;

/**
 * EventBusHelper under the name some callers use.
 */
public class EventBus2 extends EventBusHelper {
}
