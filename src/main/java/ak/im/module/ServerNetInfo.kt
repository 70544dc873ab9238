/*
 * Models one discovery node: Gson fills its address and status fields, and the class measures and
 * ranks how reachable the node is. detect and detect2 time a probe (an HTTPS call, or server
 * lookup plus an XMPP ping) and pass each latency or penalty to calculateDetectScore. That method
 * keeps a bounded, oldest-first latencySamples list and recomputes detectScore as a weighted
 * average of the newest five samples. accessServer reads the node's server description from the KV
 * store under cacheKey, and calls discoverServer to fetch and store it when it is missing. sort
 * orders nodes by up state, location score, overload, latency score and node type.
 */
package ak.im.module

import ak.application.AKApplication
import app.db.KVDBHelper
import app.config.NetworkUtils
import app.im.AppContextHolder
import app.im.StringResources
import ak.im.module.AKCDiscoverGlobal.DiscoverError
import ak.im.module.AKCDiscoverGlobal.DiscoverServerResponse
import com.alibaba.fastjson.JSONObject
import com.google.gson.annotations.SerializedName
import com.view.universalping.UniversalPing
import android.text.TextUtils
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.TimeUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

class ServerNetInfo {
    /**
     * Cap on latencySamples; calculateDetectScore trims to it, but copyScores can push the list
     * past it until the next sample is added.
     */
    var MAX_DETECT_SAMPLES_NUM = 15
    var node_type = ""//main:主干  用于描述节点类型
    var location = ""//地区
    var node_id = ""
    var public_ip = ""//公网ip
    var discovery_port = ""//search发现port
    var detect_port = ""//ping  端口
    var reset_duration: Long = 0

    /**
     * Host used by ip() instead of public_ip when net_type is "boxnet"; may be null.
     */
    @SerializedName("boxnet_ip")
    var boxnet_ip: String? = null

    /**
     * Raw string read by getBoxnet_private_network_id, which parses it as hex.
     */
    @SerializedName("boxnet_private_network_id")
    private var boxnet_private_network_id: String? = null

    @SerializedName("boxnet_mars_network_id")
    var boxnet_mars_network_id: String? = null

    @SerializedName("boxnet_id")
    var boxnet_id: String? = null

    @SerializedName("online_status")
    var online_status: String? = null

    @SerializedName("use_status")
    var use_status: String? = null

    /**
     * Main ranking key in sort, ahead of overload and latency; zeroed by reSet and carried over by
     * copyScores.
     */
    var locationMatchScore: Long = 0//地理位置匹配分数

    /**
     * Raised at the start of each probe and lowered again on interrupt or an out-of-range timing;
     * calculateDetectScore ignores samples while it is 0.
     */
    var detectTimes: Long = 0//检测次数

    var detectSuccessTimes: Long = 0//检测成功次数

    /**
     * Zero means no score yet, and sort treats zero and positive scores differently; lower
     * positive values rank first.
     */
    var detectScore: Double = 0.0//检测的分数==最后5次检测延时的加权平均值

    /**
     * Latencies in ms rounded to two decimals, oldest first; penalty values for failed probes are
     * stored here too.
     */
    var latencySamples = mutableListOf<Double>()//最后N次检测延时记录

    var server_id = ""

    /**
     * sort puts nodes with up true ahead of the rest, before any other key.
     */
    @SerializedName("up")
    var up: Boolean = true

    /**
     * Within equal location scores, non-overloaded nodes rank first.
     */
    @SerializedName("overload")
    var overload: Boolean = false

    @SerializedName("boxnet_root")
    var boxnet_root = ""

    var net_type = ""

    @SerializedName("normal_ip")
    var normal_ip: String? = null

    /**
     * Tie-breaker in sort only when both detect scores and both location scores are not positive.
     */
    var is_default = false

    private fun detectBase(): String {
        Log.d(
            TAG,
            "detect_port:$detect_port"
        )
        return if (detect_port.isEmpty()) {
            String.format("%s%s%s", "https://", ip(), ":10443")
        } else {
            String.format("%s%s%s", "https://", ip(), ":$detect_port")
        }
    }

