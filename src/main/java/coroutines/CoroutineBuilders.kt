/*
 * Builds and starts coroutines from suspend lambdas, with or without a receiver. createCoroutine
 * wraps the intercepted continuation in a SafeContinuation with the COROUTINE_SUSPENDED marker and
 * returns it without running the body. startCoroutine resumes with Unit at once.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume

public fun <T> (suspend () -> T).createCoroutine(
	completion: Continuation<T>
): Continuation<Unit> =
	SafeContinuation(createCoroutineUnintercepted(completion).intercepted(), COROUTINE_SUSPENDED)

public fun <T> (suspend () -> T).startCoroutine(
	completion: Continuation<T>
) {
	// intercepted() lets the context's ContinuationInterceptor, such as a dispatcher, decide where
	// the body first runs instead of running it directly on the calling thread.
	createCoroutineUnintercepted(completion).intercepted().resume(Unit)
}

public fun <R, T> (suspend R.() -> T).createCoroutine(
	receiver: R,
	completion: Continuation<T>
): Continuation<Unit> =
	SafeContinuation(createCoroutineUnintercepted(receiver, completion).intercepted(), COROUTINE_SUSPENDED)

public fun <R, T> (suspend R.() -> T).startCoroutine(
	receiver: R,
	completion: Continuation<T>
) {
	createCoroutineUnintercepted(receiver, completion).intercepted().resume(Unit)
}
