/*
 * Keeps the list of discovery nodes and uses each one to look up a server instance by search key.
 * Nodes come from a network update (updateNodesOnline → saveNodes), from the local key-value store
 * (loadNodesSync), or, if neither yields anything, from an encrypted asset or a single built-in
 * node (loadAndSaveDefaultNodes, defaultNode). Each node is stored as Gson JSON under
 * NODE_CACHE_PERFIX + id, and a separate JSON array of ids under NODES_IDS_CACHE_KEY sets which
 * nodes are loaded and in what order. queryDiscoverInstance records each request's latency, or a
 * DEFAULT_SCORE penalty, in latencySamples. It then recomputes detectScore as a weighted moving
 * average and saves the node, so the scores persist between runs.
 */
package ak.im.module

import ak.application.AKApplication
import app.db.KVDBHelper
import app.im.AppContextHolder
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import ak.im.uitls.AKCCheckPoint
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.HttpURLTools
import im.utils.Log
import im.utils.ResourceUtils
import ak.retrofit.NodeInfoListResult
import android.os.Build
import android.text.TextUtils
import api.ApiClientFactory
import app.config.AppConfig
import app.config.NetworkUtils
import rx.RxObserver
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.math.BigDecimal
import java.time.Instant
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.StreamResetException
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.HttpException

/**
 * Gson creates instances through the no-arg constructor, so any field missing from the JSON keeps
 * its initializer. Every non-transient field, including latencySamples, detectScore and
 * MAX_DETECT_SAMPLES_NUM, is written by save() and read back by loadNodesSync.
 */
class AKCDiscoverNode {

    @SerializedName("nodeId")
    var id: String =""

    @SerializedName("nodeIp")
    var ip: String =""

    @SerializedName("nodeLocation")
    var location: String =""

    @SerializedName("nodeVendor")
    var vendor: String =""

    /**
     * Holds the same 8336/8663 pair that discoveryUrl falls back to, but discoveryUrl builds its
     * own map and never reads this field.
     */
    var port: Map<String, Long> = mapOf("http" to 8336L, "https" to 8663L)

    @SerializedName("nodeParentId")
    var nodeParentId: String =""

    @SerializedName("nodeType")
    var nodeType :String=""


    @SerializedName("nodeName")
    var nodeName :String=""

    @SerializedName("nodeManageIp")
    var nodeManageIp :String=""

    @SerializedName("nodeManagePort")
    var nodeManagePort :String=""

    @SerializedName("nodeStatus")
    var nodeStatus :String=""


    @SerializedName("dataValid")
    var dataValid :String=""

    @SerializedName("creatTime")
    var creatTime :String=""

    @SerializedName("updateTime")
    var updateTime :String=""


    /**
     * Both ports are kept as strings because that is how the node JSON carries them.
     * getServerNodePort turns them into numbers, and compare checks them as raw strings.
     */
    class DiscoverPort {
        var http: String = ""

        var https: String = ""
    }

    /**
     * An empty DiscoverPort means no ports were configured. getServerNodePort then returns an
     * empty map and discoveryUrl uses its defaults.
     */
    @SerializedName("discoveryServerNodePort")
    var discoveryServerNodePort: DiscoverPort = DiscoverPort()
    
    /**
     * There are three cases: both ports empty gives an empty map, only https empty gives an
     * http-only map, and anything else parses both. toLong throws NumberFormatException on
     * non-numeric text, and also when http is empty but https is set. discoveryUrl catches that
     * and falls back to the default ports.
     */
    fun getServerNodePort(): Map<String, Long> {
        return if(discoveryServerNodePort.https.isEmpty() && discoveryServerNodePort.http.isEmpty()) {
            mapOf()
        } else if(discoveryServerNodePort.https.isEmpty()) {
            mapOf("http" to discoveryServerNodePort.http.toLong())
        } else {
            mapOf("http" to discoveryServerNodePort.http.toLong(), "https" to discoveryServerNodePort.https.toLong())
        }
    }


    /**
     * Raised only when queryDiscoverInstance gets a non-200 status. It is saved with the node and
     * shown by toString.
     */
    var detectFailedCount: Int = 0
    /**
     * Starts at the penalty value 9999. saveNodes overrides it to 0 or 400 for new or changed
     * nodes. After the first probe it is replaced by the weighted average of the latest samples.
     */
    var detectScore: Int=DEFAULT_SCORE.toInt()

    // 保留的最大延迟样本数
    var MAX_DETECT_SAMPLES_NUM = 15
    /**
     * Latency samples in milliseconds, oldest first. calculateTheDetectScoreByRule keeps the list
     * at MAX_DETECT_SAMPLES_NUM entries or fewer by dropping from the front.
     */
    var latencySamples: MutableList<Double> = mutableListOf()

