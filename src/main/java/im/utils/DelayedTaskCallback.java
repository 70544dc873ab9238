/*
 * Callback that receives a DelayedItem along with a DelayQueue of such items.
 */
package im.utils;

import java.util.concurrent.DelayQueue;

public interface DelayedTaskCallback {
    void doCallback(DelayedItem item, DelayQueue<DelayedItem> queue);
}
