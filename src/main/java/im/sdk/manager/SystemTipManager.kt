/*
 * Fetches fraud-tip data for the current user, stores successful results in MMKV under a per-user
 * key and announces them on the event bus. querySystemFraudTip either uses preloaded tipsData when
 * the new anti flag is on, or reads the stored copy to send its update_time to the server. The
 * RxJava chain runs the request on io, then caches and delivers on computation. cachedTipData
 * links cacheTipsResult to onTipsReceived, so caching must come before delivery. On error, a
 * network check plus a host switch triggers another query.
 */
package im.sdk.manager

import ak.im.module.SystemFraudTipData
import im.utils.EventBusHelper
import im.utils.Log
import android.annotation.SuppressLint
import api.ApiClientFactory
import app.config.AppConfig
import app.config.GsonHolder
import app.config.NetworkUtils
import app.event.SystemFraudTipEvent
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class SystemTipManager private constructor() {

    companion object {
        private const val TAG = "SystemTipManger"
        private const val KEY_TIP_DB_PREFIX = "FRAUD:"
        private const val ZH = "zh"

        private object SingletonHolder {
            val INSTANCE = SystemTipManager()
        }

        val instance: SystemTipManager by lazy { SingletonHolder.INSTANCE }
    }

    var tipsData: SystemFraudTipData? = null
    private var cachedTipData: SystemFraudTipData? = null

    private fun onTipsError(e: Throwable) {
        Log.e(TAG, "ERR:" + e.message)
        e.printStackTrace()

        // Retries only while a network is reported and changeNewOssCenterHost returns true, so
        // every retry first goes through that host switch.
        if (NetworkUtils.isNetWorkAvailableInPhysical() && AppConfigManager.getInstance().changeNewOssCenterHost()
                ) { // 重试
            querySystemFraudTip()
        }
    }

    private fun cacheTipsResult(key: String, data: SystemFraudTipData): SystemFraudTipData {
        Log.i(TAG, "anti RETURN CODE:" + (data.returnCode) + "thread:" + Thread.currentThread().name)

        if (data.returnCode == 0) {
            // 当返回码为0时再处理,成功才存表
            cachedTipData = data
            AppConfigManager.getInstance().mmkv.putString(
                KEY_TIP_DB_PREFIX + key, GsonHolder.akGson().toJson(
                    cachedTipData
                )
            )
        }
        return data
    }

    private fun onTipsReceived(data: SystemFraudTipData) {
        if (data.returnCode == 0) {
            cachedTipData?.let { EventBusHelper.sendEvent(SystemFraudTipEvent(it)) }
        }
        // Runs for any return code, after the event (if any) is sent.
        AppConfigManager.getInstance().saveNewOssCenterHost()
    }

    fun clearData() {
        // Only the current username's entry is overwritten; entries of other users stay.
        AppConfigManager.getInstance().mmkv.putString(KEY_TIP_DB_PREFIX + AppConfigManager.getInstance().username, "")
    }

    @SuppressLint("CheckResult")
    fun querySystemFraudTip() {
        val key = AppConfigManager.getInstance().username
        tipsData?.let {
            // A preset tipsData short-circuits only when useNewAnti is true; otherwise the network
            // query below runs even if tipsData is set.
            if (AppConfig.useNewAnti()) {
                if (it.returnCode == 0) {
                    // 当返回码为0时再处理,成功才存表
                    cachedTipData = it
                    val db = AppConfigManager.getInstance().mmkv
                    db.putString(KEY_TIP_DB_PREFIX + key, GsonHolder.akGson().toJson(cachedTipData))
                    cachedTipData?.let { EventBusHelper.sendEvent(SystemFraudTipEvent(it)) }
                }
                // A non-zero code also returns here, without storing or sending anything.
                return
            }
        }
        val db = AppConfigManager.getInstance().mmkv
        val dataInDb = db.getString(KEY_TIP_DB_PREFIX + key, "")
        val data = GsonHolder.akGson().fromJson(dataInDb, SystemFraudTipData::class.java)
        val baseURL = AppConfigManager.getInstance().ossBaseURL
        val api = ApiClientFactory(baseURL, false, false)
        val s = Locale.getDefault().language
        Log.i(TAG, "the language:$s")
        // Any language starting with zh, in any case, maps to zh-CN; all others map to en-US.
        val apiS = if (s.startsWith(ZH, true)) "zh-CN" else "en-US"
        // Stays 0 when nothing is stored or update_time is not a number, so "abc" sends 0 while a
        // stored "1700" sends 1700.
        var updateTime: Long = 0
        if (data != null) {
            if (data.update_time.isNotEmpty()) {
                try {
                    updateTime = data.update_time.toLong()
                } catch (e: Exception) {
                    //ignore exception
                }
            }
        }
        val params = hashMapOf(
            "product_type" to "zenchat",
            "server_id" to EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID,
            "language" to apiS,
            "update_time" to updateTime
        )
        api.getAKAPI(10).getSystemFraudTip(params as Map<String, Any>).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
            .map { d -> cacheTipsResult(key, d) }.subscribe(::onTipsReceived, ::onTipsError)
    }
}
