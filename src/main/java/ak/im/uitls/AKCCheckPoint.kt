/*
 * Collects and uploads client telemetry to the log service, and times named user actions as groups
 * of start/end uptime points. Callers build a key/value entry with aliyunLog2 or its wrappers. It
 * is stamped with common fields and then handed to the single worker. On that worker, flushLog
 * gets or creates a producer client whose short-lived credentials are fetched and cached by
 * getOrCreateClient. Checkpoint groups live in actions from initCheckAction until endCheckAction
 * removes them. Ending the login group schedules a single background storage scan, whose oversized
 * results come back through reportException as app-error log entries.
 */
package ak.im.uitls

import ak.application.AKApplication
import app.db.KVDBHelper
import app.im.AppContextHolder
import ak.im.module.AKCDiscoverGlobal
import ak.im.module.AKCDiscoverInstance
import app.worker.TaskWorker
import app.config.AppConfig
import app.config.CheckpointGroup
import app.config.TimestampSeries
import android.annotation.SuppressLint
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.storage.StorageManager
import android.text.TextUtils
import codec.Md5Util
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.aliyun.sls.android.producer.LogProducerResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.MessageManager
import im.sdk.manager.UserManager
import im.utils.FileUtil
import im.utils.Log
import im.utils.TimeUtil
import im.utils.UploadMetricsReporter
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import java.io.IOException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

object AKCCheckPoint {
    val ALIYUNACCESSCACHEKEY = "ALIYUNACCESSCACHEKEY_1"
    /**
     * Extra fields per action name. Written by setCustomInfo and read by getCustomInfo, both
     * synchronized on this object.
     */
    val custominfo: MutableMap<String, Map<String, String>> = mutableMapOf()
    /**
     * Open checkpoint groups keyed by action name. An entry exists only between initCheckAction
     * and endCheckAction.
     */
    val actions = mutableMapOf<String, CheckpointGroup>()

    val worker: TaskWorker = TaskWorker()
    /**
     * Credentials object as returned in the token response's "data" field, or loaded from the
     * key-value cache. An empty object means no credentials are known.
     */
    var aliyunAccess = JsonObject()
    /**
     * Entries that arrived while no client existed. They are sent ahead of the next entry that
     * finds a client, or dropped by resetAccessState.
     */
    var aliyunLogs: MutableList<com.aliyun.sls.android.producer.Log> = mutableListOf()
    /**
     * Producer clients keyed "project|store|endpoint", so each combination gets its own client.
     */
    var clients = mutableMapOf<String, LogProducerClient>()
    /**
     * True while a storage scan is scheduled or running, so a second login cannot start another
     * one.
     */
    private val storageScanFlag = AtomicBoolean(false)
    var hadInit = Any()

