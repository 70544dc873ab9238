/*
 * Holds the app's remote configuration in one process-wide object and turns it into typed
 * settings, each with a built-in default. initConfig runs on a background thread. It restores the
 * cached copy from the key-value store, fetches the versioned remote JSON and persists the result.
 * It then marks the object configured and goes on to fetch a net-check page, a country table and
 * changed language resource files. initHintConfig separately loads banner hint data, read back
 * through getFromHint. Most getters go through getConfigValue and fall back to their default when
 * the lookup yields nothing or, where wrapped in try, a value of the wrong type; mTLSIsValid waits
 * for configuration, then refreshes the one-time mTLS data when expiry is near.
 */
package app.config

import ak.application.AKApplication
import app.db.KVDBHelper
import app.im.AppContextHolder
import app.im.StringResourceIds
import ak.im.module.AkeyChatX509PrivateCA
import ak.im.module.LanResourceData
import ak.im.module.LanResourceDiffData
import ak.im.module.TargetedUrlInterceptor
import ak.im.module.UpdateBean
import ak.im.module.UpdateResult
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.VersionChecker
import ak.im.ui.activity.ActivitySupport
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.OldActivity
import app.im.ui.view.UpdateDialog
import im.utils.AkeyChatUtils
import im.utils.DownloadUtils
import im.utils.FileUtil
import im.utils.HttpURLTools
import im.utils.Log
import im.utils.LanguageManager
import im.utils.OneTimeCertData
import im.utils.ResourceUtils
import im.utils.TimeUtil
import ak.retrofit.FileDownloader
import ak.view.AKeyDialog
import android.app.Activity
import android.os.Build
import android.os.LocaleList
import android.util.Patterns
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import api.ApiClientFactory
import app.smack.Base64Codec
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.view.akcencrypt.api.AKCEncryptWrapper
import flavor.AppFlavor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync

object AppConfig {
    /**
     * Maps a kid to the value that decrypBySecretShares combines with the share through
     * NativeSecretShares. A kid that is not a key of this map makes decryption log an error and
     * return null without touching the native wrapper.
     */
    private val peks:Map<String,String> = mapOf("" to "","" to "","" to "")
    /**
     * Set true by loadRemoteConfig on the normal path and in its Exception handler, so any
     * Exception still ends the wait. mTLSIsValid polls this flag every 100 ms and cannot return
     * before it is true.
     */
    private var configured = false
    /**
     * The configuration tree. getConfigValue reads it as config["data"][valueKey][primaryId];
     * getRawValue and ossDebugForceDownloadStage also check top-level keys first. loadRemoteConfig
     * merges the cached copy into it, then replaces it with a non-empty remote copy.
     */
    private var config = mutableMapOf<String,Any>()
    /**
     * Banner hint data parsed by Gson into a plain Map, so JSON numbers arrive as Double and
     * arrays as List; getFromHint casts on exactly those shapes.
     */
    private val hintConfig = mutableMapOf<String,Any>()
    /**
     * Becomes true only after a banner download has been parsed without error; initHintConfig does
     * nothing while it is true.
     */
    private var hintConfigSuccess = false
    /**
     * Cooperative gate around the language-resource step. loadRemoteConfig waits for it to be
     * true, sets it false while patching and sets it true again afterwards; other code can hold
     * the step off through setCanDealLan(false).
     */
    private var canDealLan = true

    fun getHintConfigSuccess():Boolean{
        return hintConfigSuccess
    }

    fun setHintConfigSuccess(success: Boolean){
        hintConfigSuccess = success
    }

    fun getCanDealLan():Boolean{
        return canDealLan
    }

    fun setCanDealLan(deal: Boolean){
        canDealLan = deal
    }

    /**
     * Returns the live map that loadBannerConfig clears and refills, so a reader running during a
     * reload can briefly see it empty.
     */
    fun getHintConfig():Map<String,Any>{
        return hintConfig
    }

    /**
     * With isString the entry must be a list of at least two items: index 0 is taken when the UI
     * language is Chinese, index 1 otherwise, so ["A","B"] yields "B" on an English device.
     * Without isString, a missing "action" or "type" yields 0.0, a Double like Gson's numbers,
     * instead of null. Any cast or index failure is logged and gives null.
     */
    fun getFromHint(key:String,isString:Boolean = false):Any?{
        try{
            if (isString){
                val index = if (FileUtil.currentLanguageIsChinese(AppContextHolder.get())) 0 else 1
                Log.i("AKCAppConfiguration","getFromHint ${hintConfig[key]}")
                val item = hintConfig[key] as List<Any>
                return item[index]
            }else{
                if ("action" == key || "type" == key){
                    if (hintConfig[key] == null){
                        return 0.0
                    }
                }
                return hintConfig[key]
            }
        }catch (e:Exception){
            e.printStackTrace()
            Log.e("AKCAppConfiguration","getFromHint failed key is $key"+e.message)
        }
        return null
    }

    /**
     * Replaces the map reference itself, so later merges done by loadRemoteConfig write into the
     * map the caller passed and still holds.
     */
    fun setConfig(config: MutableMap<String, Any>) {
        this.config = config
    }

    /**
     * Setting this false makes a later mTLSIsValid call wait again until something sets it true.
     */
    fun setConfiged(configed:Boolean){
        configured = configed
    }

    fun getConfig(): MutableMap<String, Any> =config
    fun isConfiged():Boolean = configured

    /**
     * Returns at once after a successful banner load; otherwise starts loadBannerConfig on an Anko
     * background thread and returns before it finishes. Calls made before the first success can
     * each start their own load.
     */
    fun initHintConfig(){
        if (hintConfigSuccess){
            return
        }
        doAsync {
            loadBannerConfig(this)
        }
    }

    /**
     * The "configdebug" key-value flag picks the dev or production banner file. A null download
     * (timeout argument 3000) returns early and keeps the previous hint data. Otherwise hintConfig
     * is cleared before parsing, so a Gson failure leaves it empty with hintConfigSuccess still
     * false; every Throwable is only logged.
     */
    private fun loadBannerConfig(ctx:AnkoAsyncContext<AppConfig>){
        var fileUrl = ""
        try {
            fileUrl = if(KVDBHelper.KV().getBoolean("configdebug", false)){
                "https://config-bucket.example/configuration/dev_zenchat_banner.json"
            } else{
                "https://config-bucket.example/configuration/zenchat_banner.json"
            }
            Log.d("AKCAppConfiguration","fileurl:$fileUrl")
            val result = DownloadUtils.downloadText(
                buildConfigDownloadLogKey("banner", fileUrl),
                fileUrl,
                null,
                null,
                null,
                3000
            ) ?: return
            Log.i("AKCAppConfiguration","getFromHint is $result")
            hintConfig.clear()
            val resultMap = Gson().fromJson(result,Map::class.java) as Map<String, Any>
            hintConfig.putAll(resultMap)
            hintConfigSuccess = true
        } catch (e:Throwable){
            Log.e("AKCAppConfiguration","bannner e:${e.message}")
        }
    }

    /**
     * Starts loadRemoteConfig on a background thread and returns immediately; getters called in
     * the meantime see whatever config holds at that moment and use their defaults for anything
     * missing.
     */
    fun initConfig() {
        doAsync {
            loadRemoteConfig(this)
        }
    }

