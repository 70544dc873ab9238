/*
 * Caches, per exception class, the function from createConstructor, so ClassValue computes it once
 * per class and reuses it.
 */
package coroutines.support

internal object ThrowableClassCache : ThrowableCache() {
    private val resultCache = object : ClassValue<(Throwable) -> Throwable?>() {
        override fun computeValue(type: Class<*>): (Throwable) -> Throwable? {
            return createConstructor(type as Class<out Throwable>)
        }
    }

    override fun get(cls: Class<out Throwable>): (Throwable) -> Throwable? {
        return resultCache[cls]
    }

}
