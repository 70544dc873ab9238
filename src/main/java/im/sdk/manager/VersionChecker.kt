/*
 * Asks a server whether an in-app upgrade is available, downloads the APK with resume support
 * across several candidate URLs, verifies it and hands it to the system installer. checkUpdate
 * posts the server's UpdateBean into a LiveData and refills downloadUrls with the entries matching
 * a URL pattern. startApkDownloadTask reads that LiveData and either reuses a local file whose MD5
 * matches or calls downloadApk, which drops failing URLs and, once the file is whole, calls
 * ensureUpdate. ensureUpdate checks MD5, size and package name on an io thread before
 * ApkInstallObserver starts the install. Results reach the caller through completeOperation as a
 * message plus a code: 0 failure, 1 no network, 2 broken file, 3 done, 4 package mismatch.
 */
package im.sdk.manager

import im.sdk.manager.AppConfigManager
import app.im.AppContextHolder
import app.im.StringResourceIds
import ak.im.module.AKStrException
import ak.im.module.UpdateBean
import ak.im.module.UpdateResult
import ak.im.ui.activity.IBaseActivity
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.ScreenUtils
import im.utils.StringUtils
import ak.retrofit.FileDownloader
import ak.retrofit.RetryWithDelay
import ak.view.AKeyPGDialog
import android.content.Intent
import android.os.Build
import android.os.LocaleList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.callback.FileTransferListener
import app.config.AppConfig
import app.config.NetworkUtils
import app.event.ToastEvent
import api.ApiClientFactory
import codec.Md5Util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import rx.RxObserver
import retrofit2.Response
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Private constructor: the only instance is the one built by SingletonHolder.
 */
class VersionChecker private constructor() {
    companion object {
        private const val TAG = "UpdateManager"
        /**
         * Delegates to SingletonHolder, so the instance is created on first use of instance or
         * getInstance().
         */
        private val instanceLazy: Lazy<VersionChecker> = lazy { obtainInstance() }
        @get:JvmName("instanceProperty")
        val instance: VersionChecker by instanceLazy

        /** The same instance, for callers that write VersionChecker.getInstance(). */
        @JvmStatic
        fun getInstance(): VersionChecker = instance

        /**
         * Touching SingletonHolder triggers its one-time initialization.
         */
        private fun obtainInstance() = SingletonHolder.INSTANCE
    }

    /**
     * Object initialization runs once, on first access to INSTANCE.
     */
    private object SingletonHolder {
        val INSTANCE = VersionChecker()
    }

    @Volatile
    var isDownloading: Boolean = false

    /**
     * Reset to false on every successful update check.
     */
    @Volatile
    var hasShownAuto = false

    //重试初始为0
    private var retryCount = 0

    /** 只剩一个url时，是否已经手动重试过一次下载*/
    private var firstFailureHandled = false

    /** 更新信息Livedata*/
    private val updateBeanLiveDataLazy = lazy { createUpdateBeanLiveData() }

    /** 获取更新策略信息livedata*/
    val updateBeanLiveData: LiveData<UpdateBean> get() = getUpdateBeanMutableLiveData()

    /**
     * The lazy delegate calls this only on the first read of updateBeanLiveData.
     */
    private fun createUpdateBeanLiveData(): MutableLiveData<UpdateBean> = MutableLiveData()
    /**
     * Writable view used internally; callers only get the read-only LiveData.
     */
    private fun getUpdateBeanMutableLiveData() = updateBeanLiveDataLazy.value

    /** 下载链接地址（有可能有多个）*/
    private var downloadUrls = mutableListOf<String>()

    /**
     * Called from ApkInstallObserver.onNext just before the install starts; passes whatever bean
     * is current, possibly null.
     */
    internal fun cacheUpdateBean() {
        AppConfigManager.getInstance().cacheUpdateStrategy(updateBeanLiveData.value)
    }