    /**
     * Steps run in a fixed order: restore the cached config, fetch the remote one, persist, init
     * OSS hosts, mark configured, start the net-check download, fetch the country table, then
     * patch language resources. Restoring first gives an offline start the last stored config, and
     * configured is set before the slower downloads so mTLSIsValid is not held up by them.
     */
    private fun loadRemoteConfig(ctx:AnkoAsyncContext<AppConfig>){
        var fileUrl = ""
        try{
            // "AKCAppConfiguration1" holds the JSON written at the end of the previous successful
            // pass. A null here would make `!!` throw into the catch below, which skips the remote
            // fetch but still marks configured.
            val localConfig = KVDBHelper.KV().getString("AKCAppConfiguration1", "")!!
            if (localConfig.length > 0){
                val result = Gson().fromJson(localConfig,Map::class.java) as MutableMap<String, Any>
                if (result.isNotEmpty()){
                    config.putAll(result)
                }
            }

            // Host, then the dev or production folder chosen by "configdebug", then bigVersion;
            // for example a bigVersion of 5 gives ".../apollo/android_zenchat_5.json" in
            // production.
            fileUrl = "https://config-bucket.example" +
                    if(KVDBHelper.KV().getBoolean("configdebug", false)){
                        "/apollodev/android_zenchat_" + AppConfigManager.getInstance().bigVersion + ".json"
                    } else{
                        "/apollo/android_zenchat_" + AppConfigManager.getInstance().bigVersion + ".json"
                    }
            Log.d("AKCAppConfiguration","fileurl:$fileUrl")
            // Only the text is used here; the synthetic code returned by downloadTextWithCode is
            // discarded.
            val (_, remoteConfigText) = downloadTextWithCode(
                fileUrl,
                buildConfigDownloadLogKey("apollo", fileUrl)
            )
            if (remoteConfigText != null){
                Log.debug("AKCAppConfiguration","remote config length:" + remoteConfigText.length)
                // The remote copy replaces the whole map (clear, then putAll) only when it parses
                // to a non-empty map, so an empty remote file keeps the cached values. Malformed
                // JSON throws into the catch and skips persisting, the net-check page and the
                // country table.
                val remoteConfig = Gson().fromJson(remoteConfigText as String,Map::class.java) as MutableMap<String, Any>
                if (remoteConfig.isNotEmpty()){
                    config.clear()
                    config.putAll(remoteConfig)
                }
            }
            // Writes back whatever config now holds, the remote copy or, when nothing usable came
            // back, the cached one, so the next start restores it at the top of this method.
            KVDBHelper.KV().putString("AKCAppConfiguration1", Gson().toJson(config))
            HttpURLTools.initOssServerHosts(null)
            // Setting configured here releases any thread waiting in mTLSIsValid; the net-check
            // and country downloads that follow do not delay it.
            configured = true
            //下载网络检测网页
            val netCheckUrl = getNetCheck()
            // The local path is built from the global cache path plus the URL's file name even
            // when the URL is empty; the download itself starts only for a non-empty URL.
            val filePath = FileUtil.getGlobalCachePath() + FileUtil.getFileName(netCheckUrl)
            val file = File(filePath)
            Log.debug("AKCAppConfiguration",
                "save path is $filePath,\n "+ FileUtil.getGlobalCachePath()+FileUtil.getFileName(netCheckUrl))
            if (netCheckUrl.length>0){
                val downloader =
                    FileDownloader(netCheckUrl, EmptyFileTransferListener())
                // FileDownloader works asynchronously; NetCheckDownloadObserver receives the
                // target file and, in a Ref holder, its path, and this method does not wait for
                // the result.
                downloader.startDownloadFile(file,NetCheckDownloadObserver(file,kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = filePath }))
            }

            //获取国家代码表从云端
            fileUrl = getCountryDownloadUrl()
            Log.d("AKCAppConfiguration","countryUrl:$fileUrl")
            val countryData = DownloadUtils.downloadText(
                buildConfigDownloadLogKey("country", fileUrl),
                fileUrl,
                null,
                null,
                null,
                3000
            )
            if (countryData != null){
                val remoteCountryData: JSONObject? = JSON.parseObject(countryData)
                Log.debug("AKCAppConfiguration","country json is $remoteCountryData")
                if (remoteCountryData != null){
                    for (values in remoteCountryData.values){
                        val atIgnoreList = values as MutableList<MutableList<String>>
                    }
                    // The parsed object goes to AppConfigManager unchanged. A null download or a
                    // null parse result leaves the previously stored country data untouched.
                    AppConfigManager.getInstance().setCountryBean(remoteCountryData)
                }
            }
        }catch (e:Exception){
            // An Exception anywhere above still marks configured so mTLSIsValid does not wait
            // forever; the language step below runs in either case.
            Log.e("AKCAppConfiguration",""+e.message)
            configured = true
        }
        Log.d("AKCAppConfiguration","canDeal:$canDealLan")
        // Polls canDealLan once a second for at most 30 tries, about 30 seconds. If it is still
        // false afterwards, the whole language step is skipped and the flag stays false.
        for (i:Int in 0 until 30){
            if (!canDealLan){
                try {
                    Thread.sleep(1000)
                }catch (e:Throwable){}
                continue
            }
            break
        }
        if (!canDealLan){
            return
        }
        try {
            // Cleared before patching so that another pass through this code waits. It is set back
            // to true at the end even after a Throwable, because the catch logs without returning.
            canDealLan = false
            var lngPatch = getLngPatch()
            val locale = LanguageManager.getInstance(null).getCurrentLocale()
            val versionId = AppConfigManager.getInstance().getBigVersion()
            Log.d("AKCAppConfiguration","NewLan lngPatch:"+lngPatch?.isEmpty())
            if (lngPatch?.isNotEmpty() == true) {
                var isOK = false
                for (data in lngPatch) {
                    Log.i("AKCAppConfiguration", "" + data)
                    // An entry is downloaded only when no cached record has the same lng_code or
                    // the stored hash differs, so an unchanged hash costs no network call.
                    val cachedData = AppConfigManager.getInstance().lanResourceDatas.firstOrNull { it.lng_code == data.lng_code }
                    if (cachedData == null || cachedData.hash != data.hash) {
                        val lng_resource_latest = data.lng_resource
                        // The local file is addressed by language code and bigVersion (versionId),
                        // so each big version keeps its own set of files.
                        val localFilePath = FileUtil.getLangResourceFilePathN(data.lng_code,AppContextHolder.get(),versionId)
                        if(!downloadLanResource(lng_resource_latest, localFilePath)){
                            Log.e("AKCAppConfiguration", "NewLan downloadLanResource failed")
                        }else{
                            // The OEM file is optional. When it is listed but fails to download,
                            // `continue` skips recording the entry: the main file is already on
                            // disk, but the old hash remains, so the next run tries again.
                            if(data.lng_resource_oem != null && data.lng_resource_oem.isNotEmpty()){
                                val localFilePathO = FileUtil.getLangResourceFilePathO(data.lng_code,AppContextHolder.get(),versionId)
                                if(!downloadLanResource(data.lng_resource_oem, localFilePathO)) {
                                    Log.e("AKCAppConfiguration", "NewLan downloadLanResource oem failed")
                                    continue
                                }
                            }
                            // A new language code is appended and a known one is replaced in
                            // place. The list is saved after each success so that a later failure
                            // in the loop does not lose it.
                            if(cachedData ==null){
                                AppConfigManager.getInstance().lanResourceDatas.add(data)
                            }else{
                                val index = AppConfigManager.getInstance().lanResourceDatas.indexOfFirst { it.lng_code == data.lng_code }
                                if (index != -1) {
                                    AppConfigManager.getInstance().lanResourceDatas[index] = data
                                }
                            }
                            AppConfigManager.getInstance().saveLanResourceData()
                            isOK = true
                        }
                    }
                }

                // Resources are re-initialised once, with the locale read before the loop, and
                // only when at least one language was fully processed.
                if(isOK){
                    AppConfigManager.getInstance().setLanResourceDatas(AppConfigManager.getInstance().lanResourceDatas)
                    AKApplication.serverResources.reInit(locale)
                }
            }

            // Diff patches follow the same rules as full patches: compare hashes per lng_code,
            // download, record, save. Each entry has a single file and no OEM part.
            var lngDiffPatch = getLngDiffPatch()
            Log.d("AKCAppConfiguration","NewLan lngPatch:"+lngDiffPatch?.isEmpty())
            if (lngDiffPatch?.isNotEmpty() == true) {
                var isOK = false
                for (data in lngDiffPatch) {
                    Log.i("AKCAppConfiguration", "" + data)
                    val cachedData = AppConfigManager.getInstance().lanResourceDiffDatas.firstOrNull { it.lng_code == data.lng_code }
                    if (cachedData == null || cachedData.hash != data.hash) {
                        val localFilePath = FileUtil.getLangResourceFilePathD(data.lng_code,AppContextHolder.get(),versionId)
                        if(!downloadLanResource(data.lng_diff_resource, localFilePath)){
                            Log.e("AKCAppConfiguration", "NewLan downloadLanResource failed")
                        }else{
                            if(cachedData ==null){
                                AppConfigManager.getInstance().lanResourceDiffDatas.add(data)
                            }else{
                                val index = AppConfigManager.getInstance().lanResourceDiffDatas.indexOfFirst { it.lng_code == data.lng_code }
                                if (index != -1) {
                                    AppConfigManager.getInstance().lanResourceDiffDatas[index] = data
                                }
                            }
                            AppConfigManager.getInstance().saveLanResourceDiffData()
                            isOK = true
                        }
                    }
                }
                // reInitDiff runs only when at least one diff file was downloaded and recorded in
                // this pass.
                if(isOK){
                    AppConfigManager.getInstance().setLanResourceDiffDatas(AppConfigManager.getInstance().lanResourceDiffDatas)
                    AKApplication.serverResources.reInitDiff(locale)
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Log.e("AKCAppConfiguration", "NewLan init LanResource failed,e is " + throwable.message)
        }
        canDealLan = true
    }

    /**
     * Returns true only when DownloadUtils reports code 200 and a non-empty second value. For
     * example, 404, or 200 with empty content, both give false. An empty savePath returns false
     * without any network call; the timeout argument is 5000.
     */
    fun downloadLanResource(url: String, savePath: String): Boolean {
        Log.i("AKCAppConfiguration", "NewLan Downloading file from " + url + "" + savePath)
        if (savePath.length == 0) {
            return false
        }
        var success = false
        val pair = DownloadUtils.downloadToFile(buildConfigDownloadLogKey("", url), url, savePath, null, null, null, 5000)
        val code = pair.first
        if (code != null && code == 200) {
            val content = pair.second
            if (content != null && content.length != 0) {
                success = true
            }
        }
        if (!success) {
            Log.i("AKCAppConfiguration", "Error downloading file: url=$url")
        }
        return success
    }

    /**
     * Starts from the built-in URL; a configured "countrycodeconfig" string replaces it, and a
     * value of another type fails the cast, which is swallowed, so the default remains.
     */
    fun getCountryDownloadUrl(): String {
        var fileUrl = "https://config-bucket.example/config/countrycode.json"
        try {
            val fileUrl_ = getConfigValue("countrycodeconfig", "")

            if (fileUrl_ != null){
                fileUrl = fileUrl_ as String
            }
        }catch (e:Throwable){
        }
        return fileUrl
    }

    /**
     * Returns "" when the key is absent. There is no try here, so a non-String value throws
     * ClassCastException to the caller, which in loadRemoteConfig lands in its catch.
     */
    fun getNetCheck():String{
        val result = getConfigValue("netcheck","")
        if (result != null){
            return result as String
        }
        return ""
    }

    /**
     * Blocks the calling thread, sleeping 100 ms at a time, until configured is true, so a call on
     * the main thread freezes the UI until then. Returns false only when the certificate is
     * expiring, could not be refreshed and interruptTLSInvalid is true. Unreadable certificate
     * dates, a distant expiry, a successful refresh or the flag being off all give true.
     */
    @Throws(InterruptedException::class)
    fun mTLSIsValid():Boolean{
        while (true){
            if (isConfiged()){
                break
            }else{
                Thread.sleep(100)
            }
        }
        Log.d("AKCAppConfiguration","checkmtls isConfiged:${isConfiged()}")
        var date:Array<Date>? = null
        try{
            // Any failure reading the certificate dates leaves date null, and that case falls
            // through to returning true.
            date = AkeyChatX509PrivateCA.mtlsDateValidity()
        }catch (e:Throwable){

        }

        if (date != null && date.size == 2){
            // The check looks 15 days ahead: 86400 * 1000 * 15 = 1,296,000,000 ms is added to
            // TimeUtil.getRightTime(). The limit is mtls_expireat × 1000 when positive, else the
            // certificate's second date. With mtls_expireat 1000000, the limit is 1,000,000,000
            // ms, and any current time past -296,000,000 ms counts as expired.
            var isExpired = isTimeExceeded(TimeUtil.getRightTime() + 86400 * 1000 * 15L,if (mtlsExpireat() > 0) mtlsExpireat() * 1000 else date[1].time)
            if (isExpired){
                try{
                    val fileUrl = mtlscert()
                    Log.d("AKCAppConfiguration","checkmtls url:$fileUrl")
                    val result2 = DownloadUtils.downloadText(
                        buildConfigDownloadLogKey("", fileUrl),
                        fileUrl,
                        null,
                        null,
                        null,
                        5000
                    )
                    // A null or empty download makes resultMap null, and the `!!` below throws
                    // into the catch, leaving isExpired true. A missing "meta" or "cert" map, or a
                    // missing field, fails a cast the same way.
                    val resultMap = Gson().fromJson(result2, Map::class.java) as Map<String,Any>?
                    Log.d("AKCAppConfiguration","checkmtls success:${resultMap?.keys}")
                    if(resultMap!!.isNotEmpty()){
                        val meta = resultMap["meta"] as Map<String, Any>
                        val cert = resultMap["cert"] as Map<String, Any>
                        OneTimeCertData.kid = meta[""] as String
                        OneTimeCertData.share = meta["share"] as String
                        OneTimeCertData.iv = meta[""] as String
                        OneTimeCertData.pass = meta["pass"] as String
                        OneTimeCertData.cert = cert["cert"] as String
                        OneTimeCertData.key = cert["key"] as String

                        // All six values must be non-empty. If any is empty, all six are reset to
                        // null so no partial set stays in OneTimeCertData, and isExpired stays
                        // true.
                        if(OneTimeCertData.kid.length <= 0 || OneTimeCertData.share.length <= 0
                            || OneTimeCertData.iv.length <= 0  || OneTimeCertData.pass.length <= 0
                            || OneTimeCertData.cert.length <= 0|| OneTimeCertData.key.length <= 0 ) {
                            Log.e("AKCAppConfiguration","mtls update error")
                            OneTimeCertData.kid = null
                            OneTimeCertData.share = null
                            OneTimeCertData.iv = null
                            OneTimeCertData.pass = null
                            OneTimeCertData.cert = null
                            OneTimeCertData.key = null
                        }else{
                            // Only a complete set is saved, and only that path clears isExpired,
                            // which makes the method return true.
                            isExpired = false
                            OneTimeCertData.save()
                            isExpired = false
                        }
                    }
                }catch (e:Exception){
                    Log.e("AKCAppConfiguration","checkmtls e:"+e.message)
                }
                // The blocking prompt appears only when the refresh failed and interruptTLSInvalid
                // is true. The loop below spins without sleeping until a top activity exists that
                // is not finishing.
                if (isExpired && interruptTLSInvalid()){
                    var activity : Activity? = null
                    while (activity == null || activity.isFinishing){
                        activity = AKApplication.getTopActivity()
                    }
                    Log.d("AKCAppConfiguration","checkmtls in activty:${activity}")
                    val topActivity = activity
                    if (topActivity != null){
                        // The dialog is built on the UI thread; this method goes on to return
                        // false without waiting for the user's choice.
                        topActivity.runOnUiThread {
                            val dialogS = AKeyDialog(topActivity)
                            dialogS.setTip(ResourceUtils.getString(topActivity, StringResourceIds.mtls_expire_hint))
                            // The positive button asks the count server whether an update is
                            // offered, sending version, platform, language, server id, login uuid
                            // and manufacturer.
                            dialogS.setPositiveButton(ResourceUtils.getString(topActivity, StringResourceIds.confirm)) { v: View? ->
                                val locale: Locale?
                                if (Build.VERSION.SDK_INT >= 24) {
                                    locale = LocaleList.getDefault()[0]
                                } else {
                                    locale = Locale.getDefault()
                                }
                                // Builds language_country, for example "en" and "US" give "en_US".
                                val mCurApp = locale!!.language + '_' + locale.country
                                val serverInfo = AppConfigManager.getInstance().getmEnterpriseCfg().currentEnterpriseInfo
                                val serverID = serverInfo?.enterpriseID ?: ""
                                // The manufacturer comes from the system property first, then
                                // Build.BRAND, then "", and is uppercased before sending.
                                var manufacturer = AppConfigManager.getInstance().getPropValue("ro.product.manufacturer")
                                if (manufacturer == null || manufacturer.length == 0) {
                                    manufacturer = Build.BRAND
                                    if (manufacturer == null) {
                                        manufacturer = ""
                                    }
                                }
                                val data = HashMap<String, Any>()
                                data.put("current_version", AppConfigManager.getInstance().getVersion())
                                data.put("product_type", "zenchat")
                                data.put("device_system", "android")
                                data.put("device_version", Build.VERSION.RELEASE)
                                data.put("device_language", mCurApp)
                                data.put("server_id", serverID)
                                data.put("serial_number", AppConfigManager.getInstance().getmLoginCfg().uuid)
                                data.put("package_name", "".lowercase())
                                data.put("manufacturer", manufacturer.uppercase())
                                val observable = ApiClientFactory(AppConfigManager.getCountServerURL(),false,false)
                                    .getAKAPI(10)
                                    .getUpdateRole(data)
                                // The request runs on the io scheduler and the result arrives on
                                // the main thread. A non-zero returnCode, a missing updateBean, an
                                // upgrade of 0 or any error all send the user to the app market
                                // and close the prompt.
                                observable.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer<UpdateResult> { result ->
                                        if (result.returnCode != 0 || result.updateBean == null || result.updateBean.upgrade == 0) { //未查到
                                            AkeyChatUtils.goToMarket(topActivity)
                                            dialogS.dismiss()
                                        } else {

                                            // UpdateDialog needs an IBaseActivity, taken from the
                                            // activity itself or from the OldActivity or
                                            // ActivitySupport wrapper; any other activity type
                                            // falls back to the market.
                                            val activityUpdate: IBaseActivity?
                                            if (topActivity is IBaseActivity) {
                                                activityUpdate = topActivity
                                            } else if (topActivity is OldActivity) {
                                                activityUpdate = topActivity.iBaseActivity
                                            } else if (topActivity is ActivitySupport) {
                                                activityUpdate = topActivity.iBaseActivity
                                            } else {
                                                activityUpdate=null
                                            }
                                            if (activityUpdate == null) {
                                                AkeyChatUtils.goToMarket(topActivity)
                                                dialogS.dismiss()
                                                return@Consumer
                                            }
                                            val updateDialog = UpdateDialog(activityUpdate)
                                            // Earlier observers on this activity are removed
                                            // first, so repeated taps do not stack observers. The
                                            // dialog is initialised only for a bean with a
                                            // non-zero upgrade that has not already been shown
                                            // automatically.
                                            VersionChecker.instance.updateBeanLiveData.removeObservers(topActivity as LifecycleOwner)
                                            VersionChecker.instance.updateBeanLiveData.observe(topActivity as LifecycleOwner, Observer<UpdateBean> { bean ->
                                                if (bean != null && bean.upgrade != 0) {
                                                    if (!VersionChecker.instance.hasShownAuto) {
                                                        updateDialog.init(false)
                                                    }
                                                }
                                            })
                                            dialogS.dismiss()
                                            updateDialog.startCheckVersion(true)
                                        }
                                    },Consumer<Throwable> { throwable ->
                                        AkeyChatUtils.goToMarket(topActivity)
                                        dialogS.dismiss()
                                    })
                            }
                            // Cancel leaves no way to continue: the activity finishes, exit
                            // preparation runs with code 2, and the service is asked to stop.
                            dialogS.setNegativeButton(ResourceUtils.getString(topActivity, StringResourceIds.cancel)) { v: View? ->
                                dialogS.dismiss()
                                topActivity.finish()
                                (topActivity.application as AKApplication).doPreparedWorkBeforeExit(2, null)
                                AppContextHolder.sendStopService(false, false, true)
                            }
                            // Touching outside does not dismiss the prompt, so one of the two
                            // buttons must be used.
                            dialogS.setCanceledOnTouchOutside(false)
                            dialogS.show()
                        }
                    }
                }
                return !interruptTLSInvalid() || !isExpired
            }
        }

        return true
    }

