package im.sdk.manager

import ak.im.module.AKCDiscoverGlobal
import ak.im.module.AKCDiscoverInstance
import ak.im.module.AKCDiscoverNode
import app.im.AppContextHolder
import app.im.StringResourceIds
import im.utils.Log
import im.utils.ResourceUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Server discovery over HTTP: finds the server a search key (server id or address) names through
 * the discovery nodes ([AKCDiscoverNode] -> [AKCDiscoverInstance] -> the best server net info)
 * and hands the answer to the caller, which gives the server to AppConfigManager.
 */
class AKCDiscoverManager private constructor() {

    /** The search key of the last discovery. */
    @Volatile
    var lastServerSearchKey: String = ""

    /** Node ids the next discovery must use first, when one of them is up. */
    val forceAccess: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /**
     * Discovers the server of [key] off the main thread and calls [callback] with the answer on
     * the main thread. [policy] holds AKCServerGetPolicy bits (1 init, 2 use the cached
     * instance, 4 refresh); [forLogin] times the discovery as part of the login and [isAuto]
     * marks an automatic login in the log.
     */
    @JvmOverloads
    fun getServer(
        key: String,
        policy: Int,
        callback: (AKCDiscoverGlobal.DiscoverServerResponse) -> Unit,
        forLogin: Boolean = false,
        isAuto: Boolean = false
    ) {
        Log.i(TAG, "get server $key policy:$policy login:$forLogin auto:$isAuto")
        Observable.fromCallable { discoverServerSync(key, policy) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(it) }, { e ->
                Log.w(TAG, "discover failed:" + e.message)
                callback(AKCDiscoverGlobal.DiscoverServerResponse(false, null,
                    AKCDiscoverGlobal.DiscoverError(AKCDiscoverGlobal.AKCDiscoverError_Unkown, e.message ?: "")))
            })
    }

    /** The discovery itself, on the calling thread. */
    fun discoverServerSync(key: String, policy: Int): AKCDiscoverGlobal.DiscoverServerResponse {
        lastServerSearchKey = key
        if (policy and AKCDiscoverGlobal.AKCServerGetPolicy_DiscoverUseCache != 0) {
            val cached = AKCDiscoverInstance.queryDiscoverInstanceBy(key)
            if (cached != null && cached.isEffective()) {
                val r = cached.discoverServer()
                if (r.error.code == AKCDiscoverGlobal.AKCDiscoverError_NoError) {
                    return cached.bestAccessServer()
                }
            }
        }
        var lastError: AKCDiscoverGlobal.DiscoverError? = null
        for (node in AKCDiscoverNode.loadNodesSync()) {
            val r = node.queryDiscoverInstance(policy, key)
            val instance = r.instance
            if (r.error.code == AKCDiscoverGlobal.AKCDiscoverError_NoError && instance != null) {
                instance.configBestAccessServerNetInfo()
                // the discovery caches the server; the caller gets it read back from that cache
                val found = instance.discoverServer()
                if (found.error.code != AKCDiscoverGlobal.AKCDiscoverError_NoError) return found
                // a box not in use yet serves no one: the chooser takes "unUse" to its activation
                if (!instance.isBoxUse()) return AKCDiscoverGlobal.DiscoverServerResponse(false, null,
                    AKCDiscoverGlobal.DiscoverError(AKCDiscoverGlobal.AKCDiscoverError_BNOffline, "unUse"))
                return instance.bestAccessServer()
            }
            lastError = r.error
            // A server that does not exist or is stopped is the same on every node.
            if (r.error.code == AKCDiscoverGlobal.AKCDiscoverError_ServerNotFound ||
                r.error.code == AKCDiscoverGlobal.AKCDiscoverError_ServerStoped) {
                break
            }
        }
        return AKCDiscoverGlobal.DiscoverServerResponse(false, null, lastError
            ?: AKCDiscoverGlobal.DiscoverError(AKCDiscoverGlobal.AKCDiscoverError_ServerNotFound,
                ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.login_failed_hint_8)))
    }

    /**
     * The discovery nodes: with [mode] DiscoverNodeLoadMode_Init the list is first refreshed
     * from the network, with DiscoverNodeLoadMode_Get the saved list is used.
     */
    fun getDiscoverNodes(mode: Int): Observable<List<AKCDiscoverNode>> {
        if (mode != AKCDiscoverGlobal.DiscoverNodeLoadMode_Init) {
            return AKCDiscoverNode.loadNodes()
        }
        return Observable.create<Unit> { emitter ->
            AKCDiscoverNode.updateNodesOnline({
                emitter.onNext(Unit)
                emitter.onComplete()
            }, { e ->
                Log.w(TAG, "update nodes failed:" + e.message)
                emitter.onNext(Unit)
                emitter.onComplete()
            })
        }.flatMap { AKCDiscoverNode.loadNodes().take(1) }
    }

    companion object {
        private const val TAG = "AKCDiscoverManager"
        private val INSTANCE by lazy { AKCDiscoverManager() }

        @JvmStatic
        fun getInstance(): AKCDiscoverManager = INSTANCE
    }
}
