/*
 * Holds one parsed server-discovery record: a server's identity fields plus a list of
 * ServerNetInfo access nodes, with bestAccessServerNetInfo as the index of the chosen node.
 * Records are saved as Gson JSON in the key-value store under DISCOVERINSTANCE_CACHE_PERFIX plus
 * searchKey, read back by loadBy, and handed out through AKCDiscoverGlobal.getDiscoverInstance by
 * queryDiscoverInstanceBy, whose loader also picks a node. configBestAccessServerNetInfo must run
 * before discoverServer, bestAccessServer or unalbeAccess, which throw while the index is -1.
 * scoreServerNetInfo sets location scores and starts detection according to policy bits, and
 * failed access re-scores, re-sorts, re-picks and persists.
 */
package ak.im.module

import ak.application.AKApplication
import app.db.KVDBHelper
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.sdk.manager.XmppConnectionManager
import ak.im.uitls.AKCCheckPoint
import im.utils.AkeyChatUtils
import im.utils.FileUtil
import im.utils.HttpURLTools
import im.utils.Log
import app.smack.Base64Codec
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zerotier.libzt.ZeroTier
import app.config.AppConfig
import app.config.NetworkUtils
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Callable
import org.jetbrains.anko.doAsync

//解析后的 ServerDiscover 实体
class AKCDiscoverInstance {

    var searchKey: String = ""
    var location: String = "CN"
    var server_id: String = ""
    var network_type: String = ""
    var server_name: String = ""
    var overload: Boolean = false
    var server_net_info: MutableList<ServerNetInfo> = mutableListOf()
    /**
     * Index into server_net_info of the chosen node, or -1 before configBestAccessServerNetInfo
     * runs; save writes it into the JSON, but load never reads it back, so a freshly loaded
     * instance starts at -1.
     */
    var bestAccessServerNetInfo: Int = -1
    var geo: String = "CN"
    var nodeId: String = ""
    var deviceIp: String = ""
    /**
     * Set from the boxnet_root of the last node in load that has a non-empty one, so with several
     * such nodes the later one wins.
     */
    var planetInfo: String = ""

    //伴生对象，用于是类似invar变换到常量的，e.g. TAG
    companion object {
        const val SPECIAL_ACCESS = ""
        const val TAG="DISCOVER|"+"AKCDiscoverInstance"

        /**
         * Reads the cached JSON under the prefixed key and returns null when it is empty;
         * otherwise returns an instance only if load found at least one node, and its chosen index
         * is still -1.
         */
        fun loadBy(key:String,isPrintCacheLog:Boolean=true):AKCDiscoverInstance? {

            val discoverCache = KVDBHelper.KV().getString(AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX + key, "")
            if (isPrintCacheLog) {
                Log.i(TAG, "cache:$discoverCache,key:${AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX}$key")
            }
            if(discoverCache.isEmpty()) {
                return null
            }

            val discoverInstance = AKCDiscoverInstance()

            //json文件转为jsonObject
            val jsonInstance = JsonParser.parseString(discoverCache).asJsonObject
            if (discoverInstance.load(jsonInstance)) {
                return discoverInstance
            }
            return null

        }


        /**
         * The empty key makes queryDiscoverInstanceBy fall back to the configured serverId; null
         * when no record is found.
         */
        fun getCurrentLocation(): String? {
            val discoverInstance = queryDiscoverInstanceBy("")
            return discoverInstance?.geo
        }

        fun queryDiscoverInstanceBy(key: String): AKCDiscoverInstance? {
            return queryDiscoverInstanceBy(key,true)
        }

        /**
         * An empty key is replaced by AppConfigManager's serverId before building the prefixed
         * key; the lambda is the loader handed to AKCDiscoverGlobal, and it picks the best node so
         * any instance it returns already has an index.
         */
        fun queryDiscoverInstanceBy(key: String,isPrintCacheLog:Boolean): AKCDiscoverInstance? {
            var k = key
            Log.d(TAG, "key:$k,serverID:${AppConfigManager.getInstance().serverId}")
            k = if (k.isEmpty()) AppConfigManager.getInstance().serverId else k

            return AKCDiscoverGlobal.getDiscoverInstance(AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX + k) {
                //使用lambda表达式创建discoverInstance，传递的是函数
                val discoverInstance = loadBy(k,isPrintCacheLog)
                discoverInstance?.configBestAccessServerNetInfo()
                discoverInstance
            }

        }

    }

