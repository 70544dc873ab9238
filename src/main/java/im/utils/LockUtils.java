package im.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Waits on and signals a condition while holding its lock.
 */
public class LockUtils {

    /** Wakes every thread waiting on the condition. */
    public static void notifyThread(Lock lock, Condition condition) {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /** Waits until the condition is signalled. */
    public static void waitThread(Lock lock, Condition condition) {
        lock.lock();
        try {
            condition.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    /** Waits until the condition is signalled or the milliseconds have passed. */
    public static void waitThread(Lock lock, Condition condition, long millis) {
        lock.lock();
        try {
            condition.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }
}
