// Stand-in for Anko Commons (org.jetbrains.anko, Async.kt), which no registry serves:
// doAsync runs a block on a background thread, uiThread hands a result back to the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Receiver of a [doAsync] block. The owner is held weakly, so a screen that is gone can be
 * collected while its background work still runs; [uiThread] then skips its block.
 */
class AnkoAsyncContext<T>(internal val weakRef: WeakReference<T>)

private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

private val backgroundExecutor: ExecutorService by lazy {
    Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())
}

/**
 * Runs [f] with the owner on the main thread: at once when already there, otherwise posted.
 * Returns false, and runs nothing, when the owner has been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}

/**
 * Runs [task] on a background thread with this object as the weakly held owner. An exception
 * thrown by the task is printed and dropped, as Anko's default crash logger does.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            thr.printStackTrace()
        }
    }
}
