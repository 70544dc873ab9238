/*
 * Wraps an upstream flow as a ChannelFlowOperator so that the context, capacity and overflow
 * settings of buffer-like operators merge into this one stage. create rebuilds the same wrapper
 * around the same upstream with the merged settings. flowCollect is where upstream items are
 * pulled, whether the operator calls it directly or feeds a channel through it.
 */
package flow

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperator
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class FusableChannelFlow<T>(
	upstream: Flow<T>,
	context: CoroutineContext = EmptyCoroutineContext,
	capacity: Int = Channel.OPTIONAL_CHANNEL,
	onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowOperator<T, T>(upstream, context, capacity, onBufferOverflow) {
	override fun create(
		context: CoroutineContext,
		capacity: Int,
		onBufferOverflow: BufferOverflow
	): ChannelFlow<T> {
		return FusableChannelFlow<T>(flow, context, capacity, onBufferOverflow)
	}

	/**
	 * Returning the bare upstream lets a caller discard this wrapper's buffering and context
	 * settings.
	 */
	override fun dropChannelOperators(): kotlinx.coroutines.flow.Flow<T> {
		return flow
	}

	override suspend fun flowCollect(collector: FlowCollector<T>) {
		flow.collect(collector )
	}
}
