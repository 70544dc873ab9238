/*
 * Wraps one lock and its condition so threads can block in threadWait until another thread calls
 * notifyThread or notifyAllThread, or a timeout passes. Each method holds the lock around its
 * condition call, as Condition requires.
 */
package im.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadSignaler {
    private Lock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();

    /**
     * A signal sent while no thread is waiting is not remembered, so a later threadWait still
     * blocks.
     */
    public void notifyAllThread() {
        lock.lock();
        try {
            condition.signalAll();
        } catch (Exception e) {
            Log.e("ThreadMechanism", "" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public void notifyThread() {
        lock.lock();
        try {
            condition.signal();
        } catch (Exception e) {
            Log.e("ThreadMechanism", "" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public void threadWait(long time) {
        lock.lock();
        try {
            // await releases the lock while waiting and retakes it before returning. A timeout, a
            // signal and a spurious wakeup all return the same way, so callers cannot tell which
            // happened.
            condition.await(time, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag after the catch clears it, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            Log.e("ThreadMechanism", "" + e.getMessage());
        } catch (Exception e) {
            Log.e("ThreadMechanism", "" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public void threadWait() {
        lock.lock();
        try {
            condition.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e("ThreadMechanism", "" + e.getMessage());
        } catch (Exception e) {
            Log.e("ThreadMechanism", "" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }
}