    /**
     * Clears the node list first so repeated loads do not accumulate; server_id, network_type,
     * server_name, overload and location must be present, because Gson's get returns null for a
     * missing key and the accessor call then throws out of load.
     */
    fun load(json: JsonObject): Boolean {
        Log.d(TAG, "Instance load:$json")
        server_net_info.clear()
        server_id = json.get("server_id").asString
        network_type = json.get("network_type").asString
        server_name = json.get("server_name").asString
        overload = json.get("overload").asBoolean
        location = json.get("location").asString
        // Array form: each node inherits server_id and network_type, and the host registered with
        // HttpURLTools is boxnet_ip when network_type is "boxnet", otherwise public_ip.
        if (json.get("server_net_info").isJsonArray) {
            for (element in json.get("server_net_info").asJsonArray) {
                val info = Gson().fromJson(element.toString(), ServerNetInfo::class.java)
                info.server_id = server_id
                info.net_type = network_type
                HttpURLTools.initMainServerHosts(if ("boxnet" == network_type) info.boxnet_ip else info.public_ip)
                server_net_info.add(info)
                if (info.boxnet_root.isNotEmpty()) {
                    planetInfo = info.boxnet_root
                }
            }
        } else if (json.get("server_net_info").isJsonObject) {
            // Object form: the single node is marked "main" and always registers its boxnet_ip; a
            // "main" node makes usingMainServerNet true, which stops recordReport from posting.
            val info = Gson().fromJson(json.get("server_net_info").toString(), ServerNetInfo::class.java)
            info.server_id = server_id
            info.net_type = network_type
            info.node_type = "main"
            HttpURLTools.initMainServerHosts(info.boxnet_ip)
            server_net_info.add(info)
            if (info.boxnet_root.isNotEmpty()) {
                planetInfo = info.boxnet_root
            }
        }
        if (json.has("searchKey")) {
            searchKey = json.get("searchKey").asString
        }
        // These three are optional and read in order, so a missing "geo" throws at once and leaves
        // geo, nodeId and deviceIp all at their previous values; a missing "deviceIp" keeps the
        // first two.
        try {
            geo = json.get("geo").asString
            nodeId = json.get("nodeId").asString
            deviceIp = json.get("deviceIp").asString
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Success means at least one node was parsed, whichever JSON form was used.
        return server_net_info.size != 0
    }

    /**
     * Posts accelerate/record to the count server only when reportOldStats is on, the physical
     * network is up and the chosen node is not "main"; errors while building the call are caught
     * and logged, and recordReport2 runs afterwards whatever the flag.
     */
    fun recordReport(recordType: Int) {
        if(AppConfig.reportOldStats()) {
            try {
                if(NetworkUtils.isNetWorkAvailableInPhysical() && !usingMainServerNet()) {
                    val info = server_net_info.get(bestAccessServerNetInfo)
                    // Scores come from the chosen node: its realDetectScore and locationMatchScore
                    // are truncated to Int with toInt.
                    val params = hashMapOf(
                        "userId" to if (AKApplication.isAppHadLogin()) UserManager.getInstance().userMe.name else "",
                        "ver" to AppConfigManager.getInstance().version,
                        "serverId" to server_id,
                        "resourceId" to AppConfigManager.getInstance().resource,
                        "deviceSystem" to "Android",
                        "productType" to "zenchat",
                        "areaCode" to info.location,
                        "nodeId" to info.node_id,
                        "nodeScore" to info.realDetectScore().toInt(),
                        "areaScore" to info.locationMatchScore.toInt(),
                        "recordType" to recordType
                    )
                    val call = AKCDiscoverGlobal.apiCall(AppConfigManager.getCountServerURL(),
                        "accelerate/record",
                        0,
                        "POST",
                        params,
                        true)

                    // execute is a blocking call, so it runs inside doAsync rather than on the
                    // caller's thread; a null call is only logged.
                    doAsync {
                        if (call != null) {
                            val response = call.execute()
                            Log.i(TAG, "accelerate/record response is ${response?.code()},${response.message()},${response.body()?.string()}")
                        } else {
                            Log.i(TAG, "accelerate/record call is null")
                        }
                    }
                } else {
                    Log.e(TAG, "NetWorkUnAvailable or usingMainServerNet")
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.i(TAG, "accelerate/record failed ,reason is ${e.message}")
            }
        }

        recordReport2(recordType)

    }

    /**
     * Sends the chosen node's id and scores to AKCCheckPoint.aliyunLog under the access-node
     * topic, using this record's location rather than the node's, unlike recordReport.
     */
    fun recordReport2(recordType: Int){
        val info = server_net_info.get(bestAccessServerNetInfo)
        //上报到阿里云
        AKCCheckPoint.aliyunLog(mapOf("l" to location,
            "aid" to info.node_id,
            "as1" to info.realDetectScore().toString(),
            "as2" to info.locationMatchScore.toString(),
            "t" to recordType.toString()),
            AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_ACCESSNODE.value)
    }

    /**
     * Returns the chosen node's node_id, or null while no node has been chosen.
     */
    fun beastAccessID(): String? {
        return if (bestAccessServerNetInfo != -1) {
            server_net_info.get(bestAccessServerNetInfo).node_id
        } else {
            null
        }
    }

    /**
     * Returns the chosen node's ip(), or null while no node has been chosen.
     */
    fun beastAccessIP(): String? {
        return if (bestAccessServerNetInfo != -1) {
            server_net_info.get(bestAccessServerNetInfo).ip()
        } else {
            null
        }
    }

    /**
     * Delegates to the chosen node's accessServer with this record's searchKey, passing accessFlag
     * through unchanged.
     */
    fun bestAccessServer(accessFlag: Boolean = false): AKCDiscoverGlobal.DiscoverServerResponse {
        if(bestAccessServerNetInfo==-1) {
            throw IllegalArgumentException("MUST CALL configBestAccessServerNetInfo first")
        }
        return server_net_info.get(bestAccessServerNetInfo).accessServer(searchKey, accessFlag)
    }

    /**
     * Calls reSet on every node with the given key, which can differ from this record's own
     * searchKey; an empty list is only logged.
     */
    fun clearAllCache(searchKey: String) {
        if (server_net_info.size == 0) {
            Log.e(TAG, "no server net info")
            return
        }
        for (info in server_net_info) {
            info?.reSet(searchKey)
        }
    }

    /**
     * False while no node is chosen; otherwise the chosen node's isUse result.
     */
    fun isBoxUse(): Boolean {
        if (bestAccessServerNetInfo != -1 && server_net_info.get(bestAccessServerNetInfo).isUse()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * False while no node is chosen; otherwise the chosen node's isOnline result.
     */
    fun isBoxOnline(): Boolean {
        if (bestAccessServerNetInfo != -1 && server_net_info.get(bestAccessServerNetInfo).isOnline()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Usable only when searchKey and server_id are set and at least one node exists.
     */
    fun isEffective(): Boolean {
        return searchKey.isNotEmpty() && server_id.isNotEmpty() && server_net_info.size > 0
    }

    /**
     * Re-reads the persisted record for this searchKey and compares it with equals; a missing
     * record counts as changed and returns null as the second value, otherwise the fresh copy is
     * returned so the caller can switch to it.
     */
    fun isChange(): Pair<Boolean, AKCDiscoverInstance?> {
        val discoverInstance = loadBy(searchKey)
        val changed = if (discoverInstance != null) discoverInstance != this else true
        return Pair(changed, discoverInstance)
    }

    //计算起最优接入节点信息
    fun configBestAccessServerNetInfo(){
        Log.d(TAG, "configBestAccessServerNetInfo")
        if(server_net_info.size==0){
            Log.e(TAG, "no server net info")
        }
        //根据各种条件对节点进行打分和排序
        Log.d(TAG,"configBestAccessServerNetInfo:$server_net_info")
        // ServerNetInfo.sort reorders the list in place, so index 0 afterwards is the default
        // choice.
        ServerNetInfo.sort(server_net_info)
        Log.d(TAG,"configBestAccessServerNetInfo sorted:$server_net_info")
        //设置最优的节点
        var index=-1
        // The first node in sorted order that is up and whose node_id matches any forced id,
        // ignoring case, wins; e.g. sorted [A up, B down, C up] with forceAccess ["b","c"] skips B
        // as down and picks C at index 2. The list is cleared afterwards, so a force applies to
        // one selection only.
        if (AKCDiscoverManager.getInstance().forceAccess.isNotEmpty()){
            Log.d(TAG,"forceAccess"+AKCDiscoverManager.getInstance().forceAccess)
            for ((i,v) in server_net_info.withIndex()) {
                 if(v.up) {
                     for(f in AKCDiscoverManager.getInstance().forceAccess){
                         if( f.equals(v.node_id,true)){
                             index = i
                             break
                         }
                     }
                     if(index != -1) {
                         break
                     }
                 }
            }

            AKCDiscoverManager.getInstance().forceAccess.clear()
        }

        // No forced match falls back to 0, which is also the value set when the list is empty.
        bestAccessServerNetInfo=if(index==-1) 0 else index
        Log.d(TAG, "configBestAccessServerNetInfo bestaccess:"+bestAccessServerNetInfo)

    }

    /**
     * Node lists match when sizes are equal and every node of the other list is contained in this
     * one, so node order, and therefore sorting, does not matter; geo, nodeId, deviceIp,
     * planetInfo and the chosen index are not compared.
     */
    override fun equals(everver: Any?): Boolean {


        if (everver == null) return false

        //比较的两个对象不是相同的类，直接返回false
        if (everver !is AKCDiscoverInstance) return false

        var result = (this.server_net_info.size == everver.server_net_info.size)

        if (result) {
            for (i in 0 until everver.server_net_info.size) {
                if (!(this.server_net_info.contains(everver.server_net_info[i]))) {
                    result = false;
                    break
                }
            }
        }

        return (result && this.searchKey.equals(everver.searchKey)
                && this.location.equals(everver.location)
                && this.server_id.equals(everver.server_id)
                && this.network_type.equals(everver.network_type)
                && this.server_name.equals(everver.server_name)
                && this.overload.equals(everver.overload))

    }

    override fun toString(): String {
        return "AKCDiscoverInstance(searchKey='$searchKey', location='$location', server_id='$server_id', network_type='$network_type', server_name='$server_name', overload=$overload, server_net_info=$server_net_info, bestAccessServerNetInfo=$bestAccessServerNetInfo, geo='$geo', nodeId='$nodeId')"
    }


    //根据接入策略进行节点接入
    fun discoverServer(): AKCDiscoverGlobal.DiscoverServerResponse {
        // An error code of -1 counts as success; otherwise the loop calls unalbeAccess and retries
        // the newly chosen node, at most once per node, e.g. three nodes allow up to three retries
        // after the first failure. The login checkpoint is started and ended only while that
        // checkpoint is active.
        if(bestAccessServerNetInfo==-1) {
            throw IllegalArgumentException("MUST CALL configBestAccessServerNetInfo first")
        }

        if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN")!=null) {
            AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN", "d")
        }
        var discoverServerResponse = server_net_info.get(bestAccessServerNetInfo).discoverServer(searchKey)
        if(discoverServerResponse.error.code!=-1) {
            for(i in 0 until  server_net_info.size) {
                unalbeAccess()
                discoverServerResponse = server_net_info.get(bestAccessServerNetInfo).discoverServer(searchKey)
                if (discoverServerResponse.error.code == -1) break
            }
        }

        if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN")!=null) {
            AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN", "d")
        }
        return discoverServerResponse
    }

    /**
     * True only when the chosen node's node_type is "main", the type load gives to a node from the
     * object form.
     */
    fun usingMainServerNet():Boolean {
        return if(bestAccessServerNetInfo!=-1) {
            server_net_info.get(bestAccessServerNetInfo).node_type.equals("main")
        } else {
            false
        }
    }

    fun needRestartZt() {

    }

    /**
     * Feeds 10000.0 into the chosen node's calculateDetectScore, then re-sorts and re-picks and
     * saves, so the new choice and scores survive a reload of the cached record.
     */
    fun unalbeAccess() {
        if(bestAccessServerNetInfo==-1) {
            throw IllegalArgumentException("MUST CALL configBestAccessServerNetInfo first")
        }
        Log.d(TAG,"unableAccess")
        server_net_info.get(bestAccessServerNetInfo).calculateDetectScore(10000.0);
        configBestAccessServerNetInfo()
        save()
    }

    /**
     * Empty content is ignored; otherwise the Base64-decoded bytes replace the "planet" file under
     * the global ZT path, and ZeroTier restarts only while the XMPP connection is not effective.
     * Exceptions are logged, not thrown.
     */
    fun copyAndRestartZt(content: String) {
        Log.debug(TAG,"copyAndRestartZt,content is ${content}")
        if (content.length == 0) {
            Log.i(TAG,"drop copyAndRestartZt,content is ${content}")
            return
        }
        val ztplanetfile = FileUtil.getGlobalZTPath() + "planet"
        try {
            val planetFile = File(ztplanetfile)
            if (planetFile.exists()) {
                planetFile.delete()
            }
            val out = FileOutputStream(planetFile)
            val data = Base64Codec.decode(content)
            out.write(data)
            out.close()
            Log.i(TAG,"copyAndRestartZt copy success")
            if(!XmppConnectionManager.getInstance().isEffective) {
                ZeroTier.restart()
                Log.i(TAG,"copyAndRestartZt restart success")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AkeyChatUtils.logException(e)
        }
    }

    /**
     * Serializes the whole object with Gson under the same prefixed searchKey key that loadBy
     * reads.
     */
    fun save() {
        val discoverInstance = this
        KVDBHelper.KV().putString(AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX+searchKey,Gson().toJson(discoverInstance))
        Log.d(TAG,"save:$discoverInstance")
    }

    //根据ip探测结果和地址匹配情况给节点打分，policy 为起效的策略位
    fun scoreServerNetInfo(policy:Int){
        // Bit 1 stops detection and returns at once, skipping every other bit. Bit 2 scores
        // location per node: 100 on a case-insensitive match, 50 when both differ and neither is
        // "CN", else 0; e.g. location "US" gives node "us" 100, "JP" 50, "CN" 0, and an empty
        // location leaves every score 0.
        Log.d(TAG,"scoreServerNetInfo in:$this")

        // StopAll
        if (policy.hasFlag(1)) {
            Log.d(TAG, "ScoreServerNetInfoPolicy_StopAll")
            AKCDiscoverGlobal.stopServerDetect()
            return;
        }
        // Location
        if (policy.hasFlag(2)) {
            server_net_info.forEach {
                it.locationMatchScore=0L
                if (location.isEmpty()) {
                    return@forEach
                } else {
                    if (location.equals(it.location, true)) {
                        it.locationMatchScore=100L
                    } else if (!("CN".equals(location, true)) && !("CN".equals(it.location, true))) {
                        it.locationMatchScore=50L
                    } else {
                        it.locationMatchScore=0L
                    }
                }
            }
            Log.d(TAG,"scoreServerNetInfo ScoreServerNetInfoPolicy_Location done:$this")
        }

        // DetectNewNet 或 DetectAll
        if (policy.hasFlag(8) ||
            policy.hasFlag(16)) {
            Log.d(TAG, "scoreServerNetInfo ${if (policy.hasFlag(8)) "ScoreServerNetInfoPolicy_DetectNewNet" else "ScoreServerNetInfoPolicy_DetectAll"}:${Thread.currentThread().name}")
            // Bit 8 wins over bit 16: with 8 only nodes with zero detectSuccessTimes get
            // detect(5), while with 16 alone every node runs detect2 with this searchKey.
            val tasks: MutableList<Callable<Boolean>> = mutableListOf<Callable<Boolean>>()
                server_net_info.forEachIndexed { toIndex, it ->
                    if (policy.hasFlag(8)) {
                        if (it.detectSuccessTimes == 0L) {
                            tasks.add(Callable { server_net_info.get(toIndex).detect(5) })
                        }
                    }  else if (policy.hasFlag(16)) {
                        tasks.add(Callable { server_net_info[toIndex].detect2(searchKey) })
                    }
                }
            if (!(tasks.isEmpty()))  {
                Log.d(TAG,"detectExecutor tasks:${tasks.size}")
                // invokeAll blocks until every task finishes, and get on a task that threw raises
                // ExecutionException here, which ends the method before the bit 4 step.
                val results = AKCDiscoverGlobal.detectExecutor.invokeAll(tasks)
                results.forEachIndexed { index, item ->
                    Log.d(TAG,"detectExecutor one res:${index}|${item.get()}")
                }
                Log.d(TAG,"detectExecutor tasks end:${results.size}")
            }

        }

        // Detect
        if (policy.hasFlag(4)) {
            // Bit 4 runs after the location and detect steps, so AKCDiscoverGlobal.serverDetect
            // starts with the scores set above.
            Log.d(TAG, "ScoreServerNetInfoPolicy_Detect")
            AKCDiscoverGlobal.serverDetect()
        }
    }

}
