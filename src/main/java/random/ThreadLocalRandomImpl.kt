/*
 * Gives each thread its own lazily created java.util.Random as the implementation behind
 * ImplBackedRandom.
 */
package random

import java.util.Random

class ThreadLocalRandomImpl : ImplBackedRandom() {
    // one java.util.Random per thread
    private val holder = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
    override val impl: Random
        get() { return holder.get() }
}