    /**
     * Both values must be positive; for example a limit of 0 or a current time of -1 gives false,
     * whatever the other value is. Otherwise the result is true only when current is strictly
     * later than limit.
     */
    private fun isTimeExceeded(current: Long,limit:Long):Boolean{
        var result = false
        if (current > 0 && limit > 0){
            if (current > limit){
                result = true
            }
        }
        Log.d("AKCAppConfiguration","$current|$limit|$result")
        return result
    }

    /**
     * Unlike mTLSIsValid, this compares the present time to the certificate's second date with no
     * 15-day margin. It ignores mtls_expireat, does not wait for configured, and lets exceptions
     * from mtlsDateValidity reach the caller.
     */
    fun mtlsIsExpires():Boolean{
        var result = false
        var date = AkeyChatX509PrivateCA.mtlsDateValidity()
        if (date != null && date.size == 2){
            result = isTimeExceeded(TimeUtil.getRightTime(),date[1].time)
        }
        return result
    }

    /**
     * The code is synthetic, not the HTTP status: 200 for non-empty text and -1 for null or empty
     * text or an exception. The exception is logged, and the text is null in that case. The
     * timeout argument is 600000.
     */
    private fun downloadTextWithCode(
        fileUrl: String,
        logKey: String
    ): Pair<Int, CharSequence?> {
        return try {
            val result = DownloadUtils.downloadText(logKey, fileUrl, null, null, null, 600000)
            val responseCode = if (result.isNullOrEmpty()) -1 else 200
            Pair(responseCode, result)
        } catch (e: Throwable) {
            AkeyChatUtils.logException(e)
            Pair(-1, null)
        }
    }

    /**
     * Delegates to DownloadUtils.buildLogKey, so every config download is logged under its
     * business label and URL.
     */
    fun buildConfigDownloadLogKey(business: String,fileUrl:String):String{
        return DownloadUtils.buildLogKey("" + business,fileUrl)
    }

    /**
     * Defaults to true; a value that is not a Boolean fails the cast, which is swallowed, so true
     * is kept.
     */
    fun CanDnsResolve():Boolean{
        var result = true
        try{
            val result_ = getConfigValue("CanDnsResolve","")
            if (result_ != null){
                result = result_ as Boolean
            }
        }catch (e:Throwable){
        }
        return result
    }

    fun doHUseable():Boolean{
        var result = true
        try{
            val value = getConfigValue("DoHUseable","")
            if (value != null){
                result = value as Boolean
            }
        }catch (e:Throwable){
        }
        return result
    }

    /**
     * The default is one built-in resolver. A configured value of any type other than a list
     * throws in parseDohServers and keeps the default, while a configured empty list yields an
     * empty result that makes canUseConfiguredDoH false.
     */
    fun doHServers():List<String>{
        var result:List<String> = listOf("https://223.5.5.5/dns-query")
        try{
            val value = getConfigValue("doh_servers","")
            if (value != null){
                result = parseDohServers(value)
            }
        }catch (e:Throwable){
        }
        return result
    }

    /**
     * Element types are not checked: a list of numbers passes this cast and fails only when an
     * element is later used as a String.
     */
    private fun parseDohServers(value: Any): List<String> {
        val servers = value as? List<String> ?: throw IllegalArgumentException("invalid doh_servers")
        if (servers.isEmpty()) {
            return emptyList()
        }
        return servers
    }

    /**
     * Accepts only a positive whole count of seconds: 45.0, 45 or "45" give 45, while 0, -5 or
     * "abc" keep 30. A Double is truncated, so 2.9 gives 2.
     */
    fun doHCacheTtlSeconds():Long{
        var result = 30L
        try{
            val value = getConfigValue("doh_cache_ttl_seconds","")
            val ttlSeconds = when (value) {
                is Double -> value.toLong().takeIf { it > 0 }
                is Int -> value.toLong().takeIf { it > 0 }
                is Long -> value.takeIf { it > 0 }
                is String -> value.toLongOrNull()?.takeIf { it > 0 }
                else -> null
            }
            if (ttlSeconds != null) {
                result = ttlSeconds
            }
        }catch (e:Throwable){
        }
        return result
    }

    fun canProxy():Boolean{
        var result = true
        try{
            val value = getConfigValue("ProxyUseable","")
            if (value != null){
                result = value as Boolean
            }
        }catch (e:Throwable){
        }
        return result
    }

    fun canUpdateNodeForTest():Boolean{
        var result = false
        try{
            val value = getConfigValue("canupdateNodesconfigInDebug","")
            if (value != null){
                result = value as Boolean
            }
        }catch (e:Throwable){
        }
        return result
    }

    /**
     * Goes through isFlagEnabled, so a top-level key in config takes effect even without the
     * nested "data" structure.
     */
    fun ossDebugFailDoHDownload():Boolean{
        return isFlagEnabled("ossDebugFailDoHDownload")
    }

    fun ossDebugFailSystemDnsDownload():Boolean{
        return isFlagEnabled("ossDebugFailSystemDnsDownload")
    }

    fun ossDebugForceReserveDownload():Boolean{
        return isFlagEnabled("ossDebugForceReserveDownload")
    }

    fun ossDebugSkipFirstSourceDownload():Boolean{
        return isFlagEnabled("ossDebugSkipFirstSourceDownload")
    }

    fun ossDebugForceNextSourceDownload():Boolean{
        return isFlagEnabled("ossDebugForceNextSourceDownload")
    }

