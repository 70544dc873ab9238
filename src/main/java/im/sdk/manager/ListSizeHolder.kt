/*
 * Holds one mutable listSize value, starting at 0, in a single lazily created instance reached
 * through ListSizeHolder.instance.
 */
package im.sdk.manager

class ListSizeHolder private constructor(){

    companion object {
        private val instanceLazy: ListSizeHolder by lazy { loadInstance() }

        private fun loadInstance(): ListSizeHolder {
            return InstanceHolder.INSTANCE
        }

        private object InstanceHolder {
            val INSTANCE = ListSizeHolder()
        }

        val instance: ListSizeHolder
            get() = instanceLazy
    }



    var listSize: Long = 0
}