    /**
     * Unlike detectBase, this has no default port and uses discovery_port as it stands.
     */
    private fun discoverServerBase(): String {
        return String.format("%s%s%s", "https://", ip(), ":$discovery_port")
    }

    /**
     * Lowercased node, server and search key plus the discover version. A change in
     * AKCDiscoverGlobal.VER makes every earlier cached entry unreachable.
     */
    fun cacheKey(searchKey: String): String {
        // For example node_id "N1", server_id "S", key "Abc" gives "n1:s:abc:" followed by the VER
        // value.
        return String.format(
            "%s:%s:%s:%s",
            node_id.lowercase(Locale.getDefault()),
            server_id.lowercase(Locale.getDefault()),
            searchKey.lowercase(Locale.getDefault()),
            AKCDiscoverGlobal.VER
        )
    }

    /**
     * Synchronized, so list edits from concurrent detect calls on one instance do not interleave.
     * detect and detect2 increment detectTimes before calling, so the zero guard only skips calls
     * made before any probe.
     */
    @Synchronized
    fun calculateDetectScore(score: Double) {
        if (detectTimes == 0L) {
            return
        }
        Log.d(
            TAG,
            "calculateDetectScore:" + node_id + "," + score
        )

        // Keeps only the newest MAX entries; with 20 entries, indices 5 to 19 survive. toList
        // copies them first because subList is a view of the list being cleared.
        if (latencySamples.size > MAX_DETECT_SAMPLES_NUM) {
            val trimmedList =
                latencySamples.subList(latencySamples.size - MAX_DETECT_SAMPLES_NUM, latencySamples.size).toList()
            latencySamples.clear()
            latencySamples.addAll(trimmedList)
        }

        // At the cap the oldest sample is dropped, so after the add the size stays at 15 instead
        // of growing to 16.
        if (latencySamples.size == MAX_DETECT_SAMPLES_NUM) {
            latencySamples.removeAt(0)
        }
        // Rounded half-up to two decimals, e.g. 123.456 becomes 123.46.
        latencySamples.add(
            BigDecimal(score).setScale(2, RoundingMode.HALF_UP).toDouble()
        )

        showSamples()
        detectScore = calculateDetectScoreWMA(5)
    }

    private fun showSamples() {
        Log.d(
            TAG,
            "Samples:$latencySamples"
        )
    }

    /**
     * Weighted moving average of the newest nWMA samples, capped at the list size. The newest
     * sample gets weight n, and weights fall to 1. For samples [100, 200, 300] and nWMA 5: n = 3,
     * sum = 6, total = 3*300 + 2*200 + 1*100 = 1400, result 233.33. An empty list gives sum 0 and
     * returns 0.0.
     */
    fun calculateDetectScoreWMA(nWMA: Int): Double {
        var n = nWMA
        if (latencySamples.size < n) {
            n = latencySamples.size
        }
        //计算n+(n-1)+....+2+1的和
        val sum = (n + 1) * n / 2
        if (sum == 0) {
            return 0.0
        }
        var weightScores = 0.0

        //从最新的样本开始，计算n*样本 + (n-1)*样本 + ... + 1*样本
        val sb = StringBuffer()
        sb.append("calc WMA = (")
        // asReversed walks newest to oldest, and the loop stops once all n weights are used.
        for (sample in latencySamples.asReversed()) {
            weightScores += n * sample
            sb.append(sample.toString() + " * " + n)
            n--
            if (n < 1) {
                break
            }
            sb.append(" + ")
        }

        val result = BigDecimal(weightScores / sum).setScale(2, RoundingMode.HALF_UP).toDouble()
        Log.w(
            TAG, sb.append(") / $sum = $result").toString()
        )

        return result
    }

