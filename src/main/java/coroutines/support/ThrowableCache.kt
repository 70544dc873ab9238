package coroutines.support

import java.lang.reflect.Constructor

/**
 * Per-class cache of functions that copy an exception: each returned function makes a new
 * instance of the same class carrying the original as its cause, or returns null when the class
 * offers no suitable constructor.
 */
internal abstract class ThrowableCache {
    abstract fun get(cls: Class<out Throwable>): (Throwable) -> Throwable?
}

/**
 * Picks the public constructor of [cls] that can rebuild an exception with the original message
 * and cause: (String, Throwable), then (Throwable), then (String), then (). A copy whose message
 * differs from the original's is dropped (the class builds its own message), so the function then
 * gives null.
 */
internal fun createConstructor(cls: Class<out Throwable>): (Throwable) -> Throwable? {
    val ctors = cls.constructors.sortedByDescending { it.parameterTypes.size }
    for (ctor in ctors) {
        val make = forSignature(ctor) ?: continue
        val viaCauseOnly = ctor.parameterTypes.size == 1 && ctor.parameterTypes[0] == Throwable::class.java
        return { e ->
            make(e)?.takeIf { it.message == e.message || (viaCauseOnly && it.message == e.toString()) }
        }
    }
    return { null }
}

private fun forSignature(ctor: Constructor<*>): ((Throwable) -> Throwable?)? {
    val types = ctor.parameterTypes
    return when {
        types.size == 2 && types[0] == String::class.java && types[1] == Throwable::class.java ->
            { e -> attempt { ctor.newInstance(e.message, e) as Throwable } }
        types.size == 1 && types[0] == Throwable::class.java ->
            { e -> attempt { ctor.newInstance(e) as Throwable } }
        types.size == 1 && types[0] == String::class.java ->
            { e -> attempt { (ctor.newInstance(e.message) as Throwable).also { it.initCause(e) } } }
        types.isEmpty() ->
            { e -> attempt { (ctor.newInstance() as Throwable).also { it.initCause(e) } } }
        else -> null
    }
}

private inline fun attempt(block: () -> Throwable): Throwable? =
    try {
        block()
    } catch (e: Throwable) {
        null
    }