    /**
     * Topic numbers passed as the topic argument. fillLogFields turns each one into the short
     * "topic" string. There is no value 12, and APPERROR has no branch there, so it gets the
     * default string.
     */
    enum class AKCSLSLogTopic(val value:Int) {
        AKCSLSLogTopic_IDPARSENODE(1),
        AKCSLSLogTopic_ACCESSNODE(2),
        AKCSLSLogTopic_DALY(3),
        AKCSLSLogTopic_LOGIN(4),
        AKCSLSLogTopic_MSGSEND(5),
        AKCSLSLogTopic_APPERROR(6),
        AKCSLSLogTopic_ASM(7),
        AKCSLSLogTopic_APP_ACTION(8),
        AKCSLSLogTopic_MANUALIDPARSEDURATION(9),
        AKCSLSLogTopic_VOIP_PUSH(10),
        AKCSLSLogTopic_VOIP_EVENT(11),
        AKCSLSLogTopic_FRIENDSHIP(13),
        AKCSLSLogTopic_NOTIFY_SETTING(14),
        AKCSLSLogTopic_LOGIN_TYPE(15),
        AKCSLSLogTopic_AI_ASK(16),
        AKCSLSLogTopic_FEEDBACK(17),
        AKCSLSLogTopic_FEEDBACK_AVG(18),
        AKCSLSLogTopic_IMG_RECOGNITION(19),
        AKCSLSLogTopic_INTERCEPT_BOT_MSG(20),
        AKCSLSLogTopic_Regulation_Mark(21),
        AKCSLSLogTopic_Regulation_Report(22),
        AKCSLSLogTopic_Regulation_Report_Link(23),
        AKCSLSLogTopic_Text_RECOGNITION(24),
        AKCSLSLogTopic_SYSTEMALERT(25),
        AKCSLSLogTopic_METRIC(26),
        AKCSLSLogTopic_CLOUD_E(27),
        AKCSLSLogTopic_TRANSLATE(28),
        AKCSLSLogTopic_SESSION_FOLDER(29),
        AKCSLSLogTopic_ID_NODE_CDN(30),
        AKCSLSLogTopic_ID_RESULT_CDN(31),
        AKCSLSLogTopic_METRIC_FILE_UPLOAD(32),
        AKCSLSLogTopic_METRIC_COMPRESS(33),
        AKCSLSLogTopic_METRIC_FILE_DOWNLOAD(34),
        AKCSLSLogTopic_METRIC_LOG_ERROR(35),
        AKCSLSLogTopic_CAPTCHA(36),
        AKCSLSLogTopic_MAIN_DEVICE_PROFILE(37),
    }
    /**
     * Codes sent as the "t" field by reportException. The storage scan uses 3021.
     */
    enum class AKCReportException(val value:Int){
        AKCReportExceptionAlwayscrash(3000),
        AKCReportExceptionDBError(3002),
        AKCReportExceptionDBWarnning(3003),
        AKCReportExceptionIQ(3009),//iq回包异常
        AKCReportExceptionCloudFS(3010),//云盘上传下载异常
        AKCReportExceptionKeyBundle(3011),//KeyBundle生成异常
        AKCReportExceptionDecrypt(3012),//消息解密异常
        AKCReportException_XMPPPING(3014),//ping
        AKCReportException_PullMessageWarnning(3016),//拉取异常
        AKCReportException_PullMessageStatusWarnning(3017),//拉取状态异常
        AKCReportException_ClearUnread(3018),
        AKCReportException_PullAttentionMessageWarnning(3019),//空格键置顶消息拉取异常
        AKCReportException_PullTopMessageWarnning(3020),//置顶消息拉取异常
        AKCReportException_StorageWarnning(3021),//StorageWarnning
        AKCReportException_SYNCERROR(3022),//SYNCERROR
        AKCReportException_CHECK_DECRYPT(3023),//CHECK_DECRYPT
        AKCReportException_AskeyDeprecated(3024),//Ask Key 过时
        ;
    }
    /**
     * Runs once, on first access to the object, so the worker exists before any entry is queued.
     */
    init {
        worker.initilize("slslog", 1)
    }

    /**
     * Closes the first series named pointName in the action's group. Example: ps [100] becomes
     * [100, 250], while ps [100, 250] stays unchanged because its size is even. An unknown action
     * or point name is ignored.
     */
    @JvmStatic
    @Synchronized fun actionPointEnd(actionName: String, pointName: String) {
        if (!this.actions.containsKey(actionName)) {
            return
        }
        val group = this.actions[actionName]
        if (group != null) {
            // The loop returns after the first series whose name matches, whether or not it
            // appended a timestamp.
            group.points.forEach {
                if (it.name == pointName) {
                    // only close a point that has an open start timestamp
                    if (it.ps.isNotEmpty() && it.ps.size % 2 == 1) {
                        it.ps.add(systemUptime())
                    }
                    return
                }
            }
        }
    }

    /**
     * Appends the current uptime to every series named pointName. When none matches, an empty
     * TimestampSeries is added instead, with no timestamp. An unknown action name is ignored.
     */
    @JvmStatic
    @Synchronized fun actionPointStart(actionName: String, pointName: String) {
        if (!this.actions.containsKey(actionName)) {
            return
        }
        val group = this.actions[actionName]
        var gotTag = false
        if (group != null) {
            group.points.forEach {
                if (it.name == pointName) {
                    gotTag = true
                    it.ps.add(systemUptime())
                }
            }
            if (!gotTag) {
                val newItem = TimestampSeries(pointName)
                group.points.add(newItem)
            }
        }
    }

    /**
     * Forwards to the default store and project.
     */
    @JvmStatic
    fun aliyunLog(info: Map<String,String>, topic: Int) {
        this.aliyunLog2(info, topic)
    }

    // The entry is built only when it is logged.
    @JvmStatic
    fun aliyunLog(info: () -> Map<String,String>, topic: Int) {
        this.aliyunLog2(info(), topic)
    }

    @JvmStatic
    fun aliyunLog2(info: Map<String,String>, topic: Int) {
        this.aliyunLog2(info, topic, "client-log-tracking", "mixin-client-log")
    }