    fun ossDebugFailServerProxyDownload():Boolean{
        return isFlagEnabled("ossDebugFailServerProxyDownload")
    }

    fun ossDebugCentProxyAllFail():Boolean{
        return isFlagEnabled("ossDebugCentProxyAllFail")
    }

    /**
     * Reads a top-level value first. There is no try, so a non-String value throws
     * ClassCastException to the caller.
     */
    fun ossDebugCentProxyNodeOverride():String{
        val value = getRawValue("ossDebugCentProxyNodeOverride")
        return if (value != null) value as String else ""
    }

    /**
     * Checks the top-level key, then the nested lookup. 2.0 gives 2, "3" gives 3, and "x", null or
     * any other type gives 0.
     */
    fun ossDebugForceDownloadStage():Int{
        var stageVal = config["ossDebugForceDownloadStage"]
        if (stageVal == null) {
            stageVal = getConfigValue("ossDebugForceDownloadStage","")
        }
        return when (stageVal) {
            is Double -> stageVal.toInt()
            is Int -> stageVal
            is String -> stageVal.toIntOrNull() ?: 0
            else -> 0
        }
    }

    /**
     * Defaults to true. There is no try here, so a non-Boolean value throws to the caller, as in
     * the other getters without a try block.
     */
    fun canLeave():Boolean{
        var result = true
        val value = getConfigValue("leave_app_btn","")
        if (value != null){
            result = value as Boolean
        }
        return result
    }

    /**
     * Config is in seconds and the result in milliseconds: the default 300 gives 300,000. A
     * fractional value is truncated first, so 12.9 gives 12,000.
     */
    fun leaveTime():Long{
        val value = getConfigValue("leave_app_time","")
        return (if (value != null) (value as Double).toLong() else 300L) * 1000L
    }

    /**
     * Seconds converted to milliseconds; the default 86400 gives 86,400,000, one day.
     */
    fun pushCacheTime():Long{
        val value = getConfigValue("push_token_refresh_time","")
        return (if (value != null) (value as Double).toLong() else 86400L) * 1000L
    }

    /**
     * Days converted to milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The day count is
     * truncated to Int before multiplying.
     */
    fun clearCacheFileTime():Long{
        val value = getConfigValue("clear_cache_time","")
        return (if (value != null) (value as Double).toInt() else 7) * 24 * 60 * 60 * 1000L
    }

    /**
     * The default is 7 × 1000 + 500 = 7500; a configured value is used as is, with no unit
     * conversion.
     */
    fun connTimeout():Int{
        var result = 7 * 1000 + 500
        val value = getConfigValue("conn_timeout","")
        if (value != null){
            result = (value as Double).toInt()
        }
        return result
    }

    fun connRetries():Int{
        var result = 1
        val value = getConfigValue("conn_retries","")
        if (value != null){
            result = (value as Double).toInt()
        }
        return result
    }

    fun stats2():String{
        var result = "stat.stats-dev.example:7443"
        val value = getConfigValue("stats2","")
        if (value != null){
            result = value as String
        }
        return result
    }

    fun stats():String{
        var result = "statistical.stats.example"
        val value = getConfigValue("stats","")
        if (value != null){
            result = value as String
        }
        return result
    }

    fun oss():String{
        var result = "oss.gateway-one.example" + ":20443"
        val value = getConfigValue("","")
        // Logs the built-in host next to the configured value before choosing, which shows in the
        // log whether an override is active.
        Log.debug("AKCAppConfiguration","oss default:$result,online:$value")
        if (value != null){
            result = value as String
        }
        return result
    }

    fun ossNew():String{
        var result = "gateway.gateway-two.example"
        val value = getConfigValue("","")
        Log.debug("AKCAppConfiguration","oss-new default:gateway.gateway-two.example,online:$value")
        if (value != null){
            result = value as String
        }
        return result
    }

    fun ossIp(): String {
        val value = getConfigValue("", "")
        return if (value != null) value as String else ""
    }

    fun ossIpNew(): String {
        val value = getConfigValue("", "")
        return if (value != null) value as String else ""
    }

    fun autoSupportSurveillance():Boolean{
        var result = true
        try{
            val value = getConfigValue("auto_surveillance_support","")
            if (value != null){
                result = value as Boolean
            }
        }catch (t:Throwable){}
        return result
    }

