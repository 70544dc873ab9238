/*
 * Gathers device, ROM, push and certificate details and sends a once-a-day activity report, plus
 * an upgrade report when a cached update strategy matches the running version. postStatistics
 * collects values on a background thread and writes both reports to AKCCheckPoint.aliyunLog. When
 * AppConfig.reportOldStats() is true, postStatisticsOld first does a second collection that posts
 * both reports to the count server, with responses handled on the main thread. Both paths are
 * gated by lastDailyReportTime and the cached strategy in AppConfigManager. With the flag on, the
 * log path leaves both untouched, so only a successful network response stamps or clears them.
 */
package im.sdk.manager

import im.sdk.manager.VersionChecker
import ak.application.AKApplication
import app.im.AppContextHolder
import ak.im.module.AkeyChatX509PrivateCA
import ak.im.module.BaseReturn
import ak.im.uitls.AKCCheckPoint
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.TimeUtils
import android.annotation.SuppressLint
import android.os.Build
import api.ApiClientFactory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.config.AppConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DailyReportManager private constructor() {

    companion object {
        /**
         * Both the lazy delegate and the holder object defer creation until first access, and
         * every access returns the same INSTANCE, so the fail counters persist for the process
         * lifetime.
         */
        val instance: DailyReportManager by lazy { im.sdk.manager.DailyReportManager.Companion.loadInstance() }

        private fun loadInstance(): im.sdk.manager.DailyReportManager {
            return im.sdk.manager.DailyReportManager.Companion.InstanceHolder.INSTANCE
        }

        private object InstanceHolder {
            val INSTANCE = im.sdk.manager.DailyReportManager()
        }

        private fun collectDeviceInfoForLog(
            manager: AppConfigManager, lang: String,
            reporter: DailyReportManager,
            ctx: AnkoAsyncContext<DailyReportManager>
        ) {
            // Picks a ROM version property and a push vendor label by the real push type. An
            // unknown type gives an empty ROM, so d3 later falls back to "android-" plus the
            // release property.
            val info: Pair<String?, String> = when (AKApplication.getRealPushType()) {
                "huawei" -> {
                    // The HarmonyOS property wins when present and gets a "HarmonyOS-" prefix.
                    // Otherwise the EMUI property is used unprefixed. For example, "2.0.0" on
                    // brand HUAWEI ends up as "huawei-HarmonyOS-2.0.0".
                    var v = manager.getPropValue("hw_sc.build.platform.version")
                    if (v == null || v.isEmpty()) {
                        v = manager.getPropValue("ro.build.version.emui")
                    } else {
                        v = "HarmonyOS-$v"
                    }
                    Pair(v, "Huawei")
                }

                "xiaomi" -> Pair(manager.getPropValue("ro.miui.ui.version.name"), "XiaoMi")
                "oppo" -> Pair(manager.getPropValue("ro.build.version.oplusrom"), "OPPO")
                "vivo" -> Pair(manager.getPropValue("ro.vivo.os.version"), "VIVO")
                "meizu" -> Pair(manager.getPropValue("ro.build.display.id"), "Meizu")
                else -> Pair("", "Others")
            }
            var rom = info.first
            val pushType: String
            if (!rom.isNullOrEmpty()) {
                // The brand prefix uses Locale.US, like the API path, so the result does not
                // depend on the device locale.
                rom = "" + Build.BRAND.lowercase(Locale.US) + "-$rom"
            }
            // The FCM flag replaces only the push label in d6. The ROM string still comes from the
            // vendor branch above.
            if (AppConfigManager.getInstance().mmkv.getBoolean("is_fcm_push", false)) {
                pushType = "FCM"
            } else {
                pushType = info.second
            }
            // d7 is "1" only when this returns ConnectionResult.SUCCESS. Every other status,
            // including update-required, maps to "0".
            val result =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContextHolder.get())

            // 请求参数
            //类型(1升级策略统计,2日活统计)、语言、操作系统、制造商、品牌、操作系统版本、国家编码、CPU型号、证书有效开始时间、证书有效结束时间、push类型, 是否装了Google Play服务（0代表不支持，1代表支持）
            val param: HashMap<String, String> = hashMapOf(
                Pair("lang", lang),
                Pair("sv", Build.VERSION.RELEASE),
                Pair("d1", manager.getPropValue("ro.product.manufacturer")),
                Pair("d2", manager.getPropValue("ro.build.product")),
                Pair("d3", if (rom.isNullOrEmpty()) "android-" + manager.getPropValue("ro.build.version.release") else rom),
                Pair("d4", manager.getPropValue("ro.product.locale")),
                Pair("d5", manager.getPropValue("ro.product.cpu.abi")),
                Pair("d6", pushType),
                Pair("d7", if (ConnectionResult.SUCCESS == result) "1" else "0")
            )
            // The validity pair is added only when exactly two entries come back: index 0 goes to
            // ex1 and index 1 to ex2. Otherwise both keys are absent.
            val mtls = AkeyChatX509PrivateCA.mtlsValidity()
            if (null != mtls && 2 == mtls.size) {
                param["ex1"] = mtls[0]
                param["ex2"] = mtls[1]
            }
            // Both calls share and mutate this one map. sendDailyLog may set t to "2", and
            // logUpdateReport overwrites t with "1" and adds upid when it reports.
            reporter.sendDailyLog(param)
            reporter.logUpdateReport(param)
        }

        private fun collectDeviceInfoForApi(
            manager: AppConfigManager, lang: String, id: String,
            reporter: DailyReportManager, ctx: AnkoAsyncContext<DailyReportManager>
        ) {
            // Same ROM selection as the log path, except that OPPO falls back to the older opporom
            // property when oplusrom is missing or empty.
            var rom: String? = when (AKApplication.getRealPushType()) {
                "huawei" -> {
                    var v = manager.getPropValue("hw_sc.build.platform.version")
                    if (v == null || v.isEmpty()) {
                        v = manager.getPropValue("ro.build.version.emui")
                    } else {
                        v = "HarmonyOS-$v"
                    }
                    v
                }
                "xiaomi" -> manager.getPropValue("ro.miui.ui.version.name")
                "oppo" -> {
                    var v = manager.getPropValue("ro.build.version.oplusrom")
                    if (v == null || v.isEmpty())
                        v = manager.getPropValue("ro.build.version.opporom")
                    v
                }
                "vivo" -> manager.getPropValue("ro.vivo.os.version")
                "meizu" -> manager.getPropValue("ro.build.display.id")
                else -> ""
            }
            if (!rom.isNullOrEmpty()) {
                rom = "" + Build.BRAND.lowercase(Locale.US) + "-$rom"
            }

            // server_id is the current enterprise id, or "" when there is none (see
            // postStatisticsOld).
            val param: HashMap<String, String> = hashMapOf(
                Pair("current_version", manager.version),
                Pair("product_type", "zenchat"),
                Pair("device_system", "android"),
                Pair("device_version", Build.VERSION.RELEASE),
                Pair("device_language", lang),
                Pair("server_id", id),
                Pair("serial_number", manager.getmLoginCfg().uuid),
                Pair("user_id", manager.username),
                Pair("manufacturer", manager.getPropValue("ro.product.manufacturer")),
                Pair("brand", manager.getPropValue("ro.build.product")),
                Pair("rom", if (rom.isNullOrEmpty()) "android-" + manager.getPropValue("ro.build.version.release") else rom),
                Pair("cpu", manager.getPropValue("ro.product.cpu.abi")),
                Pair("area_code", manager.getPropValue("ro.product.locale"))
            )
            // The mTLS lookup and both network requests start on the main thread. Anko runs this
            // block only while its weakly held receiver still exists, and that receiver is passed
            // in as it.
            ctx.uiThread {
                im.sdk.manager.DailyReportManager.Companion.addMtlsThenReportDaily(param, reporter, it)
            }
        }

        /**
         * not_before and not_after are added only for a two-entry validity result. The daily
         * request sets type to "2" in the shared map, and the update request may then overwrite it
         * with "1".
         */
        private fun addMtlsThenReportDaily(
            parameters: HashMap<String, String>,
            reporter: DailyReportManager,
            target: DailyReportManager
        ) {
            val mtls = AkeyChatX509PrivateCA.mtlsValidity()
            if (null != mtls && 2 == mtls.size) {
                parameters["not_before"] = mtls[0]
                parameters["not_after"] = mtls[1]
            }
            reporter.sendDailyStatistics(parameters)
            reporter.postUpdateStatistics(parameters)
        }

        private fun handleUpdatedResponse(
            reporter: DailyReportManager,
            parameters: HashMap<String, String>,
            br: BaseReturn
        ) {
            // On 200 the cached strategy is cleared, so postUpdateStatistics finds nothing to send
            // again. Any non-200 code outside 500–599 is logged and dropped, and the counter keeps
            // its value.
            if (200 == br.returnCode) {
                AppConfigManager.getInstance().cacheUpdateStrategy(null)
                reporter.updatedFailCount = 0
                Log.i(INFO_TITLE, "report succeed, type is: updated")
            } else {
                Log.i(
                    INFO_TITLE,
                    "report failed, times:" + (reporter.updatedFailCount + 1) + " type is: updated" + "msg: " + br.description
                )
                // Retries happen while the counter is below REPORT_LIMIT. From 0, three straight
                // 503 responses go 0→1 (resend), 1→2 (resend), then stop, for three requests in
                // total.
                if (500 <= br.returnCode && 600 > br.returnCode && reporter.updatedFailCount < REPORT_LIMIT) {
                    reporter.updatedFailCount = reporter.updatedFailCount + 1
                    reporter.postUpdateStatistics(parameters)
                }
            }
        }

        /**
         * A transport error only bumps the counter and does not resend. The higher count then
         * leaves fewer 5xx retries for later calls, since only a 200 resets it.
         */
        private fun handleUpdatedError(reporter: DailyReportManager, e: Throwable) {
            e.printStackTrace()
            Log.e(INFO_TITLE, "updated report error:" + e)
            reporter.updatedFailCount = reporter.updatedFailCount + 1
        }

        private fun handleDailyResponse(
            reporter: DailyReportManager,
            parameters: HashMap<String, String>,
            br: BaseReturn
        ) {
            // Stamping lastDailyReportTime here is what makes later same-day calls to
            // sendDailyStatistics and sendDailyLog skip.
            if (200 == br.returnCode) {
                AppConfigManager.getInstance().lastDailyReportTime = TimeUtils.getRightTime()
                reporter.dailyFailCount = 0
                Log.i(INFO_TITLE, "report succeed, type is: daily")
            } else {
                Log.i(
                    INFO_TITLE,
                    "report failed, times: " + (reporter.dailyFailCount + 1) + ", type is: daily" + "msg: " + br.description
                )
                if (500 <= br.returnCode && 600 > br.returnCode && reporter.dailyFailCount < REPORT_LIMIT) {
                    reporter.dailyFailCount = reporter.dailyFailCount + 1
                    reporter.sendDailyStatistics(parameters)
                }
            }
        }

        private fun handleDailyError(reporter: DailyReportManager, e: Throwable) {
            e.printStackTrace()
            Log.e(INFO_TITLE, "daily report error:" + e)
            reporter.dailyFailCount = reporter.dailyFailCount + 1
        }

        private const val INFO_TITLE = "DailyReportManager"
        /**
         * Maximum number of resends after the first request for each report type.
         */
        private const val REPORT_LIMIT = 2
    }

    var reportTime: Long = TimeUtils.getRightTime()

    /**
     * Per-type retry counters, reset only by a 200 response. They are read and written from the
     * main-thread callbacks.
     */
    private var dailyFailCount = 0
    private var updatedFailCount = 0

    /**
     * Sends only when the stored stamp falls on a different day from now. For example, a stamp of
     * yesterday 23:00 against now at 08:00 passes.
     */
    private fun sendDailyLog(parameters: HashMap<String, String>) {
        val cur = TimeUtils.getRightTime()
        val lastTime = AppConfigManager.getInstance().lastDailyReportTime
        if (!TimeUtils.isTheSameDay(cur, lastTime)) {
            parameters["t"] = "2"
            AKCCheckPoint.aliyunLog(parameters, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_DALY.value)
            // With old stats enabled the stamp is left for handleDailyResponse, so the network
            // path's same-day check still passes.
            if (!AppConfig.reportOldStats()) {
                AppConfigManager.getInstance().lastDailyReportTime = TimeUtils.getRightTime()
            }
            AkeyChatUtils.reportNotifySetting()
        } else {
            Log.i(INFO_TITLE, "today has daily reported already, return.")
        }
    }

    /**
     * Uses the same same-day gate as sendDailyLog. Because the stamp changes only on success, the
     * retries from handleDailyResponse pass the gate again.
     */
    private fun sendDailyStatistics(parameters: HashMap<String, String>) {
        val cur = TimeUtils.getRightTime()
        val lastTime = AppConfigManager.getInstance().lastDailyReportTime
        if (!TimeUtils.isTheSameDay(cur, lastTime)) {
            parameters["type"] = "2"
            val provider =
                ApiClientFactory(AppConfigManager.getCountServerURL(), false, false).getAKAPI(10)
            // The map is cast to Map<String, Any> for the API call. The request runs on the IO
            // scheduler and its result is delivered on the main thread.
            provider.postStatistics(parameters as Map<String, Any>).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { im.sdk.manager.DailyReportManager.Companion.handleDailyResponse(this, parameters, it) },
                    { im.sdk.manager.DailyReportManager.Companion.handleDailyError(this, it) })
        } else {
            Log.i(INFO_TITLE, "today has daily reported already, return.")
        }
    }

    /**
     * Reports only when compareVersion of the current version against lastVersion is positive and
     * against targetVersion is zero. Otherwise nothing is written.
     */
    private fun logUpdateReport(parameters: HashMap<String, String>) {
        var needRequest = true
        val strategy = AppConfigManager.getInstance().cachedUpdateStrategy
        strategy?.run {
            if (VersionChecker.instance.compareVersion(
                    AppConfigManager.getInstance().version,
                    lastVersion
                ) > 0 && VersionChecker.instance.compareVersion(
                    AppConfigManager.getInstance().version,
                    targetVersion
                ) == 0
            ) {
                needRequest = false
                parameters["t"] = "1"
                parameters["upid"] = upgradeStrategyId.toString()
                AKCCheckPoint.aliyunLog(parameters, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_DALY.value)
                // As with the daily stamp, the strategy stays cached when old stats are on,
                // leaving handleUpdatedResponse to clear it after a 200.
                if (!AppConfig.reportOldStats()) {
                    AppConfigManager.getInstance().cacheUpdateStrategy(null)
                }
            }
        }

        // needRequest stays true only when no strategy is cached or the version check failed,
        // meaning nothing was reported.
        if (needRequest) {
            Log.i(INFO_TITLE, "don't need to report update, return.")
        }
    }

    /**
     * Applies the same version check as logUpdateReport, but posts to the count server instead.
     * The strategy is cleared only in handleUpdatedResponse, so 5xx resends still pass this check.
     */
    private fun postUpdateStatistics(parameters: HashMap<String, String>) {
        var needRequest = true
        val strategy = AppConfigManager.getInstance().cachedUpdateStrategy
        strategy?.run {
            if (VersionChecker.instance.compareVersion(
                    AppConfigManager.getInstance().version,
                    lastVersion
                ) > 0 && VersionChecker.instance.compareVersion(
                    AppConfigManager.getInstance().version,
                    targetVersion
                ) == 0
            ) {
                needRequest = false
                parameters["type"] = "1"
                parameters["upgrade_strategy_id"] = upgradeStrategyId.toString()
                ApiClientFactory(AppConfigManager.getCountServerURL(), false, false).getAKAPI(10)
                    .postStatistics(parameters as Map<String, Any>).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { im.sdk.manager.DailyReportManager.Companion.handleUpdatedResponse(this@DailyReportManager, parameters, it) },
                        { im.sdk.manager.DailyReportManager.Companion.handleUpdatedError(this@DailyReportManager, it) })
            }

        }

        if (needRequest)
            Log.i(INFO_TITLE, "don't need to report update, return.")
    }

    @SuppressLint("CheckResult")
    fun postStatistics() {
        // The old path is only scheduled here, so its background collection and the one below run
        // independently.
        if (AppConfig.reportOldStats()) {
            postStatisticsOld()
        }
        val lan = AkeyChatUtils.getLan(true)
        val manager = AppConfigManager.getInstance()
        manager.getmEnterpriseCfg().currentEnterpriseInfo?.run { enterpriseID }
        // Property reads and the Google Play check run on Anko's background executor, not on the
        // caller's thread.
        doAsync {
            im.sdk.manager.DailyReportManager.Companion.collectDeviceInfoForLog(manager, lan, this@DailyReportManager, this)
        }
    }

    @SuppressLint("CheckResult")
    fun postStatisticsOld() {
        val lan = AkeyChatUtils.getLan(true)
        val manager = AppConfigManager.getInstance()
        // Falls back to "" when there is no current enterprise, so server_id is always present.
        val enterpriseId = manager.getmEnterpriseCfg().currentEnterpriseInfo?.run { enterpriseID } ?: ""
        doAsync {
            im.sdk.manager.DailyReportManager.Companion.collectDeviceInfoForApi(manager, lan, enterpriseId, this@DailyReportManager, this)
        }
    }
}
