package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

/**
 * An operator that transforms one flow (specified by [d] property)
 * using an intermediate or an additional [ChannelFlow.context] that is "fused" (executes in the same
 * coroutine as the downstream flow collector if its dispatcher is compatible).
 */
abstract class ChannelFlowOperator<S, T>(
    @JvmField protected val d: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Runs h in newContext on the current thread without dispatching; the collector is wrapped
     * using the caller's original context first.
     */
    private suspend fun collectWithContextUndispatched(collector: FlowCollector<T>, newContext: CoroutineContext) {
        val collectContext = coroutineContext
        val newCollector = collector.a(collectContext)
        // invoke h(newCollector) directly in the new context, without dispatching
        withContextUndispatched(newContext, newCollector) {
            h(it)
        }
    }

    protected abstract suspend fun h(collector: FlowCollector<T>)

    /**
     * Channel path: each emitted value is sent into the producer scope's channel.
     */
    override suspend fun c(scope: ProducerScope<T>) =
        h(SendingCollector(scope))

    /**
     * Only the OPTIONAL_CHANNEL capacity may skip the channel; any other capacity, or a dispatcher
     * change, goes through the channel-based collect in the superclass.
     */
    override suspend fun collect(collector: FlowCollector<T>) {
        // fast path when channel creation is optimized away, just collect with the current context
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            // Go linear: no additional contexts, no dispatchers, no concurrent stuff, etc
            val collectContext = coroutineContext
            // Merges the operator's context into the collector's; equality below means the
            // operator's context adds nothing new.
            val newContext = newCoroutineContext(collectContext, context)
            if (newContext == collectContext) { // no additional context elements
                // Nothing differs, so h runs in the caller's coroutine with no context switch.
                return h(collector)
            }
            // Same interceptor means no thread hop is needed, so only the other context elements
            // change and no dispatch is required.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // slow path otherwise
        return super.collect(collector)
    }

    override fun toString(): String = "$d -> ${super.toString()}"
}