    /**
     * Carries measurement state over from another instance. Counters and detectScore are
     * overwritten and not recomputed, but samples are appended to this instance's own list. At
     * most o's newest MAX samples are taken.
     */
    fun copyScores(o: ServerNetInfo) {
        locationMatchScore = o.locationMatchScore
        detectTimes = o.detectTimes
        detectSuccessTimes = o.detectSuccessTimes
        detectScore = o.detectScore

        val appendList =
            if (o.latencySamples.size > MAX_DETECT_SAMPLES_NUM) o.latencySamples.subList(
                o.latencySamples.size - MAX_DETECT_SAMPLES_NUM,
                o.latencySamples.size
            ) else o.latencySamples
        latencySamples.addAll(
            appendList
        )

        Log.d(
            TAG,
            "copyScores:$o  TO :$this"
        )
    }

    /**
     * Probes the node with GET /app/detect and times the wall-clock duration of execute. It
     * returns false without counting when the app is in the background or has no physical network.
     */
    fun detect(timeoutSec: Long = 5): Boolean {
        if (AKApplication.isInBackground) {
            Log.e(
                TAG,
                "do detect isAppRunBackground"
            )
            return false
        }
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            Log.e(
                TAG,
                "do detect !isNetWorkAvailableInPhysical"
            )
            return false
        }

        Log.d(
            TAG,
            "AKCServerNetInfo detect start,$this"
        )
        var ret = false
        val start = System.currentTimeMillis()
        // Counted before the request so that calculateDetectScore's zero guard lets the result
        // through.
        detectTimes++
        var end = 0L
        try {
            val call = AKCDiscoverGlobal.apiGetCall(
                detectBase(),
                "/app/detect",
                0,
                timeoutSec,
                listOf(
                    Pair("X-AK-Server-ID", server_id),
                )
            )

            // If apiGetCall returns null, ret becomes true while end stays 0. end - start is then
            // negative, so the invalid-score branch undoes the count and no sample is stored, yet
            // true is returned.
            if (call != null) {
                val res = call.execute()
                end = System.currentTimeMillis()
                val successful = res.isSuccessful
                // Only the status is kept; the body is not read.
                res.close()
                ret = successful
            } else {
                ret = true
            }
        } catch (e: InterruptedException) {
            Log.e(
                TAG,
                "AKCServerNetInfo detect error Interrupted"
            )
            detectTimes--
            return false
        } catch (e: Exception) {
            // Any other failure leaves ret false and falls through to the penalty below.
            Log.e(
                TAG,
                "AKCServerNetInfo detect error:" + e.message
            )
        }

        if (ret) {
            val score = (end - start).toDouble()
            // Accepted range is 0 to timeoutSec*1000 ms, so 0 to 5000 with the default timeout.
            if (score >= 0 && score <= timeoutSec * 1000) {
                calculateDetectScore(score)
                detectSuccessTimes++
            } else {
                Log.e(
                    TAG,
                    "AKCServerNetInfo detect invalid score :$score"
                )
                detectTimes--
            }
        } else if (NetworkUtils.isNetWorkAvailableInPhysical()) { // if fail,add max detect score
            // With timeoutSec 5 this is 6000.0, above any accepted success sample.
            val maxScore = 1000.0 * (timeoutSec + 1)
            calculateDetectScore(maxScore)
        }

