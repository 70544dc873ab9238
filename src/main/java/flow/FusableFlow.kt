/*
 * Declares a Flow that can absorb a coroutine context, buffer capacity and overflow policy through
 * fuse instead of being wrapped by further operators. The defaults of fuse equal
 * FusableChannelFlow's constructor defaults: an empty context, OPTIONAL_CHANNEL and SUSPEND.
 */
package flow

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * 如果一个[Flow]实例可以进行运算符融合，则实现此接口
 */
interface FusableFlow<T> : Flow<T> {
	override suspend fun collect(collector: FlowCollector<T>)

	/**
	 * 将当前[Flow]与给定的协程上下文、缓存容量和溢出策略融合，返回融合后的[Flow]
	 * @param context 协程上下文
	 * @param capacity 缓存池capacity
	 * @param onBufferOverflow 当[capacity]指定了缓存池的容量时应当使用的缓冲区溢出的策略
	 */
	fun fuse(
		context: CoroutineContext = EmptyCoroutineContext,
		capacity: Int = Channel.OPTIONAL_CHANNEL,
		onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
	): Flow<T>
}