    /**
     * Takes the newest min(samples, size) entries and weights them from realSamples down to 1, so
     * the newest sample counts most. It divides by the triangular number n. With samples 5 and
     * list [100, 200, 300]: n = 3*4/2 = 6, sum = 300*3 + 200*2 + 100*1 = 1400, and 1400/6 =
     * 233.33, which becomes 233.
     */
    fun calculateDetectScoreWMA(samples: Int): Int {
        var realSamples = samples
        if (latencySamples.size < realSamples) {
            realSamples = latencySamples.size
        }
        // n is the sum of the weights 1..realSamples, so the result is a true weighted mean. An
        // empty list gives n = 0, and the early return of 0 avoids dividing by zero.
        val n = realSamples * (realSamples + 1) / 2
        if(n == 0) {
            return 0
        }
        var sum: Double = 0.0
        val sb = StringBuffer()
        sb.append("calc WMA = (")
        // The lower bound is computed once, before realSamples starts to shrink, so the range
        // covers exactly the newest realSamples indices. The break before the last " + " only
        // keeps the log text tidy.
        for (i in latencySamples.size - 1 downTo latencySamples.size - realSamples) {
            sum += latencySamples[i] * realSamples
            sb.append(latencySamples[i].toString() + " * " + realSamples)
            realSamples--
            if (realSamples < 1) {
                break
            }
            sb.append(" + ")
        }

        // Rounds half-up to two decimals, then toInt truncates those decimals. The score is
        // therefore the whole-number part of the average.
        val wma = BigDecimal(sum / n)
            .setScale(2, BigDecimal.ROUND_HALF_UP)
            .toInt()

        Log.w("DISCOVER|AKCDiscoverNode", sb.append(") / ${n} = ${wma}").toString())

        return wma;
    } // calculate_WMA

    /**
     * Records one latency sample and refreshes detectScore from the newest five. Callers pass
     * DEFAULT_SCORE after a failure, so failures pull the average up sharply.
     */
    fun calculateTheDetectScoreByRule(latency: Long){
        // Clamps to Int.MAX_VALUE so a very large Long does not wrap to a negative value when
        // narrowed.
        val score = if (latency > Int.MAX_VALUE) Int.MAX_VALUE else latency.toInt()
        Log.d("DISCOVER|AKCDiscoverNode", "calculateDetectScore:" + id + "," + score)
        // A list loaded from storage may be longer than the cap, for example if
        // MAX_DETECT_SAMPLES_NUM was saved smaller. The list is cut to the newest MAX entries,
        // copied with toList() so that clear() does not disturb the sublist view.
        if(latencySamples.size > MAX_DETECT_SAMPLES_NUM) {
            val lastSubMaxDetectNum=latencySamples.subList(latencySamples.size-MAX_DETECT_SAMPLES_NUM,latencySamples.size).toList()
            latencySamples.clear()
            latencySamples.addAll(lastSubMaxDetectNum)
        }
        // At the cap, the oldest sample is removed so that the add below keeps the size at
        // MAX_DETECT_SAMPLES_NUM.
        if(latencySamples.size == MAX_DETECT_SAMPLES_NUM) {
            latencySamples.removeAt(0)
        }
        // The value is already an integer, so setScale only stores it as a Double with no
        // fractional part.
        latencySamples.add(BigDecimal(score).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble())

        // Only the newest five samples count toward the score, even though up to
        // MAX_DETECT_SAMPLES_NUM are kept.
        detectScore = calculateDetectScoreWMA(5)
    }


    /**
     * 比较传入的对象与当前对象是否相等，需要id、ip、http port、https port完全相等
     * @return Boolean true-相等，false-不相等
     */
    fun compare(other: AKCDiscoverNode?): Boolean {
        // Location, vendor, name and scores are ignored. saveNodes treats a node as changed only
        // when id, ip or either port string differs.
        return if(other == null)
            false
        else
        other.id == id && other.ip == ip &&
                other.discoveryServerNodePort.http == discoveryServerNodePort.http &&
                (other.discoveryServerNodePort.https == discoveryServerNodePort.https)
    }