        Log.d(
            TAG,
            "AKCServerNetInfo detect end,res:$ret,$this"
        )
        return ret
    }

    /**
     * Resolves the server description through accessServer (cache first, discovering if missing),
     * then XMPP-pings its domain, IP and port. A positive ping time is recorded as a success. A
     * failed lookup or ping records 5000.0, without the network re-check that detect does.
     */
    fun detect2(searchkey: String): Boolean {
        if (AKApplication.isInBackground) {
            Log.e(
                TAG,
                "do detect2 isAppRunBackground"
            )
            return false
        }
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            Log.e(
                TAG,
                "do detect2 !isNetWorkAvailableInPhysical"
            )
            return false
        }

        Log.d(
            TAG,
            "AKCServerNetInfo detect2 start,$this"
        )
        var ret = false
        detectTimes++
        try {
            val res = accessServer(searchkey, true)
            // Error code -1 is this class's success marker in DiscoverServerResponse.
            if (res.error.code == -1 && res.server != null) {
                val server = res.server
                if (server != null) {
                    // A score of 0 or less is treated as a failed ping.
                    val score: Double = UniversalPing.instance.XmppPing(server.xmppDomain, server.xmppIP, server.xmppPort)
                    if (score > 0) {
                        calculateDetectScore(score)
                        detectSuccessTimes++
                        ret = true
                    } else {
                        calculateDetectScore(5000.0)
                    }
                }
            } else {
                calculateDetectScore(5000.0)
            }
        } catch (e: InterruptedException) {
            Log.e(
                TAG,
                "AKCServerNetInfo detect error Interrupted"
            )
            // Interrupt undoes the count and falls through to return false.
            detectTimes--
        } catch (e: Exception) {
            Log.e(
                TAG,
                "AKCServerNetInfo detect error:" + e.message
            )
        }

        Log.d(
            TAG,
            "AKCServerNetInfo detect2 end,res:$ret,$this"
        )
        return ret
    }

    fun accessServer(
        searchKey: String,
        discoverIfMissing: Boolean
    ): DiscoverServerResponse {
        // An empty key throws IllegalArgumentException before any lookup.
        require(searchKey.isNotEmpty()) { "check searchKey" }

        // Starts as success (-1, no server); the checks below fill in the server or an error.
        var r = DiscoverServerResponse(false, null, DiscoverError(-1, ""))

        //先从DB中查
        var serialized = KVDBHelper.KV().getString(cacheKey(searchKey), "")!!

        // Discovery runs only when nothing is cached and the caller allows it; any cached value is
        // used without contacting the node.
        if (serialized.isEmpty() && discoverIfMissing) { //如果DB中不存在，且可以去查找发现，则进行一次发现流程
            r = discoverServer(searchKey)
            if (r.error.code != -1) {
                return r
            }
            //如果发现成功，则从DB取
            serialized = KVDBHelper.KV().getString(cacheKey(searchKey), "")
        }

        val server = Server.loads(serialized) //反序列化server
        // If the stored text does not give an effective server, code 0 with the invalid-data
        // string is returned instead of a server.
        if (!server.isEffective()) { //如果反序列失败，则返回错误
            if (r.error.code == -1) {
                r.error.code = 0
                r.error.description =
                    ResourceUtils.getString(AKApplication.getResourceForString(), StringResources.lng_invaliddata)
            }
        } else { //返回成功
            r.server = server
        }
        return r
    }

    /**
     * Fetches the server description from /app/get_server_https on the discovery port with a 5 s
     * timeout. On success it stores the raw body under cacheKey and sets isChanged. Error codes:
     * 400003 for a missing body, 400002 for a non-success status, 600003 for a blacklisted
     * license, and 400007 for exceptions, refined to 600001, 400005 or 400006. A null call leaves
     * code -1 and writes nothing.
     */
    fun discoverServer(searchKey: String): DiscoverServerResponse {
        val resp = DiscoverServerResponse(false, null, DiscoverError(-1, ""))
        try {
            // Stays true unless an effective cached server equals the new one.
            var changed = true

            // Passes this node's ip() to Server before the request is built.
            Server.setTmpDiscoverUrl(ip())

            val call = AKCDiscoverGlobal.apiGetCall(
                discoverServerBase(),
                "/app/get_server_https",
                1,
                5L,
                listOf(
                    Pair("X-AK-Server-ID", server_id),
                )
            )

            if (null != call) {
                Log.d(
                    TAG,
                    "discoverServer will execute"
                )
                val httpResponse = call.execute()
                Log.d(
                    TAG,
                    "discoverServer executed:$httpResponse"
                )

                if (httpResponse.isSuccessful) {
                    val body = httpResponse.body()
                    if (body == null) {
                        httpResponse.close()
                        resp.error.code = 400003
                        resp.error.description =
                            ResourceUtils.getString(
                                AppContextHolder.getResource(),
                                StringResources.login_failed_hint_7
                            )
                    } else {
                        val serialized = body.string()
                        if (serialized == null) {
                            resp.error.code = 400003
                            resp.error.description =
                                ResourceUtils.getString(
                                    AppContextHolder.getResource(),
                                    StringResources.login_failed_hint_7
                                )
                        } else {
                            val server = Server.loads(serialized)

                            // 判断证书是否在黑名单中
                            val manager = AppConfigManager.getInstance()
                            // The blacklist is consulted only when it is non-empty and the server
                            // has a license_key. uploadBlackListToServer runs for every such
                            // server, listed or not.
                            if (manager.getBlacklist().size > 0
                                && !TextUtils.isEmpty(server.license_key)) {
                                manager.uploadBlackListToServer(server)

                                // 判断证书是否在黑名单中，在黑名单中则返回错误
                                if (manager.getBlacklist().contains(server.license_key)) {
                                    try {
                                        var objectJSONObject: JSONObject? = null
                                        if (manager.getBlacklist().contains(server.license_key)) {
                                            var jsonObject = JSONObject()
                                            jsonObject["serverId"] = server.enterpriseId
                                            jsonObject["serverIp"] = server.xmppIP
                                            // Access time in seconds: the millisecond value
                                            // divided by 1000.
                                            jsonObject["accessTime"] = TimeUtils.getCurDateLong() / 1000
                                            jsonObject["licenseKey"] = server.license_key

                                            // Any pending entry with the same serverId and
                                            // licenseKey is replaced. The pending list then holds
                                            // one record per pair, carrying the latest accessTime,
                                            // before it is saved and uploaded.
                                            for (obj in manager.getNeedUploadBlacklist()) {
                                                val jsonObject1 = obj as JSONObject

                                                if (jsonObject1.containsKey("serverId") && server.enterpriseId == jsonObject1["serverId"]
                                                    && server.license_key == jsonObject1["licenseKey"]
                                                ) {
                                                    objectJSONObject = jsonObject1
                                                    break
                                                }

                                            }
                                            if (null != objectJSONObject) {
                                                manager.getNeedUploadBlacklist().remove(objectJSONObject)
                                            }

                                            manager.getNeedUploadBlacklist().add(jsonObject)
                                            manager.saveNeedUploadListValue()
                                            manager.uploadBlackListErrorToOSS()
                                        }
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        Log.i(
                                            TAG,
                                            "check black list error is " + e.message
                                        )
                                    }
                                    resp.error.code = 600003
                                    resp.error.description =
                                        ResourceUtils.getString(AppContextHolder.get(), StringResources.lng_server_blacklist_license_invalid)
                                    // Returns before the cache write, so a blacklisted server is
                                    // never stored here; an older cached entry for the key is left
                                    // as it is.
                                    return resp
                                }
                            }
                            val serializedCache =
                                KVDBHelper.KV().getString(cacheKey(searchKey), "")
                            // The cached value only affects isChanged when it parses to an
                            // effective server.
                            if (Server.loads(serializedCache) != null) {
                                val oldServer = Server.loads(serializedCache)
                                if (oldServer.isEffective()) {
                                    changed = !oldServer.equals(server)
                                }
                            }
                            // The raw body is stored as received; accessServer parses it again
                            // with Server.loads.
                            KVDBHelper.KV().putString(cacheKey(searchKey), serialized)
                            resp.isChanged = changed
                        }
                    }
                } else {
                    // Closed before reading code(); the status code is still added to the message.
                    httpResponse.close()
                    resp.error.code = 400002
                    resp.error.description =
                        ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResources.login_failed_hint_21,
                            httpResponse.code().toString()
                        )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

            Log.e(
                TAG,
                "discoverServer Error:" + e.message
            )
            // Generic failure first, then refined. The no-network check comes first, so a
            // certificate error while offline still reports 600001.
            resp.error.code = 400007
            resp.error.description =
                ResourceUtils.getString(
                    AppContextHolder.getResource(),
                    StringResources.Login_failed_hint_23
                )
            if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
                resp.error.code = 600001
                resp.error.description =
                    ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResources.login_failed_hint_8
                    )
            } else if (AkeyChatUtils.IsOrContainCertificateException(e)) {
                resp.error.code = 400005
                // The certificate message depends on whether searchKey.isID() holds.
                if (searchKey.isID()) {
                    resp.error.description =
                        ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResources.certificate_failed
                        )
                } else {
                    resp.error.description =
                        ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResources.certificate_failed_search
                        )
                }
            } else if (AkeyChatUtils.IsCertificateDateValidException(e)) {
                resp.error.code = 400006
                resp.error.description =
                    ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResources.local_certificate_failed
                    )
            }
        }

        return resp
    }

    /**
     * realDetectScore appears alongside detectScore; server_id, net_type and the IPs other than
     * public and boxnet are not printed.
     */
    override fun toString(): String {
        return "ServerNetInfo(node_type=$node_type, location=$location, node_id=$node_id, public_ip=$public_ip, discovery_port=$discovery_port, detect_port=$detect_port, reset_duration=$reset_duration, boxnet_ip=$boxnet_ip, boxnet_private_network_id=$boxnet_private_network_id, boxnet_mars_network_id=$boxnet_mars_network_id, boxnet_id=$boxnet_id, online_status=$online_status, use_status=$use_status, locationMatchScore=$locationMatchScore, detectTimes=$detectTimes, detectSuccessTimes=$detectSuccessTimes, detectScore=$detectScore, latencySamples=$latencySamples, up=$up, overload=$overload, realDetectScore=${realDetectScore()}, is_default=$is_default)"
    }


    /**
     * Equality uses only node_id, both ports, location and node_type; IPs, server_id and all score
     * fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other is ServerNetInfo) {
            return node_id == other.node_id
                    && discovery_port == other.discovery_port
                    && detect_port == other.detect_port
                    && location == other.location
                    && node_type == other.node_type
        }
        return false
    }


    /**
     * First tries the whole string as a hex Long and uses it if positive ("1a" gives 26).
     * Otherwise it falls back to parseMd5L16ToLong: for "0" that returns 0, and for
     * "ffffffffffffffff", which overflows valueOf, the shifts wrap to -1. A null field makes the
     * fallback throw NumberFormatException.
     */
    fun getBoxnet_private_network_id(): Long {
        if (try {
                java.lang.Long.valueOf(boxnet_private_network_id!!, 16) > 0
            } catch (e: Exception) {
                false
            }
        ) {
            return java.lang.Long.valueOf(boxnet_private_network_id!!, 16)
        } else {
            var privateNetId = boxnet_private_network_id
            return parseMd5L16ToLong(privateNetId)
        }
    }

    fun setBoxnet_private_network_id(boxnet_private_network_id: String) {
        this.boxnet_private_network_id = boxnet_private_network_id
    }

    /**
     * Builds the value four bits per hex character after lowercasing, so more than 16 characters
     * drop the high bits and an empty string gives 0. For 'a', 97 - 48 = 49, minus 39, gives 10.
     * Characters between '9' and 'a', and any negative byte, fall outside 0..15 and throw.
     */
    fun parseMd5L16ToLong(md5L16: String?): Long {
        if (null == md5L16) {
            throw NumberFormatException("null")
        }
        val data = md5L16.lowercase(Locale.getDefault())
        var result = 0L
        for (a in data.toByteArray()) {
            result = result shl 4
            var t = a - '0'.code.toByte()
            if (t > 9) {
                t -= 'a'.code - '9'.code - 1 // a ~ f
            }
            if ((t > 0xf) || (t < 0)) {
                throw NumberFormatException("For input string '$data")
            } else {
                result += t
            }
        }
        return result
    }

    /**
     * Clears all measurement state and deletes the cached server for this key, so the next
     * accessServer call with discoverIfMissing runs discovery again.
     */
    fun reSet(searchKey: String) {
        this.locationMatchScore = 0
        this.detectTimes = 0
        this.detectSuccessTimes = 0
        this.detectScore = 0.0
        this.latencySamples.clear()
        KVDBHelper.KV().remove(cacheKey(searchKey))
        Log.d(
            TAG,
            "reSet:$this"
        )
    }

    /**
     * Picks boxnet_ip for boxnet nodes, otherwise public_ip; either may be null or empty, and it
     * is used unchecked by both URL builders.
     */
    fun ip(): String? {
        return if (isBoxNet()) {
            boxnet_ip
        } else {
            public_ip
        }
    }

    fun isBoxNet(): Boolean {
        return "boxnet" == net_type
    }

    /**
     * A missing or empty status counts as online; isUse below applies the same rule.
     */
    fun isOnline(): Boolean {
        return "online" == online_status || TextUtils.isEmpty(online_status)
    }


    fun isUse(): Boolean {

        return "use" == use_status || TextUtils.isEmpty(use_status)
    }

    /**
     * Returns detectScore unchanged; sort and toString read scores through it.
     */
    fun realDetectScore(): Double {
        return detectScore
    }

    companion object {
        /**
         * Sorts in place. Up nodes come first. If either score is positive: higher
         * locationMatchScore, then non-overloaded, then lower positive score, then positive before
         * zero, then "main" node_type. If both scores are not positive: is_default when both
         * location scores are not positive, else higher location score, then "main".
         */
        fun sort(nets: MutableList<ServerNetInfo>) {
            nets.sortWith(object : Comparator<ServerNetInfo> {
                override fun compare(o1: ServerNetInfo, o2: ServerNetInfo): Int {
                    if (o1.up == o2.up) {
                        if (o1.realDetectScore() > 0 || o2.realDetectScore() > 0) { // 有一个大于0,则启用两个比较打分
                            if (o1.locationMatchScore != o2.locationMatchScore) {
                                // 地理位置分数优先
                                return if (o1.locationMatchScore > o2.locationMatchScore) -1 else 1
                            } else {
                                // 地理位置分数相同，则根据是否超载，打分结果优先
                                if (o1.overload != o2.overload) {
                                    return if (!o1.overload) -1 else 1
                                }
                                // 超载状态相同（都超载或都不超载），则根据打分结果优先
                                if (o1.realDetectScore() > 0.0 && o2.realDetectScore() > 0.0) {
                                    // Ascending, so a node at 80 ms sorts before one at 120 ms.
                                    return o1.realDetectScore().compareTo(o2.realDetectScore())
                                } else { // 有一个不大于0
                                    if (o1.realDetectScore() != o2.realDetectScore()) { //不相同
                                        // 分数大于0的在前
                                        if (o1.realDetectScore() > 0.0) { // 大于0,则分数优先
                                            return -1
                                        } else if (o2.realDetectScore() > 0.0) {
                                            return 1
                                        }
                                    } else { // 分数相同,则根据是否是main优先
                                        if (o1.node_type == o2.node_type) { // 相同
                                            return 0
                                        } else if (o1.node_type == "main") {
                                            return -1
                                        }
                                    }
                                }
                            }
                        } else { //都不大于0
                            if (o1.locationMatchScore <= 0 && o2.locationMatchScore <= 0) {
                                // 地理位置分数都不大于0，再按IsDefault
                                if (o1.is_default == o2.is_default) {
                                    // 相同
                                    return 0
                                } else if (o1.is_default) {
                                    return -1
                                }
                            } else if (o1.locationMatchScore != o2.locationMatchScore) {
                                return if (o1.locationMatchScore > o2.locationMatchScore) -1 else 1
                            } else {
                                // 地理位置分数相同，则根据是否是main优先
                                if (o1.node_type == o2.node_type) {
                                    return 0
                                } else if (o1.node_type == "main") {
                                    return -1
                                }
                            }
                        }
                        // Reached when no earlier branch decided for o1, e.g. o2 is "main" or o2
                        // is the default, so o1 goes after.
                        return 1
                    } else {
                        // Only o1 down gives 1; o1 up with o2 down falls to -1.
                        if (!o1.up) return 1
                    }
                    return -1
                }
            })
        }

        /**
         * Log tag for every message in this class.
         */
        const val TAG = "DISCOVER|ServerNetInfo"


    }
}
