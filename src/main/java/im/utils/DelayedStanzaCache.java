/*
 * Holds stanzas under an id in a delay queue and hands each one to a callback once its delay has
 * run out. The constructor starts a daemon worker thread, so the callback runs on that thread, not
 * on the caller's. Callers only put; the worker takes expired items one at a time and passes the
 * queue to the callback as well.
 */
package im.utils;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Stanza;

public class DelayedStanzaCache {

    private DelayedTaskCallback callback = null;
    private DelayQueue delayQueue = new DelayQueue();

    private Thread worker;

    public DelayedStanzaCache(DelayedTaskCallback callback) {
        this.callback = callback;
        worker = new Thread(this::runWorker);
        worker.setDaemon(true);
        worker.setName("Cache Daemon");
        worker.start();
    }

    private void processQueue() {
        // take blocks until the head item's delay has expired, so this loop stops only when the
        // worker thread is interrupted.
        for (; ; ) {
            try {

                DelayedItem item = (DelayedItem) delayQueue.take();
                if (item != null) {
                    callback.doCallback(item, delayQueue);
                }
            } catch (InterruptedException ex) {
                break;
            }
        }
    }

    private void runWorker() {
        processQueue();
    }

    public void put(String id, Stanza object, long delay, TimeUnit delayUnit) {
        // The delay is converted to nanoseconds, so DelayedItem always receives nanoseconds; for
        // example, 2 SECONDS becomes 2,000,000,000.
        long delayInNanos = TimeUnit.NANOSECONDS.convert(delay, delayUnit);
        delayQueue.put(new DelayedItem(new ShapeItem(id, object), delayInNanos));
    }
}