    @JvmStatic
    fun aliyunLog2(info: Map<String,String>, topic: Int, store: String, pj : String) {
        // Nothing is built or queued while the config disallows logging.
        if (!AppConfig.canSLSLog()) return
        if (topic == AKCSLSLogTopic.AKCSLSLogTopic_METRIC.value) {
            val gr = info["tt"]?.toDouble() ?: 0.0
            if (gr >= 30000.0 || gr <= 0.0) {
                Log.e("AliyunLog", "metric invalid ")
                return
            }
        }
        val storeName = if (store.isEmpty()) "client-log-tracking" else store
        val projectName = if (pj.isEmpty()) "mixin-client-log" else pj

        val log = com.aliyun.sls.android.producer.Log()
        // Common fields are written first, and the caller's fields are put after them.
        this.fillLogFields(topic, log)
        info.forEach { (k, v) ->
            log.putContent(k, v)
        }
        Log.debug("AliyunLog", "aliyunLog is $topic---" + JSON.toJSONString(log.content))
        // Client lookup, any network call and the upload all run on the worker set up in init, not
        // on the calling thread.
        worker.addHandler {
            this@AKCCheckPoint.flushLog(storeName, projectName, log)
        }
    }

    @JvmStatic
    fun aliyunLogCloud(info: HashMap<String,String>, topic: Int) {
        val server = AppConfigManager.getInstance().server
        if (server != null) {
            val cloud = server.cloudFS
            var cT = "-1"
            cT = when (cloud) {
                "aliyun" -> "0"
                "qiniu" -> "1"
                "seaweedfs" -> "2"
                "aws" -> "3"
                else -> "-1"
            }
            info["t"] = cT
        }
        this.aliyunLog2(info, topic)
    }

    @JvmStatic
    fun aliyunSLSDebug() {
        val info = hashMapOf(
            "tex" to "debug"
        )
        aliyunLog2(info, AKCSLSLogTopic.AKCSLSLogTopic_Regulation_Mark.value, "surveillance-log", "mixin-client-log")
    }


    @JvmStatic
    fun debug() {
        this.initCheckAction("DEBUG")
        this.actionPointStart("DEBUG", "D")
        doAsync { sleepAndEndDebug(this@doAsync) }
    }

    @JvmStatic
    @Synchronized fun endCheckAction(actionName: String): CheckpointGroup? {
        if (!this.actions.containsKey(actionName)) return null
        val group = this.actions[actionName]
        var ret: CheckpointGroup? = null
        if (group != null){
            Log.d("CHECKPOINT", "END:" + group.toString())
            if (group.isValid()) {
                val total = group.total1()
                val gid = group.name
                if (total >= 5000) {
                    Log.d("CHECKPOINT", "$gid,$total ms > 5000ms")
                }
                if (total >= 500) {
                    Log.d("CHECKPOINT", "$gid,$total ms > 500ms")
                }
                if ("CHECKPOINT_LOGIN" == group.name) {
                    scheduleStorageScan()
                }
                ret = group
            }
        }

        this.actions.remove(actionName)
        return ret
    }

    @JvmStatic
    fun endCheckActionSinglePoint(actionName: String): CheckpointGroup? {
        this.actionPointEnd(actionName, actionName)
        return this.endCheckAction(actionName)
    }

