/*
 * Collects the shared pieces of server discovery: result and error data classes, numeric error,
 * policy and status codes, a process-wide cache of discovery instances, a periodic detection loop
 * and a builder for OkHttp calls. serverDetect starts a timer that, on each tick, looks up the
 * discovery instance for the current server id, runs detect on each of its server_net_info entries
 * and saves it. stopServerDetect ends that timer, and serverDetect calls it first, so restarting
 * replaces the old loop instead of adding a second one. apiGetCall and the shorter apiCall
 * overload both lead to the full apiCall, which returns a prepared but unexecuted Call, or null if
 * building it throws.
 */
package ak.im.module

import ak.application.AKApplication
import im.sdk.manager.AppConfigManager
import im.utils.HttpURLTools
import im.utils.Log
import ak.retrofit.RetryInterceptor
import ak.retrofit.XServerIDInterceptor
import com.view.universalping.UniversalPing
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class AKCDiscoverGlobal {
    /**
     * httpStatusCode defaults to 0 when a caller gives only a code and a description.
     */
    data class DiscoverError(var code:Int,var description:String,var httpStatusCode:Int = 0)
    data class DiscoverServerResponse(var isChanged:Boolean, var server: Server?, val error:DiscoverError)
    data class DiscoverInstanceResponse(var status:Int,var instance: AKCDiscoverInstance?, val error:DiscoverError)

    /**
     * Carries a DiscoverError as a property so the error can be thrown; the Exception itself is
     * built with no message.
     */
    data class DiscoverGlobalException(val error: DiscoverError) : Exception()

    companion object{
        const val TAG = "DISCOVER|AKCDiscoverGlobal"
        val VER           = 6 //对discover的缓存版本控制
        val NODE_VER           = 9
        /**
         * The version numbers are part of these keys, e.g. NODE_CACHE_PERFIX is
         * "AKCDiscoverNode:9" and DISCOVERINSTANCE_CACHE_PERFIX is "AKCDiscoverInstance:6", so
         * raising VER or NODE_VER gives keys that differ from any written under the old numbers.
         */
        val NODE_CACHE_PERFIX  = "AKCDiscoverNode:$NODE_VER"
        val NODES_IDS_CACHE_KEY = "nodes_ids:${""}$NODE_VER"
        val DISCOVERINSTANCE_CACHE_PERFIX = "AKCDiscoverInstance:${VER}"
        const val DISCOVER_SERVER_API = "/app/get_server_https"
        const val DISCOVER_INSTANCE_API = "/discovery"
        const val DETECT_SERVER_API   = "/app/detect"
        /**
         * Subscription of the running detect loop; it is null when no loop is running, and
         * serverDetect and stopServerDetect are the only code here that set it.
         */
        var detectTimer:            Disposable? = null
        /**
         * Fixed pool of eight threads, created once when the companion object is first
         * initialized.
         */
        val detectExecutor: ExecutorService = Executors.newFixedThreadPool(8)

        /**
         * -1 means no error and 0 an unknown one; the codes below are compared as plain integers,
         * not bit flags.
         */
        const val AKCDiscoverError_NoError =  -1
        const val AKCDiscoverError_Unkown = 0
        const val AKCDiscoverError_FAIL_DESCRIBE             = 1
        const val AKCDiscoverError_ServerNotFound            = 65537
        const val AKCDiscoverError_ServerStoped              = 65538
        const val AKCDiscoverError_SERVER_BANNED_DESCRIBE    = 65535
        const val AKCDiscoverError_SERVER_EXPIRED_DESCRIBE   = 65536
        const val AKCDiscoverError_SERVER_UPGRADING_DESCRIBE = 65548
        const val AKCDiscoverError_BNOffline = 600000
        const val AKCDiscoverError_LocalNetErr = 600001
        const val AKCDiscoverError_MTLSExpire = 600002
        const val AKCDiscoverError_BlacklistErr = 600003
        const val AKCDiscoverError_OEMInvalid      = 65539
        const val AKCDiscoverError_AppVerInvalid   = 65540
        const val AKCDiscoverError_AppIpInvalid    = 65541
        const val AKCDiscoverError_AppPlatformInvalid = 65542
        const val AKCDiscoverError_AppDeviceInvalid = 65543
        const val AKCDiscoverError_DeviceTimeInaccurate = 65545
        const val AKCDiscoverError_ParameterVerificationFailure = 65544
        const val AKCDiscoverError_IPFrequentRequestError = 65547
        const val AKCDiscoverError_ServerBusyError = 65546
        const val AKCDiscoverError_ParameterError  = 65400


        /**
         * Each discovery stage has a general code ending in 10000 plus detailed codes in its own
         * range, e.g. ID parsing uses 310000 and 300001 to 300007.
         */
        const val AKCDiscoverError_IDParse_Error = 310000
        const val AKCDiscoverError_IDParse_Response_Error = 300001
        const val AKCDiscoverError_IDParse_Api_Error = 300002
        const val AKCDiscoverError_IDParse_Parse_Error = 300003
        const val AKCDiscoverError_IDParse_Empty_Error = 300004
        const val AKCDiscoverError_IDParse_PeerInvalid_Error = 300005
        const val AKCDiscoverError_IDParse_ClientInvalid_Error = 300006
        const val AKCDiscoverError_IDParse_TimeOut_Error = 300007

        const val AKCDiscoverError_NodeUpdate_Error             =  210000
        const val AKCDiscoverError_NodeUpdate_Response_Error    =  200001
        const val AKCDiscoverError_NodeUpdate_Api_Error         =  200002
        const val AKCDiscoverError_NodeUpdate_Parse_Error       =  200003
        const val AKCDiscoverError_NodeUpdate_Empty_Error       =  200004
        const val AKCDiscoverError_NodeUpdate_PeerInvalid_Error =  200005
        const val AKCDiscoverError_NodeUpdate_ClientInvalid_Error =  200006
        const val AKCDiscoverError_NodeUpdate_TimeOut_Error     =  200007

        const val AKCDiscoverError_ServerDiscover_Error             =  410000 //通过 https 获取 server列表
        const val AKCDiscoverError_ServerDiscover_Response_Error    =  400001
        const val AKCDiscoverError_ServerDiscover_Api_Error         =  400002
        const val AKCDiscoverError_ServerDiscover_Parse_Error       =  400003
        const val AKCDiscoverError_ServerDiscover_Empty_Error       =  400004
        const val AKCDiscoverError_ServerDiscover_PeerInvalid_Error =  400005
        const val AKCDiscoverError_ServerDiscover_ClientInvalid_Error = 400006
        const val AKCDiscoverError_ServerDiscover_TimeOut_Error =  400007

        const val AKCDiscoverError_NodeDetect_Error                  = 110000
        const val AKCDiscoverError_NodeDetect_Response_Error         =  100001
        const val AKCDiscoverError_NodeDetect_Api_Error              =  100002
        const val AKCDiscoverError_NodeDetect_Parse_Error            =  100003
        const val AKCDiscoverError_NodeDetect_Empty_Error            =  100004
        const val AKCDiscoverError_NodeDetect_PeerInvalid_Error      =  100006
        const val AKCDiscoverError_NodeDetect_ClientInvalid_Error    =  100007
        const val AKCDiscoverError_NodeDetect_TimeOut_Error    =  100008

        /**
         * Single-bit values, so policies can be combined with or and tested with and, e.g. Init or
         * UseCache is 1 or 2 = 3, and 3 and DiscoverRefresh (4) is 0.
         */
        const val AKCServerGetPolicy_DiscoverInit = (1 shl 0)
        const val AKCServerGetPolicy_DiscoverUseCache = (1 shl 1)
        const val AKCServerGetPolicy_DiscoverRefresh = (1 shl 2)
        const val AKCServerGetPolicy_DiscoverCheck = (1 shl 3)

        const val DiscoverNodeLoadMode_Init                 = 0
        const val DiscoverNodeLoadMode_Get                  = 1

        /**
         * Also distinct bits (1, 2, 4), so a status can hold more than one of them at once.
         */
        const val AKCDiscoverInstanceStatus_None                  = 1
        const val AKCDiscoverInstanceStatus_Changed               = 2
        const val AKCDiscoverInstanceStatus_AccessNoChanged       = 4

        /**
         * Consecutive values 0 to 2, meant to be compared for equality, not combined.
         */
        const val AKServerNetInfoRecordReport_AccessSuccess = 0
        const val AKServerNetInfoRecordReport_AccessFail = 1
        const val AKServerNetInfoRecordReport_Terminate = 2


        /**
         * Bits 1, 2, 4, 8 and 16, combined into a single policy value in the same way as the
         * server-get policies.
         */
        const val ScoreServerNetInfoPolicy_StopAll = (1 shl 0)
        const val ScoreServerNetInfoPolicy_Location = (1 shl 1)
        const val ScoreServerNetInfoPolicy_Detect = (1 shl 2)
        const val ScoreServerNetInfoPolicy_DetectNewNet = (1 shl 3)
        const val ScoreServerNetInfoPolicy_DetectAll = (1 shl 4)

        /**
         * Keyed by caller-chosen strings and shared by all threads; getDiscoverInstance is the
         * only code here that reads or writes it.
         */
        val globalInstanceMap           = ConcurrentHashMap<String,AKCDiscoverInstance>()


        /**
         * Builds six sample ServerNetInfo entries that differ in detectScore, overload and
         * locationMatchScore, runs ServerNetInfo.sort on them and only logs the list afterwards;
         * nothing is returned or stored.
         */
        fun debugSort() {
            var list = mutableListOf<ServerNetInfo>()

            var serverNetInfo = ServerNetInfo()
            serverNetInfo.detectSuccessTimes = 1
            serverNetInfo.detectScore = 10.0
            serverNetInfo.overload = true
            serverNetInfo.locationMatchScore = 100
            serverNetInfo.node_id = "1"
            list.add(serverNetInfo)

            serverNetInfo = ServerNetInfo()
            serverNetInfo.detectSuccessTimes = 1
            serverNetInfo.detectScore = 30.0
            serverNetInfo.overload = false
            serverNetInfo.locationMatchScore = 100
            serverNetInfo.node_id = "2"
            list.add(serverNetInfo)

            // Entries 3 and 4 leave overload at whatever ServerNetInfo sets by default.
            serverNetInfo = ServerNetInfo()
            serverNetInfo.detectSuccessTimes = 1
            serverNetInfo.detectScore = 5.0
            serverNetInfo.locationMatchScore = 80
            serverNetInfo.node_id = "3"
            list.add(serverNetInfo)

            serverNetInfo = ServerNetInfo()
            serverNetInfo.detectSuccessTimes = 1
            serverNetInfo.detectScore = 3.0
            serverNetInfo.locationMatchScore = 70
            serverNetInfo.node_id = "4"
            list.add(serverNetInfo)

            serverNetInfo = ServerNetInfo()
            serverNetInfo.detectSuccessTimes = 1
            serverNetInfo.detectScore = 30.02
            serverNetInfo.overload = false
            serverNetInfo.locationMatchScore = 100
            serverNetInfo.node_id = "5"
            list.add(serverNetInfo)

            serverNetInfo = ServerNetInfo()
            serverNetInfo.detectSuccessTimes = 1
            serverNetInfo.detectScore = 30.01
            serverNetInfo.overload = false
            serverNetInfo.locationMatchScore = 100
            serverNetInfo.node_id = "6"
            list.add(serverNetInfo)

            ServerNetInfo.sort(list)
            Log.d(TAG, "debugServerNetInfos sorted:$list")
        }


        /**
         * Runs three XmppPing probes one after another inside Anko doAsync, so the blocking
         * network calls stay off the calling thread; each result is only logged.
         */
        fun debugXmppPing() {
            doAsync {
                val to = "203.0.113.10"
                val ip = "203.0.113.10"
                Log.d("UniversalPing", "ping1:" + UniversalPing.instance.XmppPing(to, ip, 5222))


                val to2 = "203.0.113.20"
                var ip2 = "203.0.113.20"
                Log.d("UniversalPing", "ping1:" + UniversalPing.instance.XmppPing(to2, ip2, 5223))

                val to3 = "203.0.113.20"
                val ip3 = "203.0.113.20"
                Log.d("UniversalPing", "ping1:" + UniversalPing.instance.XmppPing(to3, ip3, 5005))

            }
        }

        /**
         * create runs only when the key is missing. A null result is not stored, so the next call
         * with the same key runs create again.
         */
        fun getDiscoverInstance(key:String,create:() -> AKCDiscoverInstance?):AKCDiscoverInstance? {
            var result = globalInstanceMap[key]
            if(result == null) {
                result = create()
                result?.let { globalInstanceMap[key] = it }
            }
            return result
        }

        /**
         * Calling stopServerDetect first disposes any earlier timer before detectTimer is
         * overwritten.
         */
        fun serverDetect() {
            stopServerDetect()

            // The first tick comes after 0 seconds, so detection runs at once and then every 60
            // seconds until disposed.
            val observable = Observable.interval(0L, 60L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
            detectTimer = observable.subscribe {
                // The flag is read on every tick, so setting it skips rounds while the timer keeps
                // running.
                if(AKApplication.skipServerDetect)
                    return@subscribe
                val cur_server_id = AppConfigManager.getInstance().getServerId()
                // The server id is read again on each tick, so a change of current server is
                // picked up on the next round.
                val instance = AKCDiscoverInstance.queryDiscoverInstanceBy(cur_server_id)
                Log.d(TAG, "serverDetect,do detect:${Thread.currentThread().name}")
                instance?.let {
                    val size = it.server_net_info.size
                    // Entries are probed one after another on the timer's thread, so one round
                    // takes as long as all detect calls added together.
                    for (i in 0 until size) {
                        it.server_net_info[i].detect()
                    }
                }

                // The instance is saved after all probes; when no instance is found nothing is
                // detected or saved.
                instance?.save()
            }
        }

        /**
         * Can be called when no loop is running; the field is cleared so serverDetect sees a
         * stopped state.
         */
        fun stopServerDetect() {
            detectTimer?.let {
                it.dispose()
                detectTimer = null
            }
        }

        /**
         * A GET with no parameters or body, built through the full apiCall.
         */
        fun apiGetCall(base:String, api:String, retry:Int, timeout:Long, headers:List<kotlin.Pair<String,String>> = emptyList()) : Call? {
            return apiCall(base,api,retry,"GET", emptyMap(), false, timeout,headers)
        }

        /**
         * Passes empty jsonStr and token, so a JSON POST body is built from params.
         */
        fun apiCall(base:String,api:String,retry:Int,method:String = "GET", params:Map<String,Any> = emptyMap(),postjson:Boolean = false, timeout:Long = 5, headers:List<kotlin.Pair<String,String>> = emptyList()) : Call? {
            return apiCall(base,api,retry,method,params,postjson,timeout,headers,"","")
        }

        /**
         * Builds the client and request but does not execute them; the caller must run the
         * returned Call. Any exception while building is logged and turned into a null result.
         */
        fun apiCall(base:String,api:String,retry:Int,method:String="GET", params:Map<String,Any> =emptyMap(), postjson:Boolean=false, timeout:Long= 5L, headers:List<kotlin.Pair<String,String>> = emptyList(), jsonStr:String, token:String) : Call? {
            try {
                Log.d(TAG, "apiCall in,base:$base,api:$api,method:$method,params:$params,postjson:$postjson,timeout:$timeout,json:$jsonStr")
                var builder = HttpURLTools.getOkHttpClientBuilder(base,token,false)
                val interceptors = builder.interceptors()

                // Iterates over a copy (toList) so removing from the live interceptor list cannot
                // break the loop. Any existing RetryInterceptor is removed, so retries come only
                // from the retry argument.
                interceptors.toList().forEach {
                    if(it is RetryInterceptor) {
                        interceptors.remove(it)
                    }

                    //如果有新增headers,则删除旧的XServerID拦截器
                    if(headers.isNotEmpty() && it is XServerIDInterceptor) {
                        Log.d(TAG, "remove old ${it.serverId}")
                        interceptors.remove(it)
                    }

                }
                // With retry of 0 or less no retry interceptor is added, so the request is tried
                // once.
                if (retry > 0)
                    builder.addInterceptor(
                        RetryInterceptor(
                            retry
                        )
                    )
                // One timeout in seconds is used for connect, read and write, e.g. the default 5
                // gives 5 seconds for each.
                builder.connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)

                val okHttpClient = builder.build()
                var newURL = HttpUrl.parse(base + api)
                var newBuilder= newURL?.newBuilder()
                // For any method other than POST, params go into the query string through
                // toString, e.g. {a=1} becomes ?a=1.
                if(method != "POST" && params.isNotEmpty()) {
                    for ((k, v) in params) {
                        newBuilder?.addQueryParameter(k,v.toString())
                    }
                }

                // A JSON POST uses jsonStr as given when it is not empty, else params as one JSON
                // object, else an empty body; a non-JSON POST sends params as a form.
                val entitiy = if (method == "POST") {
                    if (postjson) {
                        val data = if (jsonStr.isNotEmpty()) { jsonStr }
                                   else if(params.isNotEmpty()) {
                                       val json = JSONObject()
                                       for ((k, v) in params) {
                                           json.put(k, v)
                                       }
                                       json.toString()
                                   } else {   ""}
                        okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), data);
                    } else {
                        val builder = FormBody.Builder()
                        for ((k, v) in params) {
                            builder.add(k, v.toString())
                        }
                        builder.build()
                    }
                } else {
                    // Only POST gets a body; OkHttp refuses a null body for methods such as PUT or
                    // PATCH, which then ends in the catch and returns null.
                    null
                }

                // The !! throws when the URL did not parse; the catch below turns that into a null
                // result.
                val requestBuilder = Request.Builder().url(newBuilder!!.build()).method(method, entitiy)
                if (method == "POST") {
                    if (postjson) {
                        requestBuilder.addHeader("Content-Type", "application/json")
                    } else {
                        requestBuilder.addHeader(
                            "Content-Type",
                            "application/x-www-form-urlencoded"
                        )
                    }
                }

                // addHeader keeps earlier values of the same name instead of replacing them; these
                // headers are also why an old XServerIDInterceptor was removed above.
                if(headers.isNotEmpty()) {
                    headers.forEach {
                        Log.d(TAG, "addHeader-> ${it.first}:${it.second}")
                        requestBuilder.addHeader(it.first,it.second)
                    }
                }


                Log.d(TAG, "apiCall end")
                return okHttpClient.newCall(requestBuilder.build())
            } catch (e:Exception) {
                // Only the message is logged; the caller sees just the null result and cannot tell
                // which step failed.
                Log.e(TAG,"apiCall Error:${e.message}")
            }
            return null
        }

    }

}
