/*
 * Small concurrency helpers: a set that compares by identity, a reflective switch that makes a
 * ScheduledThreadPoolExecutor drop cancelled tasks from its queue, and an inline lock wrapper.
 */
package coroutines.support

import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.locks.ReentrantLock

internal fun <E> identitySet(expectedSize: Int): MutableSet<E> = Collections.newSetFromMap(IdentityHashMap(expectedSize))

// Null when the executor does not offer setRemoveOnCancelPolicy
private val removeOnCancelPolicyMethod = try {
    ScheduledThreadPoolExecutor::class.java.getMethod("setRemoveOnCancelPolicy", Boolean::class.java)
} catch (e: Throwable) {
    null
}

/**
 * Returns true only when the executor is a ScheduledThreadPoolExecutor and the reflective call
 * succeeds; any exception is swallowed and reported as false.
 */
internal fun removeFutureOnCancel(executor: Executor): Boolean {
    try {
        if (executor !is ScheduledThreadPoolExecutor) return false
        val method = removeOnCancelPolicyMethod ?: return false
        method.invoke(executor, true)
        return true
    } catch (e: Throwable) {
        return false
    }
}

internal inline fun <T> ReentrantLock.withLock(action: () -> T): T {
    lock()
    try {
        return action()
    } finally {
        unlock()
    }
}