    /**
     * Writes the fields shared by every entry. The topic number becomes a short string, with
     * "app_e" for any number not listed; for example APPERROR (6) gives "app_e". Then come user,
     * enterprise id (lowercased), resource, product and version, plus "uid" only when a current
     * user exists. "sid2", the last server search key, is added only for the IDPARSENODE topic.
     */
    private fun fillLogFields(topic: Int, log: com.aliyun.sls.android.producer.Log) {
        var t = "app_e"
        if (topic == AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value) {
            t = "id_p_r"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_ACCESSNODE.value) {
            t = "access_r"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_DALY.value) {
            t = "daly_r"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_LOGIN.value) {
            t = "login_p"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_MSGSEND.value) {
            t = "msg_s"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_ASM.value) {
            t = "banner_t"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.value) {
            t = "app_action_s"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.value) {
            t = "idpdr"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_VOIP_PUSH.value) {
            t = "voip_push"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_VOIP_EVENT.value) {
            t = "voip_event"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.value) {
            t = "friendship"
        }  else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_NOTIFY_SETTING.value) {
            t = "notify_setting"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.value) {
            t = "login_t"
        }  else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_AI_ASK.value) {
            t = "ai_ask"
        }  else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK.value) {
            t = "feedback"
        }  else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_FEEDBACK_AVG.value) {
            t = "feedback_avg"
        }  else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value) {
            t = "imgrecognition"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_INTERCEPT_BOT_MSG.value) {
            t = "intercept_bot_msg"
        }else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_Regulation_Mark.value) {
            t = "msg_regulation_marktag"
        }else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_Regulation_Report.value) {
            t = "msg_regulation_report_msgs"
        }else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_Regulation_Report_Link.value) {
            t = "msg_regulation_report_links"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.value) {
            t = "textrecognition"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_SYSTEMALERT.value) {
            t = "systemalert"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_METRIC.value) {
            t = "metric"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_CLOUD_E.value) {
            t = "cloud_e"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_TRANSLATE.value) {
            t = "ai_translate"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_SESSION_FOLDER.value) {
            t = "session_folder_e"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_ID_NODE_CDN.value) {
            t = "id_n_upd_cdn"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_ID_RESULT_CDN.value) {
            t = "id_p_cdn"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_METRIC_FILE_UPLOAD.value) {
            t = "metric_file_upload"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_METRIC_FILE_DOWNLOAD.value) {
            t = "metric_file_download"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_METRIC_COMPRESS.value) {
            t = "metric_compress"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_METRIC_LOG_ERROR.value) {
            t = "metric_log_error"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_CAPTCHA.value) {
            t = "captcha"
        } else if (topic == AKCSLSLogTopic.AKCSLSLogTopic_MAIN_DEVICE_PROFILE.value) {
            t = "main_device_profile"
        }
        log.putContent("topic", t)

        var slsGroup = ""
        var slsRouter = ""
        val globalEnterprise = AppConfigManager.getInstance().server
        if (globalEnterprise != null) {
            slsGroup = globalEnterprise.enterpriseId
        }
        if (AKCDiscoverManager.getInstance().lastServerSearchKey.isNotEmpty()) {
            slsRouter = AKCDiscoverManager.getInstance().lastServerSearchKey
        }
        var username = AppConfigManager.getInstance().username
        if (username.isNullOrEmpty()) {
            username = ""
        }

        UserManager.getInstance().currentUserMeObject?.let {
            log.putContent("uid", it.akeyId)
        }

        // "time1" is the entry's own logTime and "time2" the wall clock when the fields were
        // filled. Both are in the entry.
        log.putContent("time1", log.logTime.toString())
        log.putContent("time2", System.currentTimeMillis().toString())
        log.putContent("u", username)
        log.putContent("sid", slsGroup.lowercase(Locale.ROOT));
        log.putContent("r", AppConfigManager.getInstance().resource)
        log.putContent("p", "zenchat")
        log.putContent("v", AppConfigManager.getInstance().version)

        if (AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value == topic) {
            log.putContent("sid2", slsRouter.lowercase(Locale.ROOT))
        }
    }

    // Refreshes the STS access when missing or near expiry and returns the key of the matching producer client.
    private fun getOrCreateClient(storeName: String, storeProject: String): String {

        var needFresh = false
        // After a restart, or after resetAccessState, the credentials are reloaded from the
        // key-value cache before deciding whether to fetch new ones.
        if (this.aliyunAccess.size() == 0) {
            val accessCache = KVDBHelper.KV()
                .getString(ALIYUNACCESSCACHEKEY, "")
            if (accessCache.isNotEmpty()) {
                this.aliyunAccess = JsonParser.parseString(accessCache).asJsonObject
            }
        }
        if (this.aliyunAccess.size() > 0) {
            // Refreshes when the expiration is earlier than the corrected current time plus the
            // configured gap. Example: with gap G, an expiration of now + G - 1 triggers a fetch,
            // while now + G does not.
            val exp = this.aliyunAccess.get("expiration").asLong
            if (exp < TimeUtil.getRightTime() + AppConfig.slsExpirationGap()){
                needFresh = true
            }
        } else {
            needFresh = true
        }
        // Logs 0 when no fetch is needed, 1 when stale credentials are being refreshed and 2 when
        // none are known.
        Log.d("AliyunLog", "requestToken:${if (!needFresh) 0 else if (this.aliyunAccess.size() > 0) 1 else 2}")
        val serverIns =
            AKCDiscoverInstance.queryDiscoverInstanceBy(AKCDiscoverManager.getInstance().lastServerSearchKey)
        // Country and location come from the discovered server instance. Each falls back to "CN"
        // when the instance is missing or the field is empty.
        val country = if (serverIns != null) {
            if (serverIns.geo.isNotEmpty()) {
                serverIns.geo
            } else "CN"
        } else {
            "CN"
        };
        val location = if (serverIns != null) {
            if (serverIns.location.isNotEmpty()) {
                serverIns.location
            } else "CN"
        } else {
            "CN"
        };
        if (needFresh) {
            val enterprise = AppConfigManager.getInstance().server
            var appSecret = ""
            // An enterprise with no app secret uses the fixed fallback secret below.
            if (enterprise == null || enterprise.app_secret == null || enterprise.app_secret.isEmpty()) {
                appSecret =
                    "AsFT0sLxQEJ0ONO19e+A9NDPzY4cU+o5qAlWzXy0QrD9nYjzv860Yi4xCMvAWAkiBPCI2l1AYC3YgxGKdrVG3RSlGxNBldAyl0Q/9aQn/+Iq9qhN69/MMkUIZ2q0AgaECE+mR+wPjBaBvWYolf6VX2g="
            } else {
                appSecret = enterprise.app_secret
            }
            // The request is signed with the MD5 of the combined secret followed by the same
            // timestamp sent as "timestamp".
            val sc = AppConfig.combineSecret(AppConfig.openapisecret(), appSecret)
            val ts = TimeUtil.getRightTime().toString()
            val sig = Md5Util.MD5Encode(sc + ts)
            val shost = "https://${AppConfig.ossNew()}/"
            val q = listOf(
                "timestamp" to ts,
                "sign" to sig,
            )
            val p = mapOf(
                "product" to "zenchat",
                "countryCode" to country,
                "locationCode" to location
            )
            val call = AKCDiscoverGlobal.apiCall(
                shost,
                "openapi/mixin/stsToken",
                0,
                "POST",
                p,
                true,
                5L, q
            )
            if (call != null) {
                // Runs synchronously on the worker thread. An HTTP status other than 200, or a
                // body code other than 200, leaves the current credentials unchanged. If none were
                // known, no client is created and the entry waits in aliyunLogs.
                val rst = call.execute()
                if (rst.code() != 200) {
                    Log.e("AliyunLog", "clb/getStsToken err ${rst.code()}")
                } else {
                    val str = (rst.body()?.string())
                    if (str != null) {
                        val json = JsonParser.parseString(str)
                        val json2 = json.asJsonObject;
                        val ret = json2.get("code").asInt
                        if (ret == 200) {
                            // New credentials replace the old ones and are cached as JSON, so the
                            // next process start can reuse them until they near expiry.
                            this.aliyunAccess = json2.get("data").asJsonObject
                            KVDBHelper.KV().putString(ALIYUNACCESSCACHEKEY, Gson().toJson(aliyunAccess))
                        }
                        Log.i("AliyunLog", "getStsToken2:${aliyunAccess.keySet()}")
                    }

                }

            } else {
                Log.i("AliyunLog", "clb/getStsToken call is null")
            }

        }

      // Chooses the endpoint. "CN" (any case) uses "endpoint", and every other country uses
      // "globalEndpoint". Either falls back to "endpoint" and then to a fixed host. Example:
      // country "US" with only "endpoint" present uses "endpoint".
      var endpoint: String? = null
        if (country.equals("CN",true)) {
            if (this.aliyunAccess.has("endpoint")) {
                endpoint = this.aliyunAccess.get("endpoint").asString
            }
        }else {
            if (this.aliyunAccess.has("globalEndpoint")) {
                endpoint = this.aliyunAccess.get("globalEndpoint").asString
            }
        }
        if (endpoint == null && this.aliyunAccess.has("endpoint")) {
            endpoint = this.aliyunAccess.get("endpoint").asString
        }

        if (endpoint == null) {
            endpoint = "cn-shenzhen.log.aliyuncs.com"
        }

        val clientKey = "$storeProject|$storeName|$endpoint"

        // A client is built after any refresh, or when this key has none. All three credential
        // fields must be present, otherwise the key is returned with no client behind it.
        if ((needFresh || !this.clients.containsKey(clientKey)) && this.aliyunAccess.size() > 0) {
            if (this.aliyunAccess.has("accessKeyId") && this.aliyunAccess.has("accessKeySecret") && this.aliyunAccess.has("securityToken")) {
                Log.d("AliyunLog", "create client:$clientKey")
                val config = LogProducerConfig(AppContextHolder.get())
                config.setEndpoint(endpoint)
                config.setProject(storeProject)
                config.setLogstore(storeName)
                config.setAccessKeyId(this.aliyunAccess.get("accessKeyId").asString)
                config.setAccessKeySecret(this.aliyunAccess.get("accessKeySecret").asString)
                config.resetSecurityToken(this.aliyunAccess.get("accessKeyId").asString,this.aliyunAccess.get("accessKeySecret").asString,this.aliyunAccess.get("securityToken").asString)
                // Unsent entries are persisted under the cache path in up to 10 files of 1 MiB
                // each, holding at most 65535 entries.
                config.setPersistent(1)
                config.setPersistentFilePath(FileUtil.getGlobalCachePath() + "slslog")
                config.setPersistentForceFlush(0)
                config.setPersistentMaxFileCount(10)
                config.setPersistentMaxFileSize(1 * 1024 * 1024)
                config.setPersistentMaxLogCount(64 * 1024 - 1)

                val client = LogProducerClient(config)
                { code, reqId, errorMsg, len, bytes ->
                    this@AKCCheckPoint.onProducerCallback(code, reqId, errorMsg, len, bytes)
                }
                // The old client under the same key is destroyed before the new one replaces it.
                // Clients under other keys are left as they are.
                this.clients[clientKey]?.destroyLogProducer()
                this.clients[clientKey] = client
            }
        }

        return clientKey
    }

    @JvmStatic
    @Synchronized fun getCustomInfo(actionName: String): Map<String, String>? {
        return this.custominfo[actionName]
    }

    /**
     * Only an unauthorized result triggers action. The reset is queued on the worker, so it runs
     * between uploads rather than during one.
     */
    private fun onProducerCallback(code: Int, reqId: String, errorMsg: String, len: Int, bytes: Int) {
        Log.d(
            "AliyunLog",
            "LogProducerClient Callback:$code|$reqId|$errorMsg|$len|$bytes"
        )

        when(LogProducerResult.fromInt(code)) {
            LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED -> {
                worker.addHandler {
                    this.resetAccessState()
                }
            }
            else -> {}
        }
    }

    /**
     * Drops the credentials, every client, the pending entries and the cached token. The next
     * flushLog then has to fetch new credentials.
     */
    private fun resetAccessState() {
        Log.e("AliyunLog", "LOG_PRODUCER_SEND_UNAUTHORIZED,RESET ACCESS")
        this.aliyunAccess = JsonObject()
        this.clients.values.forEach { it.destroyLogProducer() }
        this.clients.clear()
        this.aliyunLogs.clear()
        KVDBHelper.KV().remove(ALIYUNACCESSCACHEKEY)
    }

    @JvmStatic
    @Synchronized fun initCheckAction(actionName: String) {
        this.actions[actionName] = CheckpointGroup(actionName)
    }

    @JvmStatic
    fun initCheckActionSinglePoint(actionName: String) {
        this.initCheckAction(actionName)
        this.actionPointStart(actionName, actionName)
    }

    @JvmStatic
    @Synchronized fun isChecking(actionName: String): String? {
        if (!this.actions.containsKey(actionName)) return null
        val group = this.actions[actionName]
        var ret: String? = null
        if (group != null)
            ret = group.id
        return ret
    }

    // Sends pending logs first; keeps the log for later while no client is available.
    private fun flushLog(storeName: String, storeProject: String, log: com.aliyun.sls.android.producer.Log) {
        val clientsKey = synchronized(hadInit) {
            val key = this@AKCCheckPoint.getOrCreateClient(storeName, storeProject)
            Log.debug("AliyunLog", "client is $key")
            key
        }
        // A key with no client means no usable credentials, so the entry is queued until a later
        // flush finds one.
        if (this@AKCCheckPoint.clients.containsKey(clientsKey)) {
            val client = this@AKCCheckPoint.clients[clientsKey]

            if (client != null) {
                // Queued entries go out before the current one, which keeps their order.
                if (this@AKCCheckPoint.aliyunLogs.isNotEmpty()) {
                    this@AKCCheckPoint.aliyunLogs.forEach {
                        val topicI = it.content["topic"]
                        val r = client.addLog(
                            it
                        )
                        Log.d("AliyunLog", "LogProducerResult_1:$r,topic:$topicI")
                    }
                    this@AKCCheckPoint.aliyunLogs.clear()
                }

                val topicI = log.content["topic"]
                val r = client.addLog(
                    log
                )
                Log.d("AliyunLog", "LogProducerResult_2:$r,topic:$topicI")
            }
        } else {
            Log.w("AliyunLog", "client not init,add to unupload")
            this@AKCCheckPoint.aliyunLogs.add(log)
        }
    }

    /**
     * Runs on the doAsync thread started by debug. The context parameter is not used.
     */
    private fun sleepAndEndDebug(asyncContext: AnkoAsyncContext<AKCCheckPoint>) {
        Thread.sleep(15_000L)
        this.actionPointEnd("DEBUG", "D")
        this.endCheckAction("DEBUG")
    }


    private fun queryAppDataAndCacheBytes(context: Context): Long {
        // Returns -1 below API 26 or on any failure, and checkStorageUsage skips the size check on
        // -1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return -1L
        return try {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager ?: return -1L
            val statsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as? StorageStatsManager ?: return -1L
            // A set, so files and cache on the same volume are queried once and not counted twice.
            val uuids = linkedSetOf<UUID>()

            try {
                uuids.add(storageManager.getUuidForPath(context.filesDir))
            } catch (e: IOException) {
                Log.e("CHECKPOINT", "getUuidForPath filesDir failed: ${e.message}")
            }

            try {
                uuids.add(storageManager.getUuidForPath(context.cacheDir))
            } catch (e: IOException) {
                Log.e("CHECKPOINT", "getUuidForPath cacheDir failed: ${e.message}")
            }

            if (uuids.isEmpty()) return -1L
            val uid = android.os.Process.myUid()
            var total = 0L
            // Adds data and cache bytes for this app's uid on each volume found.
            uuids.forEach { uuid ->
                val stats = statsManager.queryStatsForUid(uuid, uid)
                total += stats.dataBytes + stats.cacheBytes
            }
            total
        } catch (e: Throwable) {
            Log.e("CHECKPOINT", "queryAppDataAndCacheBytes failed: ${e.message}")
            -1L
        }
    }

    @JvmStatic
    fun logErrorForDownload(url: String, currentUrl: String, info: Any) {
        if (url.isNotEmpty() && currentUrl.isNotEmpty()) {
            val k = AppConfigManager.getInstance().getKeyByUrl(url).first
            var key = url
            if (k != null) {
                if (!TextUtils.isEmpty(k)) key = k
            }
            var c = AKApplication.getErrorMap()[key] as JSONObject?
            c?.let {
                if (info is JSONObject) {
                    // A JSONObject is recorded as its JSON text, and anything else through string
                    // interpolation.
                    it["time:" + TimeUtil.getRightTime()] = "url:" + currentUrl + "，response:" + (info as JSONObject).toJSONString()
                } else {
                    it["time:" + TimeUtil.getRightTime()] = "url:" + currentUrl + "，error:$info"
                }
            }
        }
    }

    @JvmStatic
    fun logErrorForDownloadAction(url: String, isStart: Boolean): JSONObject? {
        val k = AppConfigManager.getInstance().getKeyByUrl(url).first
        if (isStart) {
            val ret = JSONObject()
            var c = AKApplication.getErrorMap()[if (!TextUtils.isEmpty(k)) k else url] as JSONObject?
            if (c != null) {
                return c
            }
            AKApplication.getErrorMap()[if (!TextUtils.isEmpty(k)) k else url] = ret
            return ret
        } else {
            AKApplication.getErrorMap().remove(if (!TextUtils.isEmpty(k)) k else url)
            return null
        }
    }

    @JvmStatic
    fun logErrorForUpload(map: HashMap<String, String>, key: String) {
        // When the legacy handler takes the upload, the record is discarded without logging.
        if (UploadMetricsReporter.handleLegacyFinal(key, map)) {
            AKApplication.getErrorMap().remove(key)
            return
        }
        val c = AKApplication.getErrorMap()[key] as JSONObject?
        c?.let { map.put("msg", it.toJSONString()) }
        AKApplication.getErrorMap().remove(key);
        this.aliyunLogCloud(map, AKCSLSLogTopic.AKCSLSLogTopic_CLOUD_E.value)
    }

    private fun checkStorageUsage() {
        try {
            // Runs on the scan's background thread. Any failure is logged, so it never escapes
            // into the thread.
            val context = AppContextHolder.get() ?: return
            val dataAndCacheBytes = queryAppDataAndCacheBytes(context)
            if (dataAndCacheBytes >= 0L) {
                Log.d("CHECKPOINT", "storage stats data+cache=${FileUtil.longSizeToStr(dataAndCacheBytes)}")
                // 10 GiB = 10,737,418,240 bytes. Only a total strictly above this is reported.
                val uidCheckBytes = 10L * 1024L * 1024L * 1024L
                if (dataAndCacheBytes > uidCheckBytes) {
                    reportException(
                        AKCReportException.AKCReportException_StorageWarnning.value,
                        "uid_stats|${FileUtil.longSizeToStr(dataAndCacheBytes)} > ${FileUtil.longSizeToStr(uidCheckBytes)}"
                    )
                }
            }

            val pathCheckBytes = 10L * 1024L * 1024L * 1024L
            scanHotStoragePaths(pathCheckBytes)
        } catch (e: Throwable) {
            Log.e("CHECKPOINT", "runLoginStorageScan failed: ${e.message}")
        }
    }

    private fun scanHotStoragePaths(checkBytes: Long) {
        // Empty or null paths are skipped. A failure on one path does not stop the others.
        val paths = listOf(
            FileUtil.getGlobalCachePath(),
            FileUtil.getUserRootPath(),
            FileUtil.getSandBoxPath(),
            FileUtil.getGlobalLogPath()
        )
        paths.forEach { path ->
            if (path.isNullOrEmpty()) return@forEach
            try {
                val folderSize = MessageManager.calculateFolderSize(path, null)
                reportOversizedPath(checkBytes, path, folderSize)
            } catch (e: Throwable) {
                Log.e("CHECKPOINT", "scanHotStoragePaths failed path=$path: ${e.message}")
            }
        }
    }

    private fun reportOversizedPath(checkBytes: Long, path: String?, size: Long) {
        // A size equal to the limit is not reported.
        if (path.isNullOrEmpty() || size <= checkBytes) return
        reportException(
            AKCReportException.AKCReportException_StorageWarnning.value,
            "$path|${FileUtil.longSizeToStr(size)} > ${FileUtil.longSizeToStr(checkBytes)}"
        )
    }

    /**
     * "off" disables the scan and "immediate" runs it without delay. Any other value waits for the
     * configured delay first.
     */
    private fun scheduleStorageScan() {
        val force = AppConfig.storageScanForce()
        if (force == "off") {
            Log.d("CHECKPOINT", "storage scan skipped, force=off")
            return
        }
        // Only the caller that flips the flag from false to true schedules a scan. Others return
        // until the running scan clears it.
        if (!storageScanFlag.compareAndSet(false, true)) {
            Log.d("CHECKPOINT", "storage scan skipped, already in flight")
            return
        }
        val delayMs = if (force == "immediate") 0L else AppConfig.storageScanDelayMs().toLong()
        Log.d("CHECKPOINT", "storage scan schedule force=$force delayMs=$delayMs")
        doAsync {
            try {
                if (delayMs > 0) {
                    // An interrupt during the delay skips the scan, and the finally block still
                    // clears the flag.
                    try { Thread.sleep(delayMs) } catch (ie: InterruptedException) { return@doAsync }
                }
                // Lowers the thread's priority for the scan. A failure here is ignored and the
                // scan still runs.
                try { android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND) } catch (t: Throwable) {}
                checkStorageUsage()
            } finally {
                storageScanFlag.set(false)
            }
        }
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun reportException(code: Int, msg: String) {
        Log.d("AliyunLog", "upLoadException $code,$msg")
        try {
            val body = mapOf("t" to code.toString(), "msg" to msg)
            this.aliyunLog(body, AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.value)
        } catch (e: Throwable) {
            Log.e("AliyunLog", "reportException failed: $code,$msg", e)
        }
    }

    @JvmStatic
    @Synchronized fun setCustomInfo(info: Map<String, String>, actionName: String) {
        if (info.isEmpty() || actionName.isEmpty()) {
            return
        }
        this.custominfo[actionName] = info
    }

    /**
     * Checkpoint timestamps use uptime, which does not advance during deep sleep. The wall clock
     * is used only when uptime is not positive.
     */
    fun systemUptime(): Long {
        val u = SystemClock.uptimeMillis()

        return if (u > 0) u else System.currentTimeMillis()
    }

    // ---- log entries built by the message listener

    /** The action logged when a friend request comes in. */
    const val AKC_FRIENDSHIP_RECEIVEFRIENDSAPPLY = "receive_friends_apply"

    /** The fields of a sent-message log entry, keyed as the log stores them. */
    open class AkcSendMessageStatus(val toID: String?, val messageUniqueId: String?, val messageOfType: String?,
                                    val sessionType: String?) : HashMap<String, String>() {
        /**
         * Null arguments are stored as empty strings, so every key is always present.
         */
        init {
            put("to_id", toID ?: "")
            put("unique_id", messageUniqueId ?: "")
            put("msg_type", messageOfType ?: "")
            put("session_type", sessionType ?: "")
        }
    }

    /** The fields of a friendship log entry: whom it concerns. */
    open class AKCShareLinkStatus(val toID: String?) : HashMap<String, String>() {
        /**
         * A null id is stored as an empty string.
         */
        init {
            put("to_id", toID ?: "")
        }
    }

}
