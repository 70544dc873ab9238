/*
 * Creates daemon threads at a fixed priority, each named from the given name and a counter kept
 * per factory.
 */
package thread

import java.util.concurrent.ThreadFactory

class NamedThreadFactory : ThreadFactory {
    private val name: String
    private val priority: Int
    private var threadCount = 0

    constructor(name: String, priority: Int = Thread.NORM_PRIORITY) {
        this.name = name
        this.priority = priority
    }

    override fun newThread(runnable: Runnable): Thread {
        val newThread = Thread(runnable)
        // The locked increment keeps numbers distinct across threads, so the name "io" gives
        // "AK-io 0", then "AK-io 1".
        newThread.name = "AK-" + name + " " + synchronized(this) { threadCount++ }
        newThread.priority = priority
        newThread.isDaemon = true
        return newThread
    }
}
