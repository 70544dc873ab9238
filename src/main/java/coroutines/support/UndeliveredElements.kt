package coroutines.support

import coroutines.handleCoroutineException
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlin.coroutines.CoroutineContext

/**
 * Invokes this handler for an element that was not delivered; a failure of the handler
 * is passed to the coroutine exception handling of [context].
 */
internal fun <E> Function1<E, Unit>.callUndeliveredElement(element: E, context: CoroutineContext) {
    callUndeliveredElementCatchingException(element, null)?.let {
        handleCoroutineException(context, it)
    }
}

public fun <E> Function1<E, Unit>.callUndeliveredElementCatchingException(
    element: E,
    undeliveredElementException: UndeliveredElementException? = null
): UndeliveredElementException? {
    try {
        invoke(element)
    } catch (ex: Throwable) {
        // A new exception is made when none exists yet or the existing one wraps this same
        // throwable. Otherwise this failure is added as suppressed to the existing one, which is
        // returned.
        if (undeliveredElementException == null || undeliveredElementException.cause === ex) {
            return UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        } else {
            undeliveredElementException.addSuppressed(ex)
        }
    }
    return undeliveredElementException
}