    /**
     * 下载apk文件
     */
    private fun downloadApk(
        file: File, activity: IBaseActivity, listener: FileTransferListener, alreadyDownloadedLength: (Long) -> Unit, completeOperation: (String, Int) -> Unit
    ) {
        // Recursion ends here once every URL has been removed by the branches below; the caller
        // gets code 0 with an empty message.
        if (downloadUrls.isEmpty()) {
            completeOperation.invoke("", 0)
            isDownloading = false
            return
        }
        //断点续传，从file的长度开始
        alreadyDownloadedLength.invoke(file.length())
        // The list is non-empty here, so random() cannot throw; with 3 URLs the index is 0, 1 or 2
        // and is reused below to drop this URL if it fails.
        val randomIndex = downloadUrls.indices.random()
        //修复下载url后面包含"/"的问题
        var currentDownloadUrl: String = downloadUrls.get(randomIndex)
        Log.i(TAG, "randomIndex: $randomIndex, download url:$currentDownloadUrl, all urls: $downloadUrls")
        // Blank entries are removed one per call, so repeated recursion always shrinks the list
        // and ends at the empty check.
        if (currentDownloadUrl.isEmpty()) {
            Log.w(TAG, "current url is empty, re choose.")
            downloadUrls.removeAt(randomIndex)

            downloadApk(file, activity, listener, alreadyDownloadedLength, completeOperation)
            return
        }

        if ("/" == currentDownloadUrl.last().toString()) {
            currentDownloadUrl = currentDownloadUrl.substring(0, currentDownloadUrl.length - 1)
        }

        // A new FileDownloader per attempt, so each retry carries its own listener hookup and
        // interceptor.
        val fileDownloader = FileDownloader(currentDownloadUrl, listener)

        Log.d("dev", "断点续传：bytes=${file.length()}-")
        // Range request from the current file length, e.g. a 1048576-byte partial file sends
        // "bytes=1048576-"; failures pass through RetryWithDelay(3, 10_000) before reaching
        // onError.
        val abc = fileDownloader.startDownloadFile("bytes=${file.length()}-").retryWhen(RetryWithDelay(3, 10_000)).observeOn(Schedulers.io())
        // The body is written on the io scheduler, before the switch to the main thread. It is
        // appended when the file already exists and the server sent only the rest (206); a full
        // body (200) replaces the file.
        abc.doOnNext { res ->
            res.body()?.let { FileUtil.write(file, it.byteStream(), file.exists() && res.code() == 206) }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : RxObserver<Response<ResponseBody>>() {
            // Only clears the flag; verification and install are started from onNext.
            override fun onComplete() {
                Log.i(TAG, "download apk over")
                isDownloading = false
            }

            // With physical network up, the failed URL is dropped and another tried while more
            // than one remains; the last URL reports code 0, and no network reports code 1.
            override fun onError(t: Throwable) {
                isDownloading = false
                fileDownloader.removeCurrentProcessInterceptor()
                t.printStackTrace()
                Log.w(TAG, t.toString())
                //只有物理网络连上的情况下才能重新选择一个地址来下载
                if (NetworkUtils.isNetWorkAvailableInPhysical()) {
                    if (downloadUrls.size > 1) {
                        Log.d(TAG, "url error, so we choose an other url to download, error url:${downloadUrls.get(randomIndex)}")
                        downloadUrls.removeAt(randomIndex)
                        Log.i(TAG, "lefted url:${downloadUrls.toString()}")

                        //重新走一遍流程。
                        downloadApk(file, activity, listener, alreadyDownloadedLength, completeOperation)
                    } else {
                        completeOperation.invoke(t.message.toString(), 0)
                    }
                } else {
                    completeOperation.invoke(t.message.toString(), 1)
                }
            }

            // A response does not mean the whole APK arrived; the file length is compared with the
            // total size from Content-Range to decide between retrying and verifying.
            override fun onNext(res: Response<ResponseBody>) {
                Log.d(TAG, "code:" + res.code() + ", msg:" + res.message())
                isDownloading = false
                fileDownloader.removeCurrentProcessInterceptor()
                Log.w(TAG, "download apk on next")
                if (res.isSuccessful) {
                    var headerContent = -1L
                    // Takes the part after the last "/", e.g. "bytes 0-499/1000" gives 1000; a
                    // missing header or a non-numeric total leaves -1, so any length counts as
                    // complete.
                    if (res.headers().get("Content-Range")?.contains("/") == true) {
                        val size = res.headers().get("Content-Range")?.split("/")?.size ?: 0
                        headerContent = res.headers().get("Content-Range")?.split("/")?.get(size - 1)?.toLongOrNull()
                            ?: -1L
                    }
                    // Measures the file at the path built from the current bean, not the file
                    // parameter; 0 when no bean is set.
                    val tempFileLength = updateBeanLiveData.value?.run { File(getLocalApkFilePath("${productType}_$targetVersion")).length() }
                        ?: 0L
                    //如果下载了一半没下载完，停半秒在继续下载
                    if (tempFileLength < headerContent) {
                        // Waits 500 ms on RxJava's default timer scheduler before deciding how to
                        // continue.
                        Observable.timer(500, TimeUnit.MILLISECONDS).subscribe {
                            // Without physical network the caller gets code 1 with the network
                            // error text, and no retry is made.
                            if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
                                val str = StringUtils.getStrByResId(StringResourceIds.net_err_op_failed)
                                completeOperation.invoke(str, 1)
                                return@subscribe
                            }

                            // Falls back to the file passed in when the bean has been cleared
                            // meanwhile.
                            val targetFile = updateBeanLiveData.value?.run {
                                File(getLocalApkFilePath("${productType}_$targetVersion"))
                            } ?: file

                            // More than one URL left: the current one is dropped and the download
                            // resumes from another.
                            if (downloadUrls.size > 1) {
                                Log.d(TAG, "url error, so we choose an other url to download, error url:${downloadUrls.get(randomIndex)}")
                                downloadUrls.removeAt(randomIndex)
                                Log.i(TAG, "lefted url:${downloadUrls.toString()}")

                                //重新走一遍流程。
                                downloadApk(targetFile, activity, listener, alreadyDownloadedLength, completeOperation)
                            } else {
                                //只剩一个url时，首次重新下载，再次失败则显示下载异常。
                                if (firstFailureHandled) {
                                    // Last URL, second incomplete result in this task: the flag is
                                    // reset and the caller gets code 0.
                                    Log.w(TAG, "only one url, invoke onNext not first time, just show error UI")
                                    firstFailureHandled = false
                                    completeOperation.invoke("", 0)
                                } else {
                                    // Last URL, first incomplete result: the same URL is tried
                                    // once more, resuming from the current length.
                                    Log.w(TAG, "only one url, invoke onNext first time, but file not download over, retry manual")
                                    firstFailureHandled = true
                                    downloadApk(targetFile, activity, listener, alreadyDownloadedLength, completeOperation)
                                }
                            }
                        }
                    } else {
                        // Complete file: verification and install follow, and notifyComplete true
                        // makes ApkInstallObserver report code 3.
                        ensureUpdate(activity, true, completeOperation)
                    }
                } else {
                    // Non-2xx status: drop this URL and try another, or, if it was the last one,
                    // report e.g. "code: 404" with code 0.
                    if (downloadUrls.size > 1) {
                        Log.d(TAG, "url error, so we choose an other url to download, error url:${downloadUrls.get(randomIndex)}")
                        downloadUrls.removeAt(randomIndex)
                        Log.i(TAG, "lefted url:${downloadUrls.toString()}")

                        val targetFile = updateBeanLiveData.value?.run {
                            File(getLocalApkFilePath("${productType}_$targetVersion"))
                        } ?: file

                        //重新走一遍流程。
                        downloadApk(targetFile, activity, listener, alreadyDownloadedLength, completeOperation)
                    } else {
                        completeOperation.invoke("code: ${res.code()}", 0)
                    }
                }
            }
        })
    }

    @JvmOverloads
    fun checkUpdate(isManual: Boolean, dialog: AKeyPGDialog?, tempServerId: String = "") {
        // Returns without any callback or dialog dismissal when in-app upgrade is disabled.
        if (!AppConfig.canInAppUpgrade()) {
            return
        }
        // From API 24 the first entry of the user's locale list is used; older systems use the
        // default Locale.
        val locale = if (Build.VERSION.SDK_INT >= 24) {
            LocaleList.getDefault().get(0)
        } else {
            Locale.getDefault()
        }
        // Built as language_country, e.g. "zh_CN" or "en_US".
        val language = "${locale.language}_${locale.country}"
        val currentInfo = AppConfigManager.getInstance().getmEnterpriseCfg().currentEnterpriseInfo
        // Empty when no enterprise is configured; a success with an empty serverId marks the bean
        // as global-role.
        val serverId = currentInfo?.enterpriseID ?: ""
        // The system manufacturer property wins when non-empty, otherwise Build.BRAND; it is sent
        // uppercased.
        val manufacture = AppConfigManager.getInstance().getPropValue("ro.product.manufacturer")?.takeIf { it.isNotEmpty() }
            ?: Build.BRAND ?: ""
        Log.d(TAG, "current serverId: $serverId")
        //获取当前群体角色和限制角色的公共接口
        ApiClientFactory(AppConfigManager.getCountServerURL(), false, false).getAKAPI(10).getUpdateRole(
            hashMapOf<String, Any>(
                //应用当前版本
                "current_version" to AppConfigManager.getInstance().getVersion(),
                //产品类型
                "product_type" to "zenchat",
                //android,ios
                "device_system" to "android",
                //手机系统版本（8.0.0）
                "device_version" to Build.VERSION.RELEASE,
                //设备语言（simple chinese：zh_CN,English:en_US,japanese：ja_JP）
                "device_language" to language,
                //服务器ID
                "server_id" to if (tempServerId.isEmpty()) serverId else tempServerId,
                //设备上报的唯一标志
                "serial_number" to AppConfigManager.getInstance().getmLoginCfg().uuid,
                //应用包名
                "package_name" to "com.zc.rxl".lowercase(Locale.ROOT),
                //制造商
                "manufacturer" to manufacture.uppercase(Locale.ROOT)
            )
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<UpdateResult>() {
                // returnCode 0 is success; any other value goes to the failure branch, which
                // retries only automatic checks on 5xx codes.
                override fun onNext(updateResult: UpdateResult) {
                    if (updateResult.returnCode == 0) {
                        // Resets the automatic retry budget used by the 5xx branch below.
                        retryCount = 0
                        hasShownAuto = false
                        //成功
                        updateResult.updateBean?.lastVersion = AppConfigManager.getInstance().version
                        updateResult.updateBean?.isGlobalRole = serverId.isEmpty()
                        // Posting even a null bean clears the policy, which makes
                        // startApkDownloadTask and ensureUpdate do nothing.
                        getUpdateBeanMutableLiveData().value = updateResult.updateBean
                        updateResult.updateBean?.let{
                            // The URL list is replaced only when a bean is present; entries not
                            // matching URL_PATTERN are never downloaded.
                            downloadUrls.clear()
                            downloadUrls.addAll(it.packageUrl.filter { ScreenUtils.URL_PATTERN.matcher(it).find() })
                        }

                        Log.i(TAG, "check update succeed, info:${updateResult.updateBean}")
                        // Only manual checks get the already-latest toast, when there is no bean
                        // or upgrade is 0.
                        if ((updateResult.updateBean == null || updateResult.updateBean.upgrade == 0) && isManual) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.is_latest_version)))
                        }
                    } else {
                        //失败处理
                        Log.w(TAG, "check update error,times:${retryCount + 1} is manual check:$isManual" + ", message:${updateResult.description}")
                        // A manual failure re-posts a cached global-role bean so observers fire
                        // again; otherwise a role-error toast is shown.
                        if (isManual) {
                            if (updateBeanLiveData.value?.isGlobalRole == true) {
                                getUpdateBeanMutableLiveData().value = updateBeanLiveData.value
                            } else {
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.version_update_get_role_error)))
                            }
                        } else {
                            // Automatic checks retry only on 500..599 and at most twice:
                            // retryCount goes 0, 1, 2 and the third failure stops; the retry sends
                            // no tempServerId, so the enterprise ID is used.
                            if (updateResult.returnCode in 500..599) {
                                //失败,返回500-599时重试
                                if (retryCount < 2) {
                                    retryCount++
                                    checkUpdate(isManual, dialog)
                                }
                            }
                        }
                    }
                }

                // Dismisses the manual-check dialog after a normal completion.
                override fun onComplete() {
                    super.onComplete()
                    dialog?.dismiss()
                }

                // Transport errors never retry; they only raise retryCount, and automatic checks
                // stop here silently.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    retryCount += 1
                    Log.w(TAG, "check update error, is manual check:$isManual" + ", message:${t.message}")
                    if (!isManual) {
                        return
                    }
                    if (updateBeanLiveData.value?.isGlobalRole == true) {
                        getUpdateBeanMutableLiveData().value = updateBeanLiveData.value
                    } else {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.version_update_get_role_error)))
                    }
                    // Dismissed here because onComplete does not run after onError.
                    dialog?.dismiss()
                }
            })
    }

    /**
     * With a null value, startApkDownloadTask and ensureUpdate return without doing anything.
     */
    fun clearUpdateBean() {
        getUpdateBeanMutableLiveData().value = null
    }

    /**
     * Returns -1 when version1 is lower, 1 when higher, else 0; e.g. "1.10.0" vs "1.9.5" gives 1
     * because 10 > 9.
     */
    fun compareVersion(version1: String, version2: String): Int {
        var index: Int
        // Either side without a dot compares as equal (0).
        if (version1.contains(".") && version2.contains(".")) {
            val oldVerArray = version1.split(".").toTypedArray()
            val newVerArray = version2.split(".").toTypedArray()
            // Only the shared prefix is compared, so "1.2" and "1.2.1" give 0.
            if (oldVerArray.size < newVerArray.size) index = oldVerArray.size else index = newVerArray.size
            for (i in 0 until index) {
                try {
                    if (Integer.parseInt(oldVerArray[i]) < Integer.parseInt(newVerArray[i])) {
                        return -1
                    } else if (Integer.parseInt(oldVerArray[i]) > Integer.parseInt(newVerArray[i])) {
                        return 1
                    }
                } catch (e: NumberFormatException) {
                    // Any non-numeric segment in the compared range makes the result 0.
                    e.printStackTrace()
                    Log.w(TAG, "compareVersion failed, version1: $version1, version2: $version2")
                    return 0
                }
            }
        }
        return 0
    }

    /**
     * 确认一下是否更新
     */
    fun ensureUpdate(mIBaseActivity: IBaseActivity, notifyComplete: Boolean = false, completeOperation: (String, Int) -> Unit) {
        // Does nothing, and never calls completeOperation, when no update bean is set.
        updateBeanLiveData.value?.let { updateInfo ->
            Observable.just(updateInfo).map { updateBean ->
                val localFilePath = getLocalApkFilePath("${updateBean.productType}_${updateBean.targetVersion}")
                val localFile = File(localFilePath)
                val calculateMD5 = Md5Util.calculateMD5(localFile)
                Log.d(TAG, "real md5: $calculateMD5, server md5: ${updateBean.md5}")
                // A hash mismatch or a file of 1024 bytes or less deletes the file and fails with
                // code 2.
                if (updateBean.md5 != calculateMD5 || localFile.length() <= 1024) {
                    //校验失败，删除文件
                    FileUtil.deleteFile(localFilePath)
                    throw AKStrException(ResourceUtils.getString(mIBaseActivity, StringResourceIds.apk_is_broken), 2)
                }

                //防止包名劫持
                val apkFilePackageName = AkeyChatUtils.getPackageNameFromApk(localFile.path)
                // The package name is read from the APK file itself and compared
                // case-insensitively with "com.zc.rxl"; a mismatch deletes the file and fails with
                // code 4.
                Log.i(TAG, "packageNameFromApk is $apkFilePackageName ，self is com.zc.rxl")
                if (!"com.zc.rxl".equals(apkFilePackageName, true)) {
                    FileUtil.deleteFile(localFilePath)
                    throw AKStrException(ResourceUtils.getString(mIBaseActivity, StringResourceIds.package_not_same), 4)
                }
                updateBean
            }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(ApkInstallObserver(completeOperation, mIBaseActivity, notifyComplete, this))
        }
    }

    /**
     * Receives the verified bean on an io thread; errors become completeOperation codes and
     * success launches the installer.
     */
    class ApkInstallObserver(
        private val completeOperation: (String, Int) -> Unit, private val activity: IBaseActivity, private val notifyComplete: Boolean,
        private val versionChecker: VersionChecker
    ) : RxObserver<UpdateBean>() {
        /**
         * Only AKStrException errors reach completeOperation; other errors are just logged.
         */
        override fun onError(throwable: Throwable) {
            throwable.printStackTrace()
            if (throwable is AKStrException) {
                // Negative error codes are reported as 2 (broken file).
                completeOperation.invoke("", if (throwable.errorCode < 0) 2 else throwable.errorCode)
                if (throwable.errorCode == 4) { //包名校验失败
                    // The alert is posted to the main thread because this observer runs on io.
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        activity.showAlertDialog(throwable.des, ResourceUtils.getString(activity, StringResourceIds.know), { activity.dismissAlertDialog() }, true)
                    }
                }
            }
            Log.w(TAG, "ensure upgrade on error")
        }

        /**
         * Reports code 3 first when asked, then caches the policy, then opens the APK.
         */
        override fun onNext(updateBean: UpdateBean) {
            if (notifyComplete) {  //通知下载完毕
                completeOperation.invoke("", 3)
            }

            //把策略存到本地
            versionChecker.cacheUpdateBean()

            val ctx = AppContextHolder.get()
            // The APK is exposed through a FileProvider content URI built from the bean's file
            // path.
            val uri = AkeyChatUtils.getUriByFileProvider(ctx, File(versionChecker.getLocalApkFilePath("${updateBean.productType}_${updateBean.targetVersion}")))

            val intent = Intent().apply {
                // Android requires NEW_TASK when starting an activity from a context that is not
                // an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Lets the installer read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                action = Intent.ACTION_VIEW
            }
            val FILE_PROVIDER_TYPE = "application/vnd.android.package-archive"
            Log.i(TAG, "openFile Type:$FILE_PROVIDER_TYPE")
            intent.setDataAndType(uri, FILE_PROVIDER_TYPE)

            ctx.startActivity(intent)
        }
    }

    /** 取版本号的前三段*/
    fun getBigVersion(version: String): String {
        var current = version
        if (version.contains(".")) {
            val versionCodes = version.split(".")
            val max = 3.coerceAtMost(versionCodes.size)
            val versionBuilder = StringBuilder()
            for (i in 0 until max) {
                versionBuilder.append(versionCodes[i])
                if (i < max - 1) {
                    versionBuilder.append(".")
                }
            }
            current = versionBuilder.toString()
        }
        return current
    }

    /**
     * 获取当前新版本保存在本地的地址
     */
    fun getLocalApkFilePath(versionCode: String) = "${FileUtil.getGlobalCachePath()}$versionCode.apk"

    /**
     * Emits true only when the local file's MD5 equals the server's; anything thrown while hashing
     * goes to the subscriber's onError.
     */
    fun isTargetVersionDownloaded(updateBean: UpdateBean): Observable<Boolean> = Observable.create<Boolean> {
        val calculateMD5 = Md5Util.calculateMD5(File(getLocalApkFilePath("${updateBean.productType}_${updateBean.targetVersion}")))
        Log.d(TAG, "real md5: $calculateMD5, server md5: ${updateBean.md5}")
        it.onNext(updateBean.md5 == calculateMD5)
        it.onComplete()
    }

    /** 开始下载*/
    fun startApkDownloadTask(mIBaseActivity: IBaseActivity, listener: FileTransferListener, alreadyDownloadedLength: (Long) -> Unit, completeOperation: (String, Int) -> Unit) {
        // No policy means nothing to download; completeOperation is not called.
        if (updateBeanLiveData.value == null) {
            isDownloading = false
            return
        }
        // Gives the single-URL manual retry in downloadApk a fresh start for each task.
        firstFailureHandled = false
        val localFilePath = updateBeanLiveData.value!!.run { getLocalApkFilePath("${productType}_$targetVersion") }
        // If FileUtil.checkPathValid accepts the path, the existing file is checked first;
        // otherwise the download starts straight away.
        if (FileUtil.checkPathValid(localFilePath)) {
            isTargetVersionDownloaded(updateBeanLiveData.value!!).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(object : RxObserver<Boolean>() {
                // The file is deleted first, so the download restarts from byte 0.
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    //删除文件
                    File(localFilePath).delete()
                    downloadApk(File(localFilePath), mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
                }

                override fun onNext(targetVersionFileExist: Boolean) {
                    // A matching file skips downloading and goes straight to verification and
                    // install, reporting code 3.
                    if (targetVersionFileExist) {
                        //已经下载过，直接走校验逻辑
                        Log.i(TAG, "file is correct, do not need download upgrade it directly")
                        isDownloading = false
                        ensureUpdate(mIBaseActivity, true, completeOperation)
                    } else {
                        // A mismatching file is kept, so downloadApk resumes from its current
                        // length.
                        downloadApk(File(localFilePath), mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
                    }
                }
            })
        } else {
            Log.i(TAG, "file doesn't exist,so start download it")
            downloadApk(File(localFilePath), mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
        }

    }
}
