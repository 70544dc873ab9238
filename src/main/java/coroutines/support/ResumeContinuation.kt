/*
 * Bridges a coroutine's completion to an existing continuation. Whichever completion hook runs,
 * the final state passes through recoverResult and goes to continuation, either directly or
 * through its interceptor. It also exposes that continuation as its caller stack frame.
 */
package coroutines.support

import coroutines.recoverResult
import kotlinx.coroutines.AbstractCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Coroutine that hands its final state back to [continuation].
 */
open class ResumeContinuation<T>(
    context: CoroutineContext,
    @JvmField val continuation: Continuation<T>
) : AbstractCoroutine<T>(context, true, true),
    CoroutineStackFrame {

    /**
     * Resumes on the current thread without dispatching, unlike c below.
     */
    override fun R(state: Any?) {
        continuation.resumeWith(recoverResult(state, continuation))
    }

    open fun afterCompletionUndispatched() {}

    // Resumes through the continuation's interceptor
    override fun c(state: Any?) {
        continuation.intercepted().resumeCancellableWith(recoverResult(state, continuation))
    }

    final override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    final override fun getStackTraceElement(): StackTraceElement? = null

    final override fun u(): Boolean = true
}
