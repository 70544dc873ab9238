/*
 * Gives callers access to the per-conversation top-message providers through fire-and-forget calls
 * and RxJava Observables. Each public method moves its work onto an Anko doAsync background task,
 * finds or creates the conversation's provider through getProvider, and calls the matching
 * provider method. confirm and last report through their emitter: one value and completion on
 * success, otherwise an AKStrException error. Providers are created only for conversations that
 * SessionManager knows, and are kept in a concurrent map keyed by with.
 */
package im.sdk.manager

import ak.im.module.AKSessionBean
import ak.im.module.AKStrException
import ak.im.module.ChatMessage
import im.utils.Log
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import java.util.concurrent.ConcurrentHashMap

object TopMessageManager {

    /**
     * 按会话(with)缓存未确认置顶消息的provider
     */
    val providers = ConcurrentHashMap<String, AKCUnConfirmedTopMessageProvider>()

    /**
     * 添加消息
     * @param message: ChatMessage
     */
    private fun AnkoAsyncContext<TopMessageManager>.addMessageAsync(message: ChatMessage) {
        val with = message.with
        // If no provider can be made for the message's conversation, the message is dropped.
        val provider: AKCUnConfirmedTopMessageProvider? = getProvider(with!!)
        provider?.add(message)
    }

    /**
     * confirm返回异步信号
     * @param with: String
     * @param seqNos: List<Long>
     * @param emitter: ObservableEmitter<String>
     */
    private fun confirmAsync(with: String, seqNos: List<Long>, emitter: ObservableEmitter<String>) {
        // The server round trip runs off the subscriber's thread.
        doAsync { confirmOnWorker(with, seqNos, emitter) }
    }

    /**
     * confirm返回异步信号
     * @param with: String
     * @param seqNos: List<Long>
     * @param emitter: ObservableEmitter<String>
     */
    private fun AnkoAsyncContext<TopMessageManager>.confirmOnWorker(with: String, seqNos: List<Long>, emitter: ObservableEmitter<String>) {
        val provider: AKCUnConfirmedTopMessageProvider? = getProvider(with)
        // A missing provider is reported the same way as a server refusal.
        val confirm: Boolean = provider?.confirm(seqNos) ?: false
        if (!confirm) {
            emitter.onError(AKStrException("other exception"))
            return
        }

        emitter.onNext("success")
        emitter.onComplete()
    }

    /**
     * 获取到的ChatMessage的异步信号
     * @param with: String
     * @param forceQuery: Boolean
     * @param emitter: ObservableEmitter<ChatMessage>
     */
    private fun lastAsync(with: String, forceQuery: Boolean, emitter: ObservableEmitter<ChatMessage>) {
            doAsync {
                lastOnWorker(with, forceQuery, emitter)
            }
    }

    /**
     * 获取ChatMessage的异步信号
     * @param with: String
     * @param forceQuery: Boolean
     * @param emitter: ObservableEmitter<ChatMessage>
     */
    private fun AnkoAsyncContext<TopMessageManager>.lastOnWorker(with: String, forceQuery: Boolean, emitter: ObservableEmitter<ChatMessage>) {
        val provider: AKCUnConfirmedTopMessageProvider? = getProvider(with)
        // A null result, from a missing provider or a list still empty after the query, is
        // reported as an error rather than as an empty completion.
        val last: ChatMessage? = provider?.last(forceQuery) ?: null
        if (last == null) {
            emitter.onError(AKStrException("other exception"))
            return
        }

        emitter.onNext(last)
        emitter.onComplete()
    }

    /**
     * 移除异步信号
     * @param with: String
     * @param seqNos: List<Long>
     */
    private fun AnkoAsyncContext<TopMessageManager>.removeOnWorker(with: String, seqNos: List<Long>) {
        val provider: AKCUnConfirmedTopMessageProvider? = getProvider(with)
        // Without a provider, nothing is removed and nothing is reported.
        provider?.remove(seqNos)
    }

    /**
     * 获取provider
     * @param with: String
     */
    private fun getProvider(with: String): AKCUnConfirmedTopMessageProvider? {
        Log.i("TOP MESSAGE", "getProvider:$with")
        // An existing provider is reused without consulting SessionManager.
        var provider: AKCUnConfirmedTopMessageProvider? = providers[with]
        if (provider == null) {
            val session: AKSessionBean? = SessionManager.getInstance().getAKSession(with)
            if (session == null) {//没有关联到任何session
                Log.w("TOP MESSAGE", "session is null")
                return null
            }

            val created = AKCUnConfirmedTopMessageProvider(with = with)
            // If two threads race, putIfAbsent keeps the first stored provider, and the other
            // thread returns that one while discarding its own.
            provider = providers.putIfAbsent(with, created) ?: created
        }
        return provider
    }

    /**
     * 添加消息
     * @param message: ChatMessage
     */
    fun add(message: ChatMessage) {
        doAsync {
            addMessageAsync(message)
        }
    }

    /**
     * 确认消息
     * @param with: String
     * @param seqNos: List<Long>
     */
    fun confirm(with: String, seqNos: List<Long>): Observable<String> = Observable.create { emitter -> confirmAsync(with, seqNos, emitter) }

    /**
     * 获取最后一条未确认消息
     * @param with: String
     * @param forceQuery: Boolean
     */
    fun last(with: String, forceQuery: Boolean): Observable<ChatMessage> = Observable.create { emitter -> lastAsync(with, forceQuery, emitter) }

    /**
     * 移除消息
     * @param with: String
     * @param seqNos: List<Long>
     */
    fun remove(with: String, seqNos: List<Long>) {
        // The removal runs in the background, and no result is returned to the caller.
        doAsync { removeOnWorker(with, seqNos) }
    }

}
