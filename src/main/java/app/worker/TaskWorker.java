package app.worker;

import app.callback.Handler;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One background thread that runs the handlers given to addHandler, one at a time, in the
 * order they were added. initilize starts the thread; destroy stops it and drops the handlers
 * not yet run.
 */
public class TaskWorker {
    private final BlockingQueue<Handler> queue = new LinkedBlockingQueue<>();
    private volatile Thread thread;
    private volatile boolean running;

    public void initilize(String name) {
        initilize(name, Thread.NORM_PRIORITY);
    }

    /**
     * @param priority the worker thread's priority, Thread.MIN_PRIORITY (1) to
     *                 Thread.MAX_PRIORITY (10)
     */
    public synchronized void initilize(String name, int priority) {
        if (thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this::loop, name);
        thread.setPriority(priority);
        thread.setDaemon(true);
        thread.start();
    }

    private void loop() {
        while (running && thread == Thread.currentThread()) {
            Handler handler;
            try {
                handler = queue.take();
            } catch (InterruptedException e) {
                break;
            }
            try {
                handler.execute();
            } catch (Throwable t) {
                // One failing handler does not stop the worker.
                Log.e("TaskWorker", Thread.currentThread().getName() + " handler failed: " + t);
            }
        }
    }

    public void addHandler(Handler handler) {
        if (handler != null) {
            queue.offer(handler);
        }
    }

    public synchronized void destroy() {
        running = false;
        queue.clear();
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