    fun autoSurveillanceCount():Int{
        var result = 1
        try{
            val value = getConfigValue("auto_surveillance_count","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    fun contacts_status_refresh():Boolean{
        var result = true
        try{
            val value = getConfigValue("contacts_status_refresh","")
            if (value != null){
                result = value as Boolean
            }
        }catch (t:Throwable){}
        return result
    }

    fun http_log_level():Int{
        var result = 1
        try{
            val value = getConfigValue("http_log_level","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    fun audio_presets_hd():Int{
        var result = 128 * 1000
        try{
            val value = getConfigValue("audio_presets_hd","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    fun audio_presets_sd():Int{
        var result = 96 * 1000
        try{
            val value = getConfigValue("audio_presets_sd","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    /**
     * Expects "height/bitrate", for example "1080/2500000" gives [1080, 2500000]. With no value,
     * "" splits into one empty part and toInt throws, so the default is kept; parts after the
     * second are ignored.
     */
    fun video_presets_hd():Array<Int>{
        var result = arrayOf(1080,2500 * 1000)
        try{
            val value = getConfigValue("video_presets_hd","")
            val comp = (if (value != null) value as String else "").split("/")
            result = arrayOf(comp[0].toInt(),comp[1].toInt())
        }catch (t:Throwable){}
        return result
    }

    fun video_presets_sd():Array<Int>{
        var result = arrayOf(720,1500 * 1000)
        try{
            val value = getConfigValue("video_presets_sd","")
            val comp = (if (value != null) value as String else "").split("/")
            result = arrayOf(comp[0].toInt(),comp[1].toInt())
        }catch (t:Throwable){}
        return result
    }

    /**
     * getStringField gives "" when the value is absent or not a String, so callers must treat ""
     * as unset.
     */
    fun getSurveillanceKey1():String{
        val value = getStringField("surveillancekey1")
        return value
    }

    fun getSurveillanceKey2():String{
        val value = getStringField("surveillancekey2")
        return value
    }

    fun getSurveillanceKey3():String{
        val value = getStringField("surveillancekey3")
        return value
    }

    fun getSurveillanceKey4():String{
        val value = getStringField("surveillancekey4")
        return value
    }

    fun getSurveillanceIv1():String{
        val value = getStringField("surveillanceiv1")
        return value
    }
    fun getSurveillanceIv2():String{
        val value = getStringField("surveillanceiv2")
        return value
    }

    fun getSurveillanceIv3():String{
        val value = getStringField("surveillanceiv3")
        return value
    }

    fun getSurveillanceIv4():String{
        val value = getStringField("surveillanceiv4")
        return value
    }

    fun audioMaxDuration():Int{
        var result = 60
        try{
            val value = getConfigValue("audio_max_duration","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    fun max_dimension():Int{
        var result = 1280
        try{
            val value = getConfigValue("max_dimension","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    fun image_quality():Int{
        var result = 70
        try{
            val value = getConfigValue("image_quality","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    /**
     * Below API 23 this is false whatever the config says; from 23 up the configured Boolean wins,
     * defaulting to true.
     */
    fun videocompress_enable():Boolean{
        if(Build.VERSION.SDK_INT < 23){
            return false
        }
        var result = true
        try{
            val value = getConfigValue("videocompress_enable","")
            if (value != null){
                result = value as Boolean
            }
        }catch (throwable: Throwable){}
        return result
    }

    /**
     * The configured list is returned without checking that its elements are Strings.
     */
    fun transcode_condition_codec_format():List<String>{
        var result: List<String> = arrayListOf("mpeg4")
        try{
            val value = getConfigValue("transcode_condition_codec_format","")
            if (value != null){
                result = value as List<String>
            }
        }catch (throwable: Throwable){}
        return result
    }

    /**
     * The value is round-tripped through fastjson to get Ints. A list of at least two numbers is
     * returned whole, extra elements included; fewer elements or non-numeric ones keep [1920,
     * 1080].
     */
    fun transcode_condition_resolution():Array<Int>{
        var result = arrayOf(1920,1080)
        try{
            val value = getConfigValue("transcode_condition_resolution","")
            if (value != null){
                val comp = JSON.parseArray(JSON.toJSONString(value), Int::class.java)
                if (comp != null && comp.size >= 2){
                    return comp.toTypedArray()
                }
            }
        }catch (throwable: Throwable){}
        return result
    }

    /**
     * Same parsing as transcode_condition_resolution, with [1280, -2] as the default pair.
     */
    fun transcode_output_scale():Array<Int>{
        var result = arrayOf(1280, -2)
        try{
            val value = getConfigValue("transcode_output_scale","")
            if (value != null){
                val comp = JSON.parseArray(JSON.toJSONString(value), Int::class.java)
                if (comp != null && comp.size >= 2){
                    return comp.toTypedArray()
                }
            }
        }catch (throwable: Throwable){}
        return result
    }

    /**
     * Gson numbers are Double, narrowed to Float; for example 0.25 gives 0.25f, and a missing or
     * non-numeric value keeps 0.5f.
     */
    fun thumb_scale():Float{
        var result = 0.5f
        try{
            val value = getConfigValue("thumb_scale","")
            if (value != null){
                result = (value as Double).toFloat()
            }
        }catch (t:Throwable){}
        return result
    }

    fun thumb_min_dimension():Int{
        return getIntField("thumb_min_dimension",320)
    }

    fun thumb_image_quality():Int{
        return getIntField("thumb_image_quality",87)
    }

    fun long_image_max_width():Int{
        var result = 540
        try{
            val value = getConfigValue("long_image_max_width","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    fun wide_image_max_height():Int{
        var result = 540
        try{
            val value = getConfigValue("wide_image_max_height","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    fun surveilanceCount():Int{
        return getIntField("surveillance_n",10)
    }

    fun surveilanceTime():Int{
        return getIntField("surveillance_s",60)
    }

    fun session_folder_max_count():Int{
        return getIntField("session_folder_max_count",50)
    }

    fun session_folder_max_pinned():Int{
        return getIntField("session_folder_max_pinned",100)
    }

    fun session_folder_max_namelength():Int{
        return getIntField("session_folder_max_namelength",12)
    }

    fun supportCheckHead():Boolean{
        return getBoolField("avatarRecoginition",true)
    }

    fun supportCheckNickName():Boolean{
        return getBoolField("nameRecoginition",true)
    }

    fun supportGroupReceiptMaxSize():Int{
        return getIntField("support_group_receipt_maxsize",100)
    }

    /**
     * There is no try, so a non-Double value throws ClassCastException to the caller instead of
     * keeping 3.
     */
    fun xpingRetries():Int{
        var result = 3
        val value = getConfigValue("xping_retries","")
        if (value != null){
            result = (value as Double).toInt()
        }
        return result
    }

    fun xpingTimeout():Int{
        var result = 30 * 1000
        val value = getConfigValue("xping_timeout","")
        if (value != null){
            result = (value as Double).toInt()
        }
        return result
    }

    fun loginXmppRetries():Int{
        var result = 1
        try{
            val value = getConfigValue("loginXmppRetries","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    fun login_xmpp_retry_swtichaccess():Boolean{
        return getBoolField("login_xmpp_retry_swtichaccess", true)
    }

    fun forwardMsgMultiLimit():Int{
        var result = 100
        try{
            val value = getConfigValue("forwardMsgMultiLimit","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    /**
     * Returns one less than the configured limit: the default 100 gives 99, and a configured 1
     * gives 0.
     */
    fun imgMsgMultiLimit():Int {
        var result = 100
        try {
            val value = getConfigValue("imgMsgMultiLimit", "")
            if (value != null) {
                result = (value as Double).toInt()
            }
        } catch (t: Throwable) {}
        return result - 1
    }

    /**
     * Accepts any Number or numeric String; "250" gives 250. Zero or negative values, and
     * unparsable strings, keep 500.
     */
    fun imgAlbumPageNum():Int {
        var result = 500
        try {
            val value = getConfigValue("imgAlbumPageNum", "")
            val pageSize = when (value) {
                is Number -> value.toInt()
                is String -> value.toIntOrNull() ?: 500
                else -> 500
            }
            if (pageSize > 0) {
                result = pageSize
            }
        } catch (t: Throwable) {}
        return result
    }

    fun forwardResume():Boolean{
        var result = true
        try{
            val value = getConfigValue("forwardResume","")
            if (value != null){
                result = value as Boolean
            }
        }catch (t:Throwable){}
        return result
    }

    fun forwardInterval():Int{
        var result = 0
        try{
            val value = getConfigValue("forwardInterval","")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    /**
     * There is no try in this group of flags, so a value that is not a Boolean throws to the
     * caller.
     */
    fun canIgnoreGroupForbiden():Boolean{
        var result = false
        val value : Any? = getConfigValue("IgnoreGroupForbiden","")
        if (value != null){
            result = (value) as Boolean
        }
        return result
    }

    fun canIgnoreGroupBan():Boolean{
        var result = false
        val value : Any? = getConfigValue("IgnoreGroupBan","")
        if (value != null){
            result = (value) as Boolean
        }
        return result
    }

    fun canIgnoreRosterLimit():Boolean{
        var result = false
        val value : Any? = getConfigValue("IgnoreRosterLimit","")
        if (value != null){
            result = (value) as Boolean
        }
        return result
    }

    fun canIgnoreFileSend():Boolean{
        var result = false
        val value : Any? = getConfigValue("IgnoreFileSend","")
        if (value != null){
            result = (value) as Boolean
        }
        return result
    }

    fun canIgnoreBackground():Boolean {
        var result = true
        val value: Any? = getConfigValue("can_ignore_back", "")
        if (value != null) {
            result = (value) as Boolean
        }
        return result
    }

    fun canShowFileInfo():Boolean {
        var result = false
        val value: Any? = getConfigValue("ShowFileInfo", "")
        if (value != null) {
            result = (value) as Boolean
        }
        return result
    }

    fun canShowAccessInfo():Boolean {
        var result = false
        val value: Any? = getConfigValue("ShowAccessInfo", "")
        if (value != null) {
            result = (value) as Boolean
        }
        return result
    }

    fun canShowTest():Boolean {
        var result = false
        val value: Any? = getConfigValue("ShowTest", "")
        if (value != null) {
            result = (value) as Boolean
        }
        return result
    }

    /**
     * Any lookup or cast failure is swallowed and gives "".
     */
    private fun getStringField(key : String):String{
        var result = ""
        try{
            val value = getConfigValue(key,"")
            if (value != null){
                result = value as String
            }
        }catch (t:Throwable){}
        return result
    }

    /**
     * Only a Double passes the cast; an Int put in through setConfig throws, is swallowed and
     * yields the default. A Double is truncated, so 12.7 gives 12.
     */
    private fun getIntField(key : String, default : Int):Int{
        var result = default
        try{
            val value = getConfigValue(key,"")
            if (value != null){
                result = (value as Double).toInt()
            }
        }catch (t:Throwable){}
        return result
    }

    /**
     * Booleans pass through. Strings are trimmed and lowercased: "true", "1" and "yes" give true,
     * "false" and "0" give false, and " Yes " gives true. Numbers are true when non-zero after
     * truncation, so 0.5 gives false; anything else gives the default.
     */
    private fun getBooleanConfig(primaryId : String, valueKey : String, default : Boolean):Boolean{
        val value = getConfigValue(primaryId, valueKey) ?: return default
        return when (value) {
            is Boolean -> value
            is String -> when (value.trim().lowercase()) {
                "true", "1", "yes" -> true
                "false", "0", "" -> false
                else -> default
            }
            is Number -> value.toInt() != 0
            else -> default
        }
    }

    /**
     * Converts any numeric type or numeric String, then keeps only positive results: 2.7 gives 2,
     * "0" or -3 give the default, and so does "abc".
     */
    private fun getIntConfig(primaryId : String, valueKey : String, default : Int):Int{
        val value = getConfigValue(primaryId, valueKey) ?: return default
        val result = when (value) {
            is Double -> value.toInt()
            is Float -> value.toInt()
            is Long -> value.toInt()
            is Int -> value
            is String -> value.toIntOrNull()
            else -> null
        }
        return result?.takeIf { it > 0 } ?: default
    }

    /**
     * Any value is turned into text and trimmed, so the number 5 parsed by Gson becomes "5.0";
     * blank text gives the default.
     */
    private fun getStringConfig(primaryId : String, valueKey : String, default : String):String{
        val value = getConfigValue(primaryId, valueKey)?.toString()?.trim()
        return value?.takeIf { it.isNotEmpty() } ?: default
    }

    /**
     * A list has its items trimmed, and a String such as "[a, b ,]" is split into ["a", "b"].
     * Blank items are dropped, and an empty result gives the default, which is returned
     * unfiltered.
     */
    private fun getStringListConfig(primaryId : String, valueKey : String, default : List<String>):List<String>{
        val raw = getConfigValue(primaryId, valueKey) ?: return default
        val result = when (raw) {
            is List<*> -> raw.mapNotNull { it?.toString()?.trim() }
            is String -> raw
                .trim()
                .removePrefix("[")
                .removeSuffix("]")
                .split(",")
                .map { value -> value.trim() }
            else -> emptyList()
        }.filter { it.isNotBlank() }
        return result.takeIf { it.isNotEmpty() } ?: default
    }

    /**
     * Unlike getStringListConfig, list items are not trimmed and there is no default: an absent or
     * unusable value gives an empty list.
     */
    private fun parseStringList(raw : Any?):List<String>{
        val result = when (raw) {
            is List<*> -> raw.mapNotNull { it?.toString() }
            is String -> raw
                .trim()
                .removePrefix("[")
                .removeSuffix("]")
                .split(",")
                .map { value -> value.trim() }
            else -> emptyList()
        }
        return result.filter { it.isNotBlank() }
    }

    /**
     * "TRUE" or "1" give true, but "yes" gives false; 1.0 and non-zero Ints give true. Any other
     * type, or any exception, gives false.
     */
    private fun isFlagEnabled(primaryId : String):Boolean{
        return try {
            when (val value = getRawValue(primaryId)) {
                is Boolean -> value
                is String -> value.equals("true", true) || value == "1"
                is Double -> value.toInt() != 0
                is Int -> value != 0
                else -> false
            }
        } catch (throwable: Throwable) {
            false
        }
    }

    /**
     * A top-level key in config wins over the nested data lookup, which lets a flag be set
     * directly at the root of the map.
     */
    private fun getRawValue(primaryId : String):Any?{
        return config[primaryId] ?: getConfigValue(primaryId,"")
    }

    /**
     * A value that is not a Boolean fails the cast, which is swallowed, and the default is
     * returned.
     */
    private fun getBoolField(key : String, default : Boolean):Boolean{
        var result = default
        try{
            val value = getConfigValue(key,"")
            if (value != null){
                result = value as Boolean
            }
        }catch (t:Throwable){}
        return result
    }

    /**
     * 获取远程配置的某一个值
     */
    private fun getConfigValue(primaryId : String, valueKey : String) : Any?
    {
        // Looks up config["data"][valueKey][primaryId]; for example {"data":{"ui":{"x":true}}}
        // with primaryId "x" and valueKey "ui" gives true. It returns null when either key is
        // empty, config is empty, "data" is missing, or valueKey or primaryId is absent.
        try {
            if (!primaryId.isNullOrEmpty() && !valueKey.isNullOrEmpty())
            {
                if (config.isNullOrEmpty())
                {
                    return null
                }
                //校验数据是否合法（以及data为空时不做处理）
                if (config["data"] == null){
                    return null
                }
                // These casts do not check generic types; a "data" value or entry that is not a
                // map throws ClassCastException, which the catch below turns into null.
                val data = config["data"] as Map<String, Any>
                if (data != null && data.containsKey(valueKey))
                {
                    //有可能data中存在valueKey，但并不存在primaryId
                    //此处需要处理一下
                    var primary = data[valueKey] as Map<String, Any>
                    if (primary.containsKey(primaryId))
                    {
                        return primary[primaryId]
                    }
                }
            }

        }catch (e: Throwable)
        {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 参数字符串转 UTF-8 字节并在末尾补 0。
     */
    fun toNullTerminatedBytes(value: String): ByteArray {
        // String.toByteArray defaults to UTF-8, and copyOf adds a single zero byte, so "ab"
        // becomes 0x61 0x62 0x00.
        val bytes = value.toByteArray()
        return bytes.copyOf(bytes.size + 1)
    }
    /**
     * 组合 secret shares，取结果的前 32 字节转成字符串。
     */
    fun combineSecret(share1: String?,share2:String?): String {
        // An empty or null share returns "" at once. The native result is read as exactly 32 UTF-8
        // bytes; a result shorter than 32 bytes throws and is caught, so "" is returned, as it is
        // for a null result.
        var combined = ""
        if (share1.isNullOrEmpty() || share2.isNullOrEmpty()){
            Log.e("AKCAppConfiguration", "combineSecret invalid share")
            return combined
        }
        try {
            val shareBytes1 = toNullTerminatedBytes(share1)
            val shareBytes2 = toNullTerminatedBytes(share2)
            val shares = AKCEncryptWrapper.getInstance().NativeSecretShares(shareBytes1, shareBytes2)
            if (shares!= null){
                combined = String(shares, 0, 32, Charsets.UTF_8)
            }
        } catch (throwable: Throwable) {
            Log.e("AKCAppConfiguration", "combineSecret failed", throwable)
        }
        return combined
    }

    /**
     * CBC 解密
     * @kid 选择组合使用的key
     * @share secrets 数据
     * @iv cbc 加密初始向量
     * @idps 要解密的参数内容
     */
    fun decrypBySecretShares(kid:String,share:String,iv:String,idps:String):ByteArray?{
        // Inputs are used in order: the kid selects a pek, the pek and share bytes are combined
        // natively, and the Base64 of that result gives the key. iv is Base64 as well. idps is the
        // Base64 ciphertext, decrypted with AES/CBC. Any empty input, an unknown kid or any
        // failure gives null.
        var result:ByteArray? = null
        if (kid.isEmpty() || share.isEmpty() || iv.isEmpty() || idps.isEmpty()){
            Log.e("AKCAppConfiguration", "invalid p")
            return result
        }
        if (peks.containsKey(kid)){
            var pek = peks[kid]?.toByteArray()
            var input = share.toByteArray()
            var akey = AKCEncryptWrapper.getInstance().NativeSecretShares(pek,input)
            if (akey != null){
                val ivBytes = Base64Codec.decode(iv)
                val keyBytes = Base64Codec.decode(akey)
                // The first 32 decoded key bytes become an AES-256 key; a decoded key shorter than
                // 32 bytes makes arraycopy throw inside the try, which logs and returns null.
                if (ivBytes != null && keyBytes != null){
                    try {
                        val key = ByteArray(32)
                        System.arraycopy(keyBytes, 0, key, 0, key.size)
                        val aesKey = SecretKeySpec(key,"AES")
                        val ivSpec = IvParameterSpec(ivBytes)
                        val instance = Cipher.getInstance("AES/CBC/PKCS7Padding")
                        instance.init(Cipher.DECRYPT_MODE,aesKey,ivSpec)
                        val encrypted = Base64Codec.decode(idps)
                        result = instance.doFinal(encrypted)
                    } catch (throwable: Throwable) {
                        Log.e("AKCAppConfiguration", "invalid cbc decrypt，$throwable")
                    }
                }else{
                    Log.e("AKCAppConfiguration","invalid iv||key")
                }
            }else{
                Log.e("AKCAppConfiguration","invalid kid:$kid")
            }
        }else{
            Log.e("AKCAppConfiguration","invalid kid:$kid,not in peks")
        }
        return result
    }

    /**
     * A configured URL wins, otherwise the current flavor picks one. "?" plus the current
     * millisecond time is always appended, so two calls made a millisecond apart return different
     * URLs.
     */
    fun getNotifyCheck():String{
        val result = getConfigValue("notify-check","")
        return (if (result != null) result as String else when {
            AppFlavor.isFlavor("zenchat") -> "https://pub.messenger.example/notifyaccess.html"
            AppFlavor.isFlavor("carrot") -> ""
            AppFlavor.isFlavor("bonchat") -> "https://pub.flavorb.example/bonchat-notify.html"
            AppFlavor.isFlavor("orbiterp") -> "https://pub.downloads.example/orbiterp-notify.html"
            else -> "https://pub.downloads.example/notifyaccess.html"
        }).plus('?').plus(System.currentTimeMillis())
    }

    fun informationOne():String {
        var result = "https://pub.messenger.example/zenchat-picl.html"
        val value: Any? = getConfigValue("picl", "")
        if (value != null) {
            result = (value) as String
        }
        return result
    }

    fun informationTwo():String {
        var result = "https://pub.messenger.example/zenchat-tpisl.html"
        val value: Any? = getConfigValue("tpisl", "")
        if (value != null) {
            result = (value) as String
        }
        return result
    }

    fun downloadDesktopPage():String {
        var result = "https://pub.messenger.example/desktop-download.html"
        try {
            val value: Any? = getConfigValue("download_desktop_page", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        return result
    }

    fun support_session_folder():Boolean {
        var result = true
        try {
            val value: Any? = getConfigValue("support_session_folder", "")
            if (value != null) {
                result = (value) as Boolean
            }
        } catch (t: Throwable) {}
        return result
    }

    /**
     * True only when the "server-no-secure" list contains serverId exactly. An absent list gives
     * false, and a non-list value fails the cast and also gives false.
     */
    fun isSecure(serverId: String): Boolean {
        var result = false
        try {
            val value = getConfigValue("server-no-secure", "")
            result = (if (value != null) value as List<*> else ArrayList<Any>()).contains(serverId)
        } catch (t: Throwable) {}
        return result
    }

    fun getTranslateContentLengthLimit():Int {
        var result = 20000
        try {
            val value: Any? = getConfigValue("AITranslateSendMessageLengthLimit", "")
            if (value != null) {
                result = (value as Double).toInt()
            }
        } catch (t: Throwable) {
        }
        return result
    }

    fun AITranslateAtIgnoreListEnable():Boolean {
        var result = true
        try {
            val value: Any? = getConfigValue("AITranslateAtIgnoreListEnable", "")
            if (value != null) {
                result = value as Boolean
            }
        } catch (t: Throwable) {
        }
        return result
    }

    fun supportTranslate():Boolean {
        var result = true
        try {
            val value: Any? = getConfigValue("AITranslateEnable", "")
            if (value != null) {
                result = value as Boolean
            }
        } catch (t: Throwable) {
        }
        return result
    }

    fun supportAiReplay():Boolean {
        return getBoolField("supportAIReply", true)
    }

    fun supportFeedback():Boolean {
        return getBoolField("supportFeedback", true)
    }

    fun supportAccountSelfDestruction():Boolean {
        return getBoolField("support_account_self_destruction", true)
    }

    fun supportAccountBlock():Boolean {
        return getBoolField("support_account_block", true)
    }
    fun textMsgLengthLimit():Int {
        return getIntField("textMsgLengthLimit", 10000)
    }

    fun useWebReport():Boolean {
        return getBoolField("useWebReport", true)
    }

    fun filterSomeEnable():Boolean {
        return getBoolField("FilterSomeEnable", true)
    }

    fun filterFocusEnable():Boolean {
        return getBoolField("FilterFocusEnable", true)
    }

    fun MesssageEncryptCheck():Boolean {
        return getBoolField("MesssageEncryptCheck", true)
    }

    fun SupportViewFromLastSeqNo():Boolean {
        return getBoolField("SupportViewFromLastSeqNo", false)
    }

    /**
     * The result always ends with "?": the default ".../H5ReportType" becomes ".../H5ReportType?",
     * and a configured value already ending in "?" is left as is.
     */
    fun ReportSubmit():String {
        var result = "https://report.chatvendor.example/#/H5ReportType"
        try {
            val value: Any? = getConfigValue("ReportSubmit", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        if (!result.endsWith("?")) {
            result = "$result?"
        }
        return result
    }

    fun ReportStart():String {
        var result = "https://report.chatvendor.example/#/H5ReportStart"
        try {
            val value: Any? = getConfigValue("ReportStart", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        if (!result.endsWith("?")) {
            result = "$result?"
        }
        return result
    }

    fun ReportPending():String {
        var result = "https://report.chatvendor.example/#/H5ReportForm"
        try {
            val value: Any? = getConfigValue("ReportPending", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        if (!result.endsWith("?")) {
            result = "$result?"
        }
        return result
    }

    fun ReportPeerList():String {
        var result = "https://report.chatvendor.example/#/H5ReportHome"
        try {
            val value: Any? = getConfigValue("ReportPeerList", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        if (!result.endsWith("?")) {
            result = "$result?"
        }
        return result
    }

    /**
     * Returns "" when unset; callers get no built-in key or nonce.
     */
    fun ReportGCMKey():String {
        var result = ""
        try {
            val value: Any? = getConfigValue("ReportGCMKey", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        return result
    }

    fun ReportGCMNonce():String {
        var result = ""
        try {
            val value: Any? = getConfigValue("ReportGCMNonce", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        return result
    }

    fun ReportSignSharekey():String {
        var result = ""
        try {
            val value: Any? = getConfigValue("ReportSignSharekey", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        return result
    }
    fun supportSurveillance():Boolean {
        return getBoolField("surveillance_enable", true)
    }

    fun reportOldStats():Boolean {
        var result = true
        val value: Any? = getConfigValue("reportoldstats", "")
        if (value != null) {
            result = value as Boolean
        }
        return result
    }

    fun unableRosterRemove():Boolean {
        return getBoolField("unablerosterremove", true)
    }

    fun upload_valid_check():Boolean {
        return getBoolField("upload_valid_check", true)
    }

    fun m5m():String {
        var result = "b.shortlink.example"
        val value: Any? = getConfigValue("", "")
        if (value != null) {
            result = value as String
        }
        return result
    }

    fun ossFile():String {
        var result = "https://config-bucket.example/configuration/nodes_config"
        val value: Any? = getConfigValue("nodes-config", "")
        if (value != null) {
            result = value as String
        }
        return result
    }

    fun nodes_cf_config():String {
        var result = "https://cf-bucket.example/configuration/nodes_config"
        try {
            val value: Any? = getConfigValue("nodes-cf-config", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        return result
    }

    fun server_config_path_aliyun_perfix():String {
        var result = "https://config-bucket.example/configuration/server_config"
        try {
            val value: Any? = getConfigValue("server_config_path_aliyun_perfix", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        return result
    }

    fun server_config_path_cf_perfix():String {
        var result = "https://cf-bucket.example/configuration/server_config"
        try {
            val value: Any? = getConfigValue("server_config_path_cf_perfix", "")
            if (value != null) {
                result = value as String
            }
        } catch (t: Throwable) {}
        return result
    }

    fun server_salt():String {
        return getStringField("server_salt")
    }

    fun server_saltid():String {
        return getStringField("server_saltid")
    }

    /**
     * Seconds converted to milliseconds: 1.5 gives 1500, the same as the default. There is no try,
     * so a non-Double throws.
     */
    fun oneKeyApiOutTime():Int {
        var result = 1500
        val value: Any? = getConfigValue("aliauthot", "")
        if (value != null) {
            result = ((value as Double) * 1000).toInt()
        }
        return result
    }

    fun canSLSLog(): Boolean {
        var result = true
        val value: Any? = getConfigValue("", "")
        if (value != null) {
            result = value as Boolean
        }
        return result
    }

    fun ignoreOffWork(): Boolean{
        var result = false
        try {
            val value: Any? = getConfigValue("ignoreoffwork", "")
            if (value != null) {
                result = value as Boolean
            }
        } catch (t: Throwable) {}
        return result
    }

    /**
     * "*" in the list enables recording for every code. Otherwise the code must match an entry
     * exactly; an absent or non-list value counts as an empty list, which gives false.
     */
    fun needRecord(code: String): Boolean {
        //默认为不开启
        var result = false
        try {
            val enterprises: List<*>
            val value = getConfigValue("needReport", "")
            enterprises = value as? List<*> ?: emptyList<Any>()
            if (!enterprises.isNullOrEmpty()) {
                if (enterprises.contains("*")) {
                    result = true
                } else if (enterprises.contains(code)) {
                    result = true
                }
            }

        } catch (t: Throwable) {
        }
        return result
    }

    /**
     * Same list rules as needRecord, read from "DownloadLimitEnable".
     */
    fun limitDownload(code: String): Boolean {
        var result = false
        try {
            val enterprises: List<*>
            val value = getConfigValue("DownloadLimitEnable", "")
            enterprises = value as? List<*> ?: emptyList<Any>()
            if (!enterprises.isNullOrEmpty()) {
                if (enterprises.contains("*")) {
                    result = true
                } else if (enterprises.contains(code)) {
                    result = true
                }
            }
        } catch (t: Throwable) {
        }
        return result
    }

    fun back_to_v1_download_glide(): Boolean{
        var result = false
        try {
            val value = getConfigValue("back_to_v1_download_glide", "")
            if (value != null) {
                result = value as Boolean
            }
        } catch (t: Throwable) {
        }
        return result
    }

    fun back_to_v1_download(): Boolean {
        var result = false
        try {
            val value = getConfigValue("back_to_v1_download", "")
            if (value != null) {
                result = value as Boolean
            }
        } catch (t: Throwable) {
        }
        return result
    }

    fun biometricEnable(): Boolean {
        var result = true
        try {
            val value = getConfigValue("biometricEnable", "")
            if (value != null) {
                result = value as Boolean
            }
        } catch (t: Throwable) {
        }
        return result
    }

    fun canLogForCrash(): Boolean {
        var result = true
        try {
            val value = getConfigValue("canLogForCrash", "")
            if (value != null) {
                result = value as Boolean
            }
        } catch (t: Throwable) {
        }
        return result
    }

    fun longTimeForCrash(): Float {
        var result = 0.5f
        try {
            val value = getConfigValue("longTimeForCrash", "")
            if (value != null) {
                result = (value as Double).toFloat()
            }
        } catch (t: Throwable) {
        }
        return result
    }

    fun CanLogBn(): Boolean {
        var result = true
        val value = getConfigValue("", "")
        if (value != null) {
            result = value as Boolean
        }
        return result
    }

    /**
     * Returns false (skip checking) when the list holds the lowercased serverId, the lowercased
     * last server search key, or "ALL". List entries are not lowercased, so an entry with capitals
     * other than "ALL" never matches.
     */
    fun checkCert(serverId:String):Boolean{
        try{
            var baned = getConfigValue("ignore_check_cert_list","")
            var arr:MutableList<String> = if(baned!=null) baned as MutableList<String> else mutableListOf()
            if (arr.isNotEmpty()) {
                if (arr.contains(serverId.lowercase()) || arr.contains(AKCDiscoverManager.getInstance().lastServerSearchKey.lowercase()) || arr.contains("ALL")) {
                    return false
                }
            }
        }catch (t:Throwable){
        }
        return true
    }

    /**
     * A nick is banned when it contains any banned word, ignoring case, so ["spam"] matches
     * "SpamKing". If "nick-bans-r" is non-empty and the current enterprise id is not in it,
     * ignoring case, the result is false regardless of the words.
     */
    fun isNickBan(nick: String): Boolean {
        var result = false
        val nicks: List<*>
        var baned = getConfigValue("nick-bans","")
        nicks = if(baned!=null) baned as List<*> else emptyList<Any>()
        var i = 0
        while (i < nicks.size) {
            if (nick.contains(nicks.get(i) as String, true)) {
                result = true
                break
            }
            i++
        }

        var some = getConfigValue("nick-bans-r","")
        val data :List<*> = if(some!=null) some as List<*> else emptyList<Any>()
        if (!data.isEmpty()) {
            val enterpriseId = AppConfigManager.getInstance().server.enterpriseId
            var enterpriseMatched = false
            for (str in data) {
                if ((str as String).equals(enterpriseId, true)) {
                    enterpriseMatched = true
                    break
                }
            }
            if (!enterpriseMatched) {
                return false
            }
        }
        return result
    }

    fun logAutoReportInterval(): Int {
        var can = 60
        try {
            val value = getConfigValue("log_autoreport_interval", "")
            if (value != null) {
                can = (value as Double).toInt()
            }
        } catch (t: Throwable) {}
        return can
    }

    fun logAutoReportCount(): Int {
        var can = 10
        try {
            val value = getConfigValue("log_autoreport_count", "")
            if (value != null) {
                can = (value as Double).toInt()
            }
        } catch (t: Throwable) {}
        return can
    }

    fun fileXmppRecoverEnable(): Boolean {
        var can = true
        try {
            val value = getConfigValue("enable_file_xmpp_recover", "")
            if (value != null) {
                can = value as Boolean
            }
        } catch (t: Throwable) {}
        return can
    }

    /**
     * A configured value is re-serialised with fastjson and parsed as a list of Strings; when
     * nothing is configured, or on any error, the built-in three-element list is returned.
     */
    fun support_proxy_cloudfs_type(): List<String>? {
        var can = arrayListOf("","","")
        try {
            val value = getConfigValue("support_proxy_cloudfs_type", "")
            if (value != null) {
                val canValue = JSON.toJSONString(value)
                if(canValue!=null && canValue.isNotEmpty()){
                    Log.e("AKCAppConfiguration","support_proxy_cloudfs_type s :$canValue")
                    return JSON.parseArray(canValue, String::class.java)
                }
            }

        } catch (t: Throwable) {
            Log.d("AKCAppConfiguration","support_proxy_cloudfs_type:"+t.message)
            t.printStackTrace()
        }
        return can
    }

    /**
     * The default is 15 × 60 × 1000 = 900,000; a configured value is used as is, with no unit
     * conversion and no try.
     */
    fun slsExpirationGap(): Long {
        val value = getConfigValue("sls_expiration_gap", "")
        return if (value != null) (value as Double).toLong() else 15 * 60 * 1000L
    }

    fun dataRepair(): Boolean {
        var can = true
        try {
            val value = getConfigValue("dataRepair", "")
            if (value != null) {
                can = (value as Boolean)
            }
        } catch (t: Throwable) {}
        return can
    }

    fun refreshMsgWhenReconnect(): Boolean {
        var can = false
        try {
            val value = getConfigValue("refreshMsgWhenReconnect", "")
            if (value != null) {
                can = (value as Boolean)
            }
        } catch (t: Throwable) {}
        return can
    }

    fun preLoadSessionMsgSize(): Int {
        var can = 30
        try {
            val value = getConfigValue("pre_load_session_size", "")
            if (value != null) {
                can = (value as Double).toInt()
            }
        } catch (t: Throwable) {}
        return can
    }

    fun lowRamSize(): Int {
        var can = 0
        try {
            val value = getConfigValue("low_ram_size", "")
            if (value != null) {
                can = (value as Double).toInt()
            }
        } catch (t: Throwable) {}
        return can
    }

    fun update_nodes_ossapi_enable(): Boolean {
        var can = true
        try {
            val value = getConfigValue("update_nodes_ossapi_enable", "")
            if (value != null) {
                can = (value as Boolean)
            }
        } catch (t: Throwable) {}
        return can
    }

    fun allsync_session_folder_300001024(): Boolean {
        var can = false
        try {
            val value = getConfigValue("allsync_session_folder_300001024", "")
            if (value != null) {
                can = (value as Boolean)
            }
        } catch (t: Throwable) {}
        return can
    }

    /**
     * The default is 150000; a configured Double is truncated to Long with no unit conversion.
     */
    fun all_sync_time_out(): Long {
        var can = 150000L
        try {
            val value = getConfigValue("all_sync_time_out", "")
            if (value != null) {
                can = (value as Double).toLong()
            }
        } catch (t: Throwable) {}
        return can
    }

    fun akeyidMax(): Int {
        var can = 20
        try {
            val value = getConfigValue("akeyidmax", "")
            if (value != null) {
                can = (value as Double).toInt()
            }
        } catch (t: Throwable) {}
        return can
    }

    fun akeyidMin(): Int {
        var can = 6
        try {
            val value = getConfigValue("akeyidmin", "")
            if (value != null) {
                can = (value as Double).toInt()
            }
        } catch (t: Throwable) {}
        return can
    }

    /**
     * The configured number is multiplied by 1000 × 60 × 24, so 5.0 gives 7,200,000, the same as
     * the default.
     */
    fun stopFrontTaskTime(): Long {
        var can = 7200000L
        try {
            val value = getConfigValue("stopfronttask", "")
            if (value != null) {
                can = (value as Double).toLong() * 1000 * 60 * 24
            }
        } catch (t: Throwable) {}
        return can
    }

    fun storage_circuit_breaker_timeout_seconds(): Int {
        var can = 600
        try {
            val value = getConfigValue("storage_circuit_breaker_timeout_seconds", "")
            if (value != null) {
                can = (value as Double).toInt()
            }
        } catch (t: Throwable) {}
        return can
    }

    /**
     * Minutes to milliseconds: 30 gives 1,800,000, while the default -1 gives -60,000.
     */
    fun toAutoRateTime(): Long {
        var can = -1
        try {
            val value = getConfigValue("auto_rate_minute", "")
            if (value != null) {
                can = (value as Double).toInt()
            }
        } catch (t: Throwable) {}
        return can * 60 * 1000L
    }

    /**
     * When nothing is configured, a built-in JSON with two host rules is parsed; a configured
     * value is re-serialised and parsed the same way. Any parse failure gives an empty list.
     */
    fun url_open_outside(): List<TargetedUrlInterceptor> {
        var can: List<TargetedUrlInterceptor> = arrayListOf()
        try {
            val value = getConfigValue("url_open_outside", "")
            var objStr = ""
            if (value == null) {
                objStr = "[{\n\t\t\"host\": \"report.chatvendor.example\",\n\t\t\"excludepath\": [],\n\t\t\"excludefragment\": [\"/H5\"]\n\t},\n\t{\n\t\t\"host\": \"report.partnervendor.example\",\n\t\t\"excludepath\": [],\n\t\t\"excludefragment\": [\"/H5\"]\n\t}\n]"
            } else {
                objStr = JSON.toJSONString(value)
            }

            Log.e("AKCAppConfiguration", "" + objStr)
            return JSON.parseArray(objStr, TargetedUrlInterceptor::class.java)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return can
    }

    fun canInAppUpgrade(): Boolean {
        val py = getConfigValue("in-app-upgrade", "")
        return if (py != null) py as Boolean else true
    }

    /**
     * An absent or empty list allows everyone. Otherwise only the current enterprise id listed,
     * ignoring case, gets true.
     */
    fun canGroupMuc(): Boolean {
        val enterprisePy = getConfigValue("groupmcu-setting", "")
        val enterprises = if (enterprisePy != null) enterprisePy as List<String> else emptyList<String>()
        if (enterprises.isNullOrEmpty()) {
            return true
        }
        val id = AppConfigManager.getInstance().server.enterpriseId
        var enterpriseCanUse = false
        for (enter in enterprises) {
            if (enter.equals(id, true)) {
                enterpriseCanUse = true
                break
            }
        }
        return enterpriseCanUse
    }

    /**
     * True for "*" or an exact serverId match. An absent or non-list value counts as empty and
     * gives false.
     */
    fun hideForPutAway(serverId: String): Boolean {
        try {
            val oauthServer = getConfigValue("hide_put_away", "")
            val servers = oauthServer as? List<String> ?: ArrayList<String>()
            if (servers.isNullOrEmpty()) {
                return false
            }
            if (servers.contains("*") || servers.contains(serverId)) {
                return true
            }
        } catch (t: Throwable) {
        }

        return false
    }

    fun hideScan(): Boolean {
        val scanPy = getConfigValue("in-review", "")
        return if (scanPy != null) scanPy as Boolean else false
    }

    /**
     * Same allow-list rule as canGroupMuc, read from "notification-setting".
     */
    fun canNotificationSetting(): Boolean {
        val oauthCfg = getConfigValue("notification-setting", "")
        var enterprises = if (oauthCfg != null) oauthCfg as List<String> else emptyList<String>()
        if (enterprises.isNullOrEmpty()) {
            return true
        }
        val id = AppConfigManager.getInstance().server.enterpriseId
        var enterpriseCanUse = false
        for (enter in enterprises) {
            if (enter.equals(id, true)) {
                enterpriseCanUse = true
                break
            }
        }
        return enterpriseCanUse

    }

    fun hotline(): String {
        val hot = getConfigValue("", "")
        return if (hot != null) hot as String else ""
    }

    /**
     * All three must hold, so an empty configured doh_servers list turns DoH off even when both
     * flags are true.
     */
    fun canUseConfiguredDoH(): Boolean {
        return CanDnsResolve() && doHUseable() && doHServers().isNotEmpty()
    }

    fun authfallbackinterval(): Int {
        val cofigInt = getConfigValue("authfallbackinterval", "")
        return if (cofigInt != null) (cofigInt as Double).toInt() else 30
    }

    fun oldauthfallbackenable(): Boolean {
        val old = getConfigValue("oldauthfallbackenable", "")
        return if (old != null) old as Boolean else true
    }

    fun openapisecret(): String {
        val openApi = getConfigValue("openapisecret_new", "")
        return if (openApi != null) openApi as String else ""
    }

    /**
     * The list works as an exclusion list. An empty list allows every server. With a non-empty
     * list, an empty serverId, a "*" entry or an exact match give false, and any other server
     * gives true.
     */
    fun canLoginByOneKey(serverId: String): Boolean {
        try {
            val oauthServer = getConfigValue("aliauth", "")
            val servers = oauthServer as? MutableList<String> ?: mutableListOf<String>()
            if (servers.isNullOrEmpty()) {
                return true
            } else {
                if (serverId.isEmpty()) {
                    return false
                } else {
                    if (servers.contains("*")) {
                        return false
                    } else {
                        if (servers.contains(serverId)) {
                            return false
                        } else {
                            return true
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {

        }

        return true
    }

    /**
     * There is no try, and element types are not checked; a non-list value throws to the caller.
     */
    fun proxyCenterUseable(): List<String> {
        val center = getConfigValue("ProxyCenterUseable","")
        return if (center != null) center as List<String> else emptyList()
    }

    fun akcjpg_enable(): Boolean {
        var can = true
        try {
            val value = getConfigValue("", "")
            if (value != null) {
                can = value as Boolean
            }
        } catch (t: Throwable) {
        }
        return can
    }

    fun changeToMainForBn(): Boolean {
        val value = getConfigValue("BoxtalkNewNodeEnable", "")
        Log.debug("AKCAppConfiguration", "changeToMainForBn $value")
        return if (value != null) value as Boolean else true
    }

    /**
     * The config value is re-serialised with fastjson and parsed into LanResourceData entries; any
     * exception gives an empty list. loadRemoteConfig treats a null and an empty result alike
     * through `?.isNotEmpty() == true`.
     */
    fun getLngPatch(): List<LanResourceData>? {
        return try {
            val str = JSON.toJSONString(getConfigValue("lng_patch", ""))
            Log.e("AKCAppConfiguration",""+str)
            JSON.parseArray(str, LanResourceData::class.java)
        } catch (t: Throwable) {
            Log.d("AKCAppConfiguration","NewLan lng_patch:"+t.message)
            t.printStackTrace()
            emptyList()
        }
    }

    fun getLngDiffPatch(): List<LanResourceDiffData>? {
        return try {
            val str = JSON.toJSONString(getConfigValue("lng_diff_patch", ""))
            Log.e("AKCAppConfiguration",""+str)
            JSON.parseArray(str, LanResourceDiffData::class.java)
        } catch (t: Throwable) {
            Log.d("AKCAppConfiguration","NewLan lng_patch:"+t.message)
            t.printStackTrace()
            emptyList()
        }
    }

    fun seaweedChunkSize(): Long {
        var can = 1024 * 1024 * 10L
        try {
            val value = getConfigValue("seaweedchunksize", "")
            if (value != null) {
                can = (value as Double).toLong()
            }
        } catch (t: Throwable) {
        }
        return can
    }

    fun fileProxyListUrl(): List<String> {
        val value = getConfigValue("file_proxy_list_url", "")
        return if (value != null) value as List<String> else emptyList()
    }

    fun fileProxySecret(): String{
        val value = getConfigValue("file_proxy_secret", "")
        return if (value != null) value as String else ""
    }

    /**
     * An invalid pattern throws PatternSyntaxException, which is swallowed, so the platform email
     * pattern stays in use.
     */
    fun registEmailRegEx(): Pattern {
        var can = Patterns.EMAIL_ADDRESS
        try {
            val value = getConfigValue("registEmailRegEx", "")
            if (value != null) {
                can = Pattern.compile(value as String)
            }
        } catch (t: Throwable) {
        }
        return can
    }

    /**
     * Removes the first inner list whose second item is "86"; for example ["China","86"] is
     * removed. Every inner list checked needs at least two items, and the outer list must be
     * mutable at runtime, or this throws.
     */
    fun remove86(list: List<List<String>>){
        val element = list.firstOrNull {
            it[1] == "86"
        }
        (list as MutableCollection<List<String>?>).remove(element)
    }

    /**
     * Works as an exclusion list: only an id that is listed gives false, and an absent or non-list
     * value allows all.
     */
    fun canAutoSurveillanceServer(id: String): Boolean {
        var canUse = true
        try {
            val value = getConfigValue("autosurveillance_server_excluded", "")
            val lists = value as? MutableList<String> ?: mutableListOf<String>()
            if (lists.isEmpty()) {
                canUse = true
            } else if (lists.contains(id)) {
                canUse = false
            }
        } catch (t: Throwable) {
        }
        return canUse
    }

    /**
     * Only positive values are accepted, through getIntConfig; 0 or negative keep 20000.
     */
    fun storageScanDelayMs(): Int {
        return getIntConfig("storage_scan_delay_ms", "", 20000)
    }

    /**
     * getStringConfig trims the value and this lowercases it, so " AUTO " gives "auto".
     */
    fun storageScanForce(): String {
        return getStringConfig("storage_scan_force", "", "auto").lowercase()
    }

    fun startupPreloadConscrypt(): Boolean {
        return getBooleanConfig("startup_preload_conscrypt", "", true)
    }

    fun captchaApiTimeoutSeconds(): Int {
        return getIntConfig("captcha_api_timeout_seconds", "", 15)
    }

    fun captchaHtmlLoadTimeoutSeconds(): Int {
        return getIntConfig("captcha_html_load_timeout_seconds", "", 15)
    }

    /**
     * Clamped to 3..15 seconds: 30 gives 15 and 2 gives 3, while 0 is rejected by getIntConfig
     * first, so the default 10 applies.
     */
    fun captchaSdkTimeoutSeconds(): Int {
        return getIntConfig("captcha_sdk_timeout", "", 10).coerceIn(3, 15)
    }

    fun captchaLocalLoad(): Boolean {
        return getBooleanConfig("captcha_local_load", "", true)
    }

    fun captchaDomain(): String {
        return getStringConfig("captcha_domain", "", "captcha.flavorb.example")
    }

    /**
     * The default list is returned exactly as written; only configured values are trimmed and
     * filtered for blanks.
     */
    fun captchaRecaptchaApiDomains(): List<String> {
        return getStringListConfig("captcha_recaptcha_apidomains", "", listOf("www.recaptcha.net", ""))
    }

    fun captchaTurnstileApiDomains(): List<String> {
        return getStringListConfig("captcha_turnstile_apidomains", "", listOf("challenges.cloudflare.com"))
    }

    fun captchaBaned(): List<String> {
        val raw = getConfigValue("captcha_baned", "") ?: return emptyList()
        return parseStringList(raw)
    }

    /**
     * An absent or empty list becomes ["*"], so captcha is enabled for every case unless the
     * config lists specific ones.
     */
    fun captchaEnabled(): List<String> {
        val result = parseStringList(getConfigValue("captcha_enabled", ""))
        return if (result.isEmpty()) listOf("*") else result
    }

    /**
     * The provider name is lowercased before lookup. A config is returned only when version is
     * non-blank and all three resources have both a url and a sha256; any missing part gives null.
     */
    fun captchaHtmlProviderConfig(provider: String): CaptchaHtmlProviderConfig? {
        val providers = getConfigValue("captcha_html_config", "") as? Map<*, *> ?: return null
        val providerConfig = providers[provider.lowercase()] as? Map<*, *> ?: return null
        val version = providerConfig["version"]?.toString()?.trim() ?: ""
        val page = parseCaptchaHtmlResource(providerConfig["page"])
        val bridge = parseCaptchaHtmlResource(providerConfig["AKCBridge"])
        val qwebChannel = parseCaptchaHtmlResource(providerConfig["qwebchannel"])
        return if (version.isNotBlank() && page != null && bridge != null && qwebChannel != null) {
            CaptchaHtmlProviderConfig(page, bridge, qwebChannel, version)
        } else {
            null
        }
    }

    /**
     * Both fields are trimmed and the sha256 is also lowercased; if either is blank, the resource
     * is rejected as null.
     */
    private fun parseCaptchaHtmlResource(value: Any?): CaptchaHtmlResource? {
        val resource = value as? Map<*, *> ?: return null
        val url = resource["url"]?.toString()?.trim() ?: ""
        val sha256 = (resource["sha256"]?.toString()?.trim() ?: "").lowercase()
        return if (url.isNotBlank() && sha256.isNotBlank()) CaptchaHtmlResource(url, sha256) else null
    }

    /**
     * 是否开启新的消息置顶逻辑
     * */
    fun newTopMessageProvider():Boolean {
        val value = getConfigValue("newTopMessageProvider", "")
        return if (value != null) value as Boolean else true
    }

    fun discovernode_cf_first():Boolean {
        var can = false
        try {
            val value = getConfigValue("discovernode_cf_first", "")
            if (value != null) {
                can = value as Boolean
            }
        } catch (t: Throwable) {
        }
        return can
    }

    /**
     * mTLSIsValid reads this twice, before showing the prompt and for its return value. The
     * default false means an expiring certificate never blocks the user.
     */
    fun interruptTLSInvalid():Boolean {
        val value = getConfigValue("interruptTLSInvalid", "")
        return if (value != null) value as Boolean else false
    }

    fun useNewAnti():Boolean {
        return getBoolField("AntiFraudEnable", true)
    }

    /**
     * Seconds; mTLSIsValid multiplies this by 1000, and 0 (unset) makes it use the certificate's
     * own end date instead.
     */
    fun mtlsExpireat():Long {
        var value = getConfigValue("mtls_expireat", "")
        return if (value!=null) (value as Double).toLong() else 0
    }

    fun mtlscert():String {
        var result = "https://config-bucket.example/configuration/android_mtlscert_zenchat"
        val value = getConfigValue("mtlscert", "")
        if (value != null) {
            result = value as String
        }
        return result
    }

    /**
     * Built only by captchaHtmlProviderConfig, and only when the page, bridge and qwebchannel
     * resources and a non-blank version are all present.
     */
    data class CaptchaHtmlProviderConfig(
        val page: CaptchaHtmlResource,
        val bridge: CaptchaHtmlResource,
        val qwebChannel: CaptchaHtmlResource,
        val version: String
    )

    /**
     * Holds a trimmed url and a trimmed, lowercased sha256, both guaranteed non-blank by
     * parseCaptchaHtmlResource.
     */
    data class CaptchaHtmlResource(val url: String, val sha256: String)
}