    /**
     * Uses the configured ports when getServerNodePort returns a non-empty map without throwing.
     * Otherwise it falls back to 8336/8663.
     */
    fun discoveryUrl(): String {
        var p = mapOf("http" to 8336L, "https" to 8663L)
        try {
            val sp = getServerNodePort()
            if (!sp.isEmpty()) {
                p = sp
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return if (p.containsKey("https")) "https://" + ip + ":" + p["https"] else "http://" + ip + ":" + p["http"]
    }

    /**
     * Runs a blocking GET /discovery against this node (call.execute()), so it must run off the
     * main thread. The returned response starts as status 1 with error code -1. Only a successful
     * parse sets instance and adds status flags, and each failure path overwrites error. Whatever
     * the outcome, save() at the end persists this node's updated samples and score.
     */
    fun queryDiscoverInstance(flags: Int, searchKey: String): AKCDiscoverGlobal.DiscoverInstanceResponse {
        Log.i(TAG, "discover server " + searchKey + " in node " + ip+",in"+Thread.currentThread().name)
        // The login checkpoint timing brackets only the HTTP call. actionPointEnd is reached only
        // after execute() returns, so an exception leaves the "idp" point started.
        if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null) {
            AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN", "idp")
        }
        val start = System.currentTimeMillis()
        // If apiCall returns null, no branch below runs, and the caller gets this initial response
        // with error code -1.
        val response = AKCDiscoverGlobal.DiscoverInstanceResponse(1, null, AKCDiscoverGlobal.DiscoverError(-1, ""))
        try {
            var params           = hashMapOf<String, String>()
            params["serverId"]   = searchKey
            params["product"]    = "zenchat"
            params["deviceType"] = "android"
            params["deviceId"]   = AppConfigManager.getInstance().getmLoginCfg().getUuid()
            params["ver"]        = AppConfigManager.getInstance().getVersion()

            // Targets this node's own discoveryUrl, so each node is probed separately. The
            // remaining arguments go to AKCDiscoverGlobal.apiCall unchanged.
            val call = AKCDiscoverGlobal.apiCall(
                discoveryUrl(),
                "/discovery",
                0, "GET", params, false, 10
            )

            // A null call skips all scoring, so a node for which no call could be built keeps its
            // previous samples.
            if (call != null) {
                Log.d(TAG, "discover instance will execute")
                val result = call.execute()
                Log.d(TAG, "discover instance executed." + result.code())
                if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null) {
                    AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN", "idp")
                }
                // For any non-200 status, the node gets a failure count and a 9999 sample. The
                // error is 300001, with the HTTP status in both the description and
                // httpStatusCode.
                if (result.code() != 200) {
                    Log.e(TAG, "discover instance err " + result.code())
                    detectFailedCount += 1
                    calculateTheDetectScoreByRule(DEFAULT_SCORE)
                    response.error.code = 300001
                    response.error.description = ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResourceIds.login_failed_hint_20,
                        result.code().toString()
                    )
                    response.error.httpStatusCode = result.code()
                } else {
                    // The measured latency runs from before the parameters were built until after
                    // execute() returned, so it includes local setup time as well as the round
                    // trip.
                    calculateTheDetectScoreByRule(System.currentTimeMillis() - start)
                    var loc = "CN"
                    val geo = result.header("x-ak-geo", "CN")
                    val deviceIp = result.header("x-ak-ip", "")
                    // Parsing assumes the body is a JSON object. A non-object body makes
                    // asJsonObject throw, which the catch below turns into error 300007.
                    val objO = JsonParser.parseString(result.body()?.string())
                    val discoveryObj = objO.asJsonObject
                    Log.e("返回数据",discoveryObj.toString())
                    // A body without both return_code and description is treated as malformed
                    // (300003).
                    if(discoveryObj.has("return_code") && discoveryObj.has("description")) {
                        val returnCode = discoveryObj["return_code"].asInt
                        // Both a return_code of 0 and the presence of return_ob are required. A
                        // zero code with no return_ob falls to the else branch with error 300002.
                        if(returnCode == 0 && discoveryObj.has("return_ob")){
                            val obj = discoveryObj["return_ob"].asJsonObject
                            Log.d(TAG, "discover instance success will load")
                            if (!TextUtils.isEmpty(result.headers()?.get("X-AK-Loc"))) {
                                loc = result.headers()?.get("X-AK-Loc")!!
                            }
                            Log.d(TAG, "discover instance loc:" + loc)
                            obj.addProperty("location", loc)
                            obj.addProperty("geo", geo)
                            // Reuses the cached instance for this search key, or creates one
                            // tagged with searchKey. The best entry is captured before load() so
                            // it can be compared with the best entry after reloading.
                            var discInst: AKCDiscoverInstance? = AKCDiscoverGlobal.getDiscoverInstance(
                                AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX + searchKey,
                                { AKCDiscoverInstance().apply { this.searchKey = searchKey } }
                            )
                            // Scores the existing entries with flag 1 before load(), so
                            // bestAccessServerNetInfo points into the old server_net_info list.
                            discInst!!.scoreServerNetInfo(1)
                            // -1 means no best entry had been chosen, and then there is nothing to
                            // compare after reloading.
                            val bestAccessServerNetInfo = if (discInst.bestAccessServerNetInfo != -1)
                                discInst.server_net_info[discInst.bestAccessServerNetInfo] else null
                            obj.addProperty("nodeId", id)
                            obj.addProperty("deviceIp", deviceIp)
                            discInst.load(obj)
                            // changed.first says whether the loaded data differs from what was
                            // stored. changed.second is the previously stored instance, or null if
                            // there was none.
                            val changed = discInst.isChange()
                            discInst.needRestartZt()
                            if (changed.first) {
                                Log.e(TAG, "instance changed,current:" + discInst + ",local:" + (changed.second ?: "null"))
                            }
                            // Entries are matched to old entries by node_id, and each matched
                            // entry takes over the old scores before the reset rules below are
                            // applied.
                            if (changed.second != null) {
                                for (i in 0 until discInst.server_net_info.size) {
                                    val serverNetInfo = discInst.server_net_info[i]
                                    val oldInfo =
                                        changed.second!!.server_net_info.firstOrNull { it.node_id == serverNetInfo.node_id }
                                    if (oldInfo != null) {
                                        serverNetInfo.copyScores(oldInfo)// 沿用旧实例中的分数
                                        // If the address and both ports are unchanged, the scores
                                        // are kept unless reset_duration is still ahead of now. If
                                        // any of them changed, the copied scores are always
                                        // cleared.
                                        if (serverNetInfo.ip() == oldInfo.ip() &&
                                            serverNetInfo.discovery_port == oldInfo.discovery_port &&
                                            serverNetInfo.detect_port == oldInfo.detect_port
                                        ) {
                                            // Instant needs API 26, so older devices get the same
                                            // epoch seconds from currentTimeMillis / 1000.
                                            val nowSec =
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Instant.now().epochSecond else System.currentTimeMillis() / 1000
                                            if (serverNetInfo.reset_duration > nowSec) {
                                                serverNetInfo.reSet(searchKey)       //未过期，清掉分数
                                            }
                                        } else {
                                            serverNetInfo.reSet(searchKey)     //ip或端口改变，清理一下分数
                                        }
                                        // Bit 8 in the caller's flags forces a reset of every
                                        // matched entry, whatever the rules above decided.
                                        if (flags.hasFlag(8)) {
                                            serverNetInfo.reSet(searchKey)
                                        }
                                    }
                                }
                            }
                            // Status flag 4 is set only when the previous best entry still exists
                            // under the same node_id and is equal to it after reloading.
                            if (bestAccessServerNetInfo != null) {
                                val nowBest = discInst.server_net_info.firstOrNull {it.node_id==bestAccessServerNetInfo.node_id  }
                                if (nowBest != null && nowBest == bestAccessServerNetInfo
                                ) {
                                    response.status = response.status.addFlag(4)
                                }
                            }
                            if (changed.first) {
                                response.status = response.status.addFlag(2)
                            }
                            // If the caller passed flag 4, rescoring uses 2 plus 16; otherwise it
                            // uses 2 plus 8.
                            val scoreFlag = if (flags.hasFlag(4)) 2.addFlag(16) else 2.addFlag(8)

                            if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null) {
                                AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN", "as")
                            }
                            // Rescoring and choosing the best entry must happen after the score
                            // copying and resets above, so that the choice uses the adjusted
                            // scores.
                            discInst.scoreServerNetInfo(scoreFlag)
                            discInst.configBestAccessServerNetInfo()

                            if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null) {
                                AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN", "as")
                            }

                            // The instance is saved before being attached to the response, so the
                            // next getDiscoverInstance call for this key sees the reloaded data.
                            discInst.save()


                            response.instance = discInst
                        } else {
                            // 服务端返回错误码，优先使用本地的错误描述
                            response.error.code = if (returnCode == 0) 300002 else returnCode
                            // A local message is looked up under 1000000 + returnCode. The
                            // server's description is used only when no local message exists. For
                            // example, return_code 12 looks up 1000012.
                            response.error.description = AkeyChatUtils.getLocalErrorByReturnCode(1000000+returnCode, null) ?: discoveryObj["description"].asString
                        }
                    } else {
                        // Both the status and the JSON were readable, but return_code or
                        // description was missing.
                        response.error.code = 300003
                        response.error.description = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.login_failed_hint_5
                        )
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Any exception counts as a failed probe and adds a 9999 sample. detectFailedCount is
            // raised only on non-200 replies.
            calculateTheDetectScoreByRule(DEFAULT_SCORE)
            e.printStackTrace()
            Log.e(TAG, "discover server err " + e.message)
            // This default code is replaced below when the cause can be narrowed down. The checks
            // are in priority order, so having no physical network wins over a certificate
            // problem.
            response.error.code = 300007
            response.error.description = ResourceUtils.getString(
                AppContextHolder.getResource(),
                StringResourceIds.Login_failed_hint_23
            )
            //网络不可用
            if(!NetworkUtils.isNetWorkAvailableInPhysical()){
                // A missing physical network is reported as 600001, the same code
                // updateNodesOnline uses.
                response.error.code = 600001
                response.error.description = ResourceUtils.getString(
                    AppContextHolder.getResource(),
                    StringResourceIds.login_failed_hint_8
                )
            } else if (AkeyChatUtils.IsOrContainCertificateException(e)) {
                // The certificate message depends on whether searchKey passes isID().
                response.error.code = 300005
                // Only the message text differs here; the code stays 300005 in both cases.
                if (searchKey.isID()) {
                    response.error.description = ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResourceIds.certificate_failed
                    )
                } else {
                    response.error.description = ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResourceIds.certificate_failed_search
                    )
                }
            } else if (AkeyChatUtils.IsCertificateDateValidException(e) || (e is StreamResetException && e.errorCode==ErrorCode.PROTOCOL_ERROR && AppConfig.mtlsIsExpires())) {
                // 300006 covers date-invalid certificates, and also an HTTP/2 PROTOCOL_ERROR
                // stream reset while AppConfig reports the mTLS material as expired.
                response.error.code = 300006
                response.error.description = ResourceUtils.getString(
                    AppContextHolder.getResource(),
                    StringResourceIds.local_certificate_failed
                )
            }
        }
        // Runs on every path, including the null-call and exception paths, so the updated latency
        // samples and score are always persisted.
        save()
        return response
    }

    /**
     * Sends a one-off event with this node's id, current score, current location and the caller's
     * type t. Any failure is only logged, so reporting never breaks the caller.
     */
    fun report(t: Int) {
        try {
            AKCCheckPoint.aliyunLog(
                mapOf(
                    "id" to id,
                    "s" to detectScore.toString(),
                    "l" to AKCDiscoverInstance.getCurrentLocation().toString(),
                    "t" to t.toString()
                ), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value
            )
        } catch (e: Throwable) {
            Log.i(TAG, "report " + t + " failed,e is " + e.message)
        }
    }

    /**
     * Prints the field vendor under the label nodeVendor, which is its JSON name.
     */
    override fun toString(): String {
        return "AKCDiscoverNode(location=$location, id=$id, ip=$ip, detectScore=$detectScore, detectFailedCount=$detectFailedCount, nodeName=$nodeName, latencySamples=$latencySamples, nodeVendor=$vendor, nodeType=$nodeType)"
    }


    /**
     * Writes this node as Gson JSON under NODE_CACHE_PERFIX + id. It does not touch the id list,
     * so a node saved here is loaded only if its id is also listed under NODES_IDS_CACHE_KEY.
     */
    fun save() {
        // Host registration with HttpURLTools happens only for literal IP addresses, not for host
        // names.
        if (AKTools.isIpAddress(ip)) {
            HttpURLTools.initIdNodeHosts(ip)
        }
        // A new Gson instance serializes every non-transient field, including latencySamples and
        // detectScore, so the probe history persists with the node.
        KVDBHelper.KV().putString(AKCDiscoverGlobal.NODE_CACHE_PERFIX + id, Gson().toJson(this))
    }

    companion object {

        const val TAG = "DISCOVER|AKCDiscoverNode"
        /**
         * Used both as the starting detectScore and as the latency recorded for a failed probe.
         */
        const val DEFAULT_SCORE = 9999L

        const val CF_NODE = "cloudflare"

        const val INDEBUG=false
        private fun init(sdk: String): AKCDiscoverNode {
            val node = Gson().fromJson(sdk, AKCDiscoverNode::class.java)
            return node
        }

        /**
         * The emitter runs loadNodesSync on the subscribing thread and emits one list. That call
         * may itself write default nodes to storage.
         */
        fun loadNodes(): Observable<List<AKCDiscoverNode>> {
            return Observable.create { emitter ->
                Log.d(TAG, "loadNotes IN: " + Thread.currentThread().name)
                emitter.onNext(loadNodesSync())
            }
        }

        /**
         * 保存传入的节点列表到本地
         */
        fun saveNodes(listNodes: List<AKCDiscoverNode>, innerNode: Boolean=true): Boolean {
            // With innerNode true (the default), only nodes whose location is CN or APAC, ignoring
            // case, are merged. saveTestDiscoveryNodeIpForBnet passes false to skip this filter.
            var  canSupportNodeList:List<AKCDiscoverNode>  = listNodes
            // 只保留CN和APAC的节点
            if (innerNode) {
                    canSupportNodeList = listNodes.filter {
                        Log.i(TAG, "akcDiscoverNode:" + it.location + "," + it.id)
                        it.location.equals("CN", ignoreCase = true) || it.location.equals(
                            "APAC",
                            ignoreCase = true
                        )
                    }
            }

            // The current cache is the base of the merge. If the cache is empty, loadNodesSync
            // first seeds and saves the default nodes.
            val nodeMap = loadNodesSync().toMutableList()
            Log.d(TAG, "saveNodes: Current nodes count: ${nodeMap.size}")
            val changedNodeList = mutableListOf<AKCDiscoverNode>()
            // 预先提取现有节点ID和节点对象的映射
            val existingNodesMap = nodeMap.associateBy { it.id }

            // 创建最终要保存的节点列表副本，用于更新或添加新节点
            val updatedNodesList = nodeMap.toMutableList()
            val newNodesList = mutableListOf<AKCDiscoverNode>()
            var hasChanges = false
            // Merge rules: a cached id whose id, ip or ports differ is replaced in place; an
            // unknown id is appended; an identical node is left as it is with its learned scores.
            // Cached nodes missing from the input are kept. Example: cache [A, B] and input [B',
            // C] with B' different give [A, B', C], and only B' and C are written.
            canSupportNodeList.forEach { newNode ->
                val existingNode = existingNodesMap[newNode.id]
                if (existingNode != null) {
                    // 节点已存在，检查信息是否有变化
                    if (!newNode.compare(existingNode)) {
                        // A new or changed node with vendor equal to the CF_NODE value gets score
                        // 0 when AppConfig enables that preference, so it is tried first. Every
                        // other new or changed node starts at 400.
                        val score = if ("cloudflare" == newNode.vendor?.lowercase() && AppConfig.discovernode_cf_first()) {
                         0
                         } else {
                             400
                         }
                        newNode.detectScore = score
                        // 有变化，更新节点
                        Log.i(TAG, "saveNodes: Updating existing node: ${newNode.id}")
                        // 在副本中更新该节点
                        val index = updatedNodesList.indexOfFirst { it.id == existingNode.id }
                        // Since existingNode came from nodeMap and updatedNodesList is a copy of
                        // it, the index is normally found.
                        if (index != -1) {
                            updatedNodesList[index] = newNode
                        }
                        changedNodeList.add(newNode)
                        hasChanges = true
                    }
                } else {
                    val score = if ("cloudflare" == newNode.vendor?.lowercase() && AppConfig.discovernode_cf_first()) {
                        0
                    } else {
                        400
                    }
                    newNode.detectScore = score
                    // 节点不存在，标记为新节点待添加
                    Log.i(TAG, "saveNodes: Adding new node: ${newNode.id}")
                    newNodesList.add(newNode)
                    changedNodeList.add(newNode)
                    hasChanges = true
                }
            }

            // New nodes go after all cached ones, so the id order saved below is the cached order
            // followed by the input order of new nodes.
            updatedNodesList.addAll(newNodesList)

            // Nothing is written when nothing changed, and the false result tells
            // updateNodesOnline that the cache was left alone.
            if (!hasChanges) {
                Log.d(TAG, "saveNodes: No new or updated nodes. Skipping save.")
                return false
            }

            Log.i(TAG, "saveNodes: Found ${changedNodeList.size} new/updated nodes to save.")
            Log.i(TAG, "saveNodes: Total nodes after merging: ${updatedNodesList.size}")

            // Only new or changed nodes are rewritten. Unchanged nodes keep their stored JSON and
            // scores.
            changedNodeList.forEach { it.save() }
            val allNodeIdsJson = Gson().toJson(updatedNodesList.map { it.id })
            Log.i(TAG, "allNodeIdsJson:$allNodeIdsJson")
            // The id list is written after the node records, so every listed id already has stored
            // data when the list is read.
            KVDBHelper.KV().putString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, allNodeIdsJson)
            Log.i(TAG, "saveNodes: Merged node list saved successfully.")
            return true
        }

        /**
         * 清除节点缓存
         */
        fun clearNodesCache() {
            // The stored id list drives the removal. A node record whose id is not in that list is
            // not removed.
            val allNodeIdsJson = KVDBHelper.KV().getString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, "")
            //先将所有nodeId取出
            val allNodeIdsJsonList = if (!TextUtils.isEmpty(allNodeIdsJson)) {
                Gson().fromJson(allNodeIdsJson, List::class.java) as List<String>
            } else {
                emptyList()
            }
            //移除所有nodeId
            KVDBHelper.KV().remove(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY)
            //移除所有node
            allNodeIdsJsonList.forEach {
                // Once the id list is gone, the next loadNodesSync finds no ids and seeds the
                // default nodes again.
                KVDBHelper.KV().remove(AKCDiscoverGlobal.NODE_CACHE_PERFIX + it)
            }
        }

        /**
         * Seeds the store with the default nodes and appends them to the caller's list. The id
         * list is overwritten with the ids of the whole list, not only the added nodes.
         */
        fun loadAndSaveDefaultNodes(nodes: MutableList<AKCDiscoverNode>) {
            var nodeJsons = defaultNode()
            // An empty string means the asset could not be read, parsed or decrypted, so a single
            // built-in node is used instead.
            if(nodeJsons.isEmpty()){
                Log.i(TAG, "saveNodes nodejsons is empty,use default")
                nodeJsons = "[{\n" +
                        "    \"nodeId\": \"1466334005306744834\",\n" +
                        "    \"nodeName\": \"华南\",\n" +
                        "    \"nodeIp\": \"203.0.113.17\",\n" +
                        "    \"nodeLocation\": \"CN\",\n" +
                        "\"nodeVendor\" : \"aliyun\"," +
                        "    \"discoveryServerNodePort\": {\n" +
                        "      \"http\": \"8336\",\n" +
                        "      \"https\": \"8663\"\n" +
                        "    }\n" +
                        "  }]"
            }

            // Nodes parsed from JSON keep the initializer values for missing fields, so
            // detectScore starts at 9999 unless the vendor rule below applies.
            var nodesToAdd =
                Gson().fromJson<List<AKCDiscoverNode>>(
                    nodeJsons,
                    object : TypeToken<List<AKCDiscoverNode>>() {}.type
                )

            // Only nodes of the CF_NODE vendor can get the 0 score here, and only when AppConfig
            // enables that preference. Unlike saveNodes, no other node gets 400.
            nodesToAdd.forEach {
                if ("cloudflare" == it.vendor?.lowercase() && AppConfig.discovernode_cf_first()) {
                    it.detectScore = 0
                }
                it.save()
            }
            // The nodes are saved before they are added to the list, so each id written below
            // already has a stored record.
            nodes.addAll(nodesToAdd)

            val allNodeIdsJson = Gson().toJson(nodes.map { it.id })
            KVDBHelper.KV().putString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, allNodeIdsJson)
        }

        /**
         * Builds the node list from the id list, skipping ids with no stored JSON or a null parse.
         * It falls back to the default nodes when the id list is empty or no id produced a node,
         * so the result is non-empty unless the defaults themselves are empty.
         */
        fun loadNodesSync(): List<AKCDiscoverNode> {
                // Gson turns the JSON array of strings into a List of String, which is why the
                // unchecked cast holds for data written by this class.
                val allNodeIdsJson = KVDBHelper.KV().getString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, "")

                //先将所有nodeId取出
                val allNodeIdsJsonList = if (!TextUtils.isEmpty(allNodeIdsJson)) {
                    Gson().fromJson(allNodeIdsJson, List::class.java) as List<String>
                } else {
                    emptyList()
                }

                val nodes = mutableListOf<AKCDiscoverNode>()
                // An empty id list also covers the first run and the state after clearNodesCache.
                if(allNodeIdsJsonList.isEmpty()) {
                    Log.d(TAG, "init nodes use def config")
                    loadAndSaveDefaultNodes(nodes)
                } else {
                    Log.d(TAG, "init nodes use cache")
                    allNodeIdsJsonList.forEach {
                        val nodeId = it
                        val nodeJsonFromDb = KVDBHelper.KV().getString(AKCDiscoverGlobal.NODE_CACHE_PERFIX + nodeId, "")

                        // 3. 检查单个节点数据是否为空
                        if (TextUtils.isEmpty(nodeJsonFromDb)) {
                            // Skips the current id only; the loop continues with the next id.
                            return@forEach // 继续循环下一个ID
                        }

                        // 4. 解析JSON
                        val nodeFromCache: AKCDiscoverNode? = Gson().fromJson(nodeJsonFromDb, AKCDiscoverNode::class.java)

                        // 5. 检查解析结果，找到有效节点
                        if (nodeFromCache != null) {
                            nodes.add(nodeFromCache)
                        }
                    }
                    // Listed ids whose records are all missing or unreadable are treated like an
                    // empty cache, and the defaults are written back.
                    if (nodes.isEmpty()) {
                        //加载默认配置
                        loadAndSaveDefaultNodes(nodes)
                    }
                }

                Log.d(TAG, "nodes size is " + nodes.size+",nodes:"+nodes.toString())
                return nodes
        }

        /**
         * Overrides only the first default node's address and merges it through saveNodes with no
         * location filter. Nothing happens if the default asset gives no JSON.
         */
        fun saveTestDiscoveryNodeIpForBnet(ip: String) {
            var nodeJsons = defaultNode()
            if (nodeJsons.isEmpty()) {
                return
            } else {
                val nodesToAdd =
                    Gson().fromJson<List<AKCDiscoverNode>>(
                        nodeJsons,
                        object : TypeToken<List<AKCDiscoverNode>>() {}.type
                    )
                Log.i(TAG, "nodes ip is "+nodesToAdd[0].ip)
                if(ip.contains(":")){
                    val split = ip.split(":")
                    nodesToAdd[0].ip=split[0]
                    nodesToAdd[0].discoveryServerNodePort.http=split[1]
                    nodesToAdd[0].discoveryServerNodePort.https=split[1]
                } else nodesToAdd[0].ip=ip

                // Because saveNodes compares id, ip and ports, the first default node counts as
                // changed whenever the given address differs from the cached one, and its score is
                // reset.
                saveNodes(nodesToAdd,false)
            }
        }

        /**
         * Reads nodes_config.json from assets, takes the encrypted payload and its key parameters
         * from the meta and data sections, and returns the decrypted text as UTF-8. The result is
         * "" when the file is blank, a section is missing, decryption returns null, or anything
         * throws.
         */
        private fun defaultNode(): String{
            //读取assets下面nodes_config.json内容
            return try {
                Log.d(TAG, "Loading default nodes from assets...")
                // 使用AKApplication.getResourceForString()获取Context

                // 使用Kotlin的use扩展函数可以安全地处理流的打开和关闭
                // 并且该函数假定原始JSON内容是UTF-8编码的文本
                val inputStream = AKApplication.getResourceForString().resources.assets.open("nodes_config.json")
                // use closes the reader, and with it the asset stream, even if reading fails.
                val encryptedJson = inputStream.bufferedReader(Charsets.UTF_8).use{ it.readText() }

                // A blank file is treated as having no defaults, and the caller falls back to the
                // built-in node.
                if (encryptedJson.isBlank()) {
                    Log.e(TAG, "nodes_config.json is empty.")
                    return ""
                }

                // 2. 将加密的JSON字符串解析为Map，取出meta和data

                val decryptedJsonSrc = object : TypeToken<Map<String, Any>>() {}.type
                // Gson reads the file as a loosely typed map, so the nested sections arrive as
                // maps, which the safe casts below check.
                val src =  Gson().fromJson<Map<String, Any>>(encryptedJson, decryptedJsonSrc)

                val metaFromJson = src["meta"] as? Map<String, Any>
                val dataFromJson = src["data"] as? Map<String, Any>

                if (metaFromJson == null || dataFromJson == null) {
                    Log.e(TAG, "Invalid format in nodes_config.json: 'meta' or 'data' section is missing.")
                    return ""
                }

                // These are hard casts, so a missing or non-string value throws, and the catch
                // turns that into "".
                val kid = metaFromJson["kid"] as String
                val share = metaFromJson["share"] as String
                val iv = metaFromJson["iv"] as String
                val encryptedNodesJsonString = dataFromJson["idps"] as String
                // The meta values are passed to AppConfig.decrypBySecretShares unchanged; this
                // class does no decryption itself.
                val decryptedBytes = AppConfig.decrypBySecretShares(kid, share, iv, encryptedNodesJsonString)

                // A null result means the payload could not be decrypted. The caller then uses its
                // own fallback.
                if (decryptedBytes == null) {
                    Log.e(TAG, "Failed to decrypt nodes_config.json.")
                    return ""
                }

                // 1. 将解密后的字节数组转为字符串
                var decryptedJson = String(decryptedBytes, Charsets.UTF_8)


                Log.i(TAG, "Default nodes decrypted successfully.${decryptedJson}")
                // 4. 返回解密后的原始JSON字符串
                decryptedJson
            } catch (e: Exception) {

                Log.e(TAG, "Failed to load or process defaultNode from assets.", e)
                AkeyChatUtils.logException(e)
                ""
            }
        }

        /**
         * Fetches the node list from the OSS center and merges it with saveNodes. On a network
         * error it retries through changeNewOssCenterHost while one is available, and otherwise
         * calls errorF once with a DiscoverGlobalException. nextF runs only after a successful
         * merge.
         */
        fun updateNodesOnline(nextF: () -> Unit = { Log.debug(TAG, "updateNodesOnline default next") },
                              errorF: (Throwable) -> Unit = { Log.debug(TAG, "updateNodesOnline default error") }){
            // Test ids and a disabled update switch both report through errorF without sending any
            // request.
            if(AppConfigManager.getInstance().isTestId()){
                errorF.invoke(Exception("isTestId,drop updateNodesOnline"))
                return
            }
            // errorF is called here when the update switch is off.
            if (!AppConfig.update_nodes_ossapi_enable()) {
                errorF.invoke(Exception("update_nodes_ossapi_enable is false,direct download"))
                return
            }

            // Requests only nodes with nodeParentId 0 and nodeType loadBalance.
            var param = JsonObject()
            param.addProperty("nodeParentId",0)
            param.addProperty("nodeType","loadBalance")

            var requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                param.toString()
            )
            var ossCenterDomain = AppConfigManager.getInstance().getOssCenterHost()!!
            var ossCenterHost = if(ossCenterDomain.contains(":")){
                ossCenterDomain.substringBeforeLast(":")
            } else {
                ossCenterDomain
            }

            // The subscribe call does not pick a scheduler, so the request runs wherever
            // getAKAPI's observable runs.
            ApiClientFactory(
                "https://${ossCenterHost}:8443/",
                false, false
            )
                .getAKAPI(10).updateNodes(requestBody)
                .subscribe(object : RxObserver<NodeInfoListResult>() {
                    // The chain retries first. With a physical network, each failure moves to
                    // another OSS center host and calls this function again with the same
                    // callbacks. Only when no other host is offered, or there is no network, is an
                    // error built and reported.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        e.printStackTrace()
                        Log.i(TAG, "updateNodesOnline error is " + e.message)
                        // Without a physical network, retrying other hosts cannot help, so no
                        // retry is attempted.
                        if (NetworkUtils.isNetWorkAvailableInPhysical()) {
                            val canChangeNewOssCenterHost =
                                AppConfigManager.getInstance().changeNewOssCenterHost()
                            // The return stops this failed attempt from also calling errorF. The
                            // retry reports its own outcome.
                            if (canChangeNewOssCenterHost) {
                                Log.debug(TAG, "do again");
                                updateNodesOnline(nextF,errorF)
                                return
                            }
                        }
                        // Codes chosen below: 600001 for no network, 210000 for an HTTP error
                        // (status shown in the text), 200005 for a certificate failure, 200006 for
                        // a certificate date problem, and 200007 otherwise. Each case except no
                        // network is also reported with its code as t.
                        Log.debug(TAG, "do errorF");
                        val errStr = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.login_failed_hint_17
                        )
                        val discoverError =
                            AKCDiscoverGlobal.DiscoverError(200007, errStr)

                        // This repeats the network check because the state may have changed since
                        // the retry decision.
                        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
                            discoverError.code = 600001
                            discoverError.description = ResourceUtils.getString(
                                AppContextHolder.getResource(),
                                StringResourceIds.login_failed_hint_8
                            )
                        } else if (e is HttpException) {
                            discoverError.code = 210000
                            discoverError.description =
                                ResourceUtils.getString(
                                    AppContextHolder.getResource(),
                                    StringResourceIds.login_failed_hint_20,
                                    e.code().toString()
                                )
                            AKCCheckPoint.aliyunLog(
                                mapOf(
                                    "l" to AKCDiscoverInstance.getCurrentLocation().toString(),
                                    "t" to "200002"
                                ), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value
                            )
                        } else if (AkeyChatUtils.IsOrContainCertificateException(e)) {
                            discoverError.code = 200005
                            discoverError.description = ResourceUtils.getString(
                                AppContextHolder.getResource(),
                                StringResourceIds.certificate_failed_node
                            )
                            AKCCheckPoint.aliyunLog(
                                mapOf(
                                    "l" to AKCDiscoverInstance.getCurrentLocation().toString(),
                                    "t" to "200005"
                                ), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value
                            )
                        } else if (AkeyChatUtils.IsCertificateDateValidException(e)) {
                            discoverError.code = 200006
                            discoverError.description = ResourceUtils.getString(
                                AppContextHolder.getResource(),
                                StringResourceIds.local_certificate_failed
                            )
                            AKCCheckPoint.aliyunLog(
                                mapOf(
                                    "l" to AKCDiscoverInstance.getCurrentLocation().toString(),
                                    "t" to "200006"
                                ), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value
                            )
                        } else {
                            AKCCheckPoint.aliyunLog(
                                mapOf(
                                    "l" to AKCDiscoverInstance.getCurrentLocation().toString(),
                                    "t" to "200007"
                                ), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value
                            )
                        }
                        // errorF is called once per failed chain, with the error wrapped in a
                        // DiscoverGlobalException.
                        errorF.invoke(AKCDiscoverGlobal.DiscoverGlobalException(discoverError))
                    }

                    // Only code 200 with a non-empty data list counts as success. Anything else,
                    // including 200 with empty data, ends in errorF.
                    override fun onNext(t: NodeInfoListResult) {
                        val errCode = t.getCode()
                        // saveNodes applies the CN/APAC filter, so a reply with no nodes in those
                        // regions still counts as success but changes nothing.
                        if (errCode == 200 && t.getData().size > 0) {
                            // needRetry is saveNodes' result: true when the cache changed, false
                            // when nothing new was found. nextF runs in both cases.
                            val needRetry = AKCDiscoverNode.saveNodes(t.getData())
                            Log.i(AKCDiscoverNode.TAG, "updateNodesOnline need retry is $needRetry")
                            nextF.invoke()
                        } else {
                            // By default the server's message is used with code 200002. Code 500
                            // keeps 200002 but replaces the text. A blank message, or code 200
                            // with no data, becomes 200004 with a local text.
                            var discoverError =
                                AKCDiscoverGlobal.DiscoverError(
                                    200002,
                                    t.getMessage()
                                )
                            if (errCode == 500) {
                                val errStr = ResourceUtils.getString(
                                    AppContextHolder.getResource(),
                                    StringResourceIds.login_failed_hint_18
                                )
                                discoverError.description = errStr
                            } else if (t.getMessage().isNullOrEmpty() || errCode==200) {
                                // The errCode == 200 check catches a successful status that
                                // carried no nodes.
                                val errStr = ResourceUtils.getString(
                                    AppContextHolder.getResource(),
                                    StringResourceIds.login_failed_hint_4
                                )
                                discoverError.code = 200004
                                discoverError.description = errStr
                            }


                            // Positive server codes are reported offset by 210000 (500 becomes
                            // 210500). Zero or negative codes are reported as 200002.
                            if (errCode > 0) {
                                AKCCheckPoint.aliyunLog(
                                    mapOf(
                                        "l" to AKCDiscoverInstance.getCurrentLocation().toString(),
                                        "t" to (errCode + 210000).toString()
                                    ), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value
                                )
                            } else {
                                AKCCheckPoint.aliyunLog(
                                    mapOf(
                                        "l" to AKCDiscoverInstance.getCurrentLocation().toString(),
                                        "t" to "200002"
                                    ), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value
                                )
                            }

                            // On this path nextF is not called; errorF receives the error built
                            // above.
                            errorF.invoke(AKCDiscoverGlobal.DiscoverGlobalException(discoverError))

                        }
                        // Runs after any reply, success or not. A transport error goes to onError
                        // instead and never reaches this call.
                        AppConfigManager.getInstance().saveNewOssCenterHost()
                    }
                })
        }

    }

}
