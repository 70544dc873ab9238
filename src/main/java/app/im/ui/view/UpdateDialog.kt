/*
 * Shows the app-update prompt and lets the user download or install the new package from it,
 * working through the shared VersionChecker singleton. A caller runs one of the init overloads.
 * init reads the pending UpdateBean and may return early; otherwise it inflates and fills the
 * layout, then shows checkDialog once the check for an already-downloaded package completes. The
 * update button's label doubles as state: if it reads the "hint 2" text a click calls
 * ensureUpdate, and any other label starts a download. Download progress and completion callbacks
 * hop to the main thread before touching views, and a skip click stores the target version so
 * later init calls stay silent.
 */
package app.im.ui.view

import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.UpdateBean
import im.sdk.manager.AppConfigManager
import im.sdk.manager.VersionChecker
import ak.im.ui.activity.IBaseActivity
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils.getString
import im.utils.TimeUtils
import ak.view.AKeyDialog
import ak.view.AKeyPGDialog

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import app.callback.FileTransferListener
import event.VersionRefreshEvent
import app.event.ToastEvent
import app.ui.util.ViewUtils
import rx.RxObserver
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class UpdateDialog(val mIBaseActivity: IBaseActivity) {
    private val context = mIBaseActivity.context
    lateinit var rootView: View
    private var beforeDownloadLayout: LinearLayout? = null
    private var downloadingLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var cancelView: TextView? = null
    private var errorMsgView: TextView? = null
    /**
     * Bytes already on disk before a resumed download, reported through
     * handleAlreadyDownloadedLength; it is added to both sides of the progress ratio and is reset
     * to 0 in showBeforeDownloadUi.
     */
    private var alreadyDownloadedLength = 0L
    private var updateButton: Button? = null

    private val checkDialog by lazy { createCheckDialog() }
    private val pgDialog by lazy { createPgDialog() }

    private var downloadStartTime = -1L

    /**
     * Copied from init's isSkipVersion so that showErrorUi can decide later whether the cancel
     * view may reappear.
     */
    private var skipVersionAllowed = true

    /**
     * Completion callback passed to both ensureUpdate and startApkDownloadTask; whatever thread
     * calls it, the view work runs on the main thread through the single-item Observable.
     */
    private fun downloadCompleteOperation(msg: String, type: Int) {
        Log.d(TAG, "complete operation, msg:$msg, type: $type")
        Observable.just(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when(type){
                    // Type 3 returns the dialog to its ready state with the "hint 2" label; every
                    // other type, including unknown ones, goes to showErrorUi.
                    3 -> showBeforeDownloadUi()
                    else -> showErrorUi(msg, type)
                }
            }
    }

    /**
     * Shows the error state and relabels the button with "hint 4", so the next click no longer
     * equals "hint 2" and starts a fresh download; types other than 0 to 2 and 4 leave the message
     * text unchanged.
     */
    private fun showErrorUi(error: String, type: Int) {
        Log.d(TAG, "show Error UI, error: $error")
        beforeDownloadLayout?.visibility = View.VISIBLE
        downloadingLayout?.visibility = View.GONE
        errorMsgView?.visibility = View.VISIBLE
        updateButton?.text = getString(mIBaseActivity, StringResourceIds.version_update_btn_hint_4)
        updateButton?.let { ViewUtils.visible(it) }
        when(type){
            0 -> errorMsgView?.text = getString(mIBaseActivity, StringResourceIds.version_update_server_error)
            1 -> {
                errorMsgView?.text = getString(mIBaseActivity, StringResourceIds.version_update_client_error)
            }
            2 -> {
                errorMsgView?.text = getString(mIBaseActivity, StringResourceIds.apk_is_broken)
            }
            // Type 4 closes the dialog instead of showing a message.
            4 -> dismissAll()
        }
        val bean = VersionChecker.instance.updateBeanLiveData.value
        // upgrade 2: compulsory update, no way to cancel
        if(skipVersionAllowed && (bean == null || 2 != bean.upgrade)) cancelView?.visibility = View.VISIBLE
        else cancelView?.visibility = View.GONE
    }

    private fun showBeforeDownloadUi() {
        beforeDownloadLayout?.visibility = View.VISIBLE
        downloadingLayout?.visibility = View.GONE
        errorMsgView?.visibility = View.GONE
        updateButton?.text = getString(mIBaseActivity, StringResourceIds.version_update_btn_hint_2)
        progressBar?.progress = 0
        // Resetting the offset here keeps a later download from adding a stale length to its
        // progress.
        alreadyDownloadedLength = 0L
        val bean = VersionChecker.instance.updateBeanLiveData.value
        // upgrade 2: compulsory update, no way to cancel
        if(bean != null && 2 == bean.upgrade) cancelView?.visibility = View.GONE
        else cancelView?.visibility = View.VISIBLE
    }

    private fun createPgDialog(): AKeyPGDialog = AKeyPGDialog(context)

    private fun createCheckDialog(): AKeyDialog = AKeyDialog(context)

    private fun handleAlreadyDownloadedLength(length: Long){
        alreadyDownloadedLength = length
    }

    /**
     * The button label decides the action: "hint 2" (package already present) asks VersionChecker
     * to install, and any other label starts the APK download.
     */
    private fun handleDownloadButtonEvent() {
        updateButton?.let {
            val hint2 = getString(mIBaseActivity, StringResourceIds.version_update_btn_hint_2)
            if(it.text == hint2) VersionChecker.instance.ensureUpdate(mIBaseActivity, false, ::downloadCompleteOperation)
            else {
                // The flag is set before the task starts, so an init call made during the download
                // opens in the downloading layout.
                VersionChecker.instance.isDownloading = true
                //更新正在下载的Ui
                updateDownloadingUi(VersionChecker.instance.isDownloading)
                downloadStartTime = TimeUtils.getRightTime()
                VersionChecker.instance.startApkDownloadTask(mIBaseActivity, object: FileTransferListener{
                    override fun onRecvResult(success: Boolean, path: String?, id: String?) {}

                    override fun receiveFileName(fileId: String?) {}

                    override fun onRecvProgress(progress: Long, total: Long, progressId: String?): Boolean {
                        //更新下载的进度ui
                        onDownloadProgress(progress, total)
                        // Returning true after each progress report; the listener's other
                        // callbacks do nothing, since completion arrives through
                        // downloadCompleteOperation.
                        return true
                    }
                }, ::handleAlreadyDownloadedLength, ::downloadCompleteOperation)
            }

        }
    }

    private fun onDownloadProgress(progress: Long, total: Long) {
        Observable.just(0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateProgressBar(progress, total) }
    }

    private fun updateProgressBar(progress: Long, total: Long) {
        // Adding the earlier bytes to both terms gives whole-file progress; e.g. 40 already
        // stored, progress 10 of total 60 gives 50 * 100 / 100 = 50. Integer division truncates
        // toward zero.
        val progressInt = (progress+alreadyDownloadedLength) * 100 / (total+alreadyDownloadedLength)
        progressBar?.progress = progressInt.toInt()
    }

    private fun updateDownloadingUi(isDownload: Boolean) {
        Log.d(TAG, "isDownload: $isDownload")
        if(!isDownload) {
            beforeDownloadLayout?.visibility = View.VISIBLE
            downloadingLayout?.visibility = View.GONE
        }else {
            beforeDownloadLayout?.visibility = View.GONE
            downloadingLayout?.visibility = View.VISIBLE
        }
    }

    private fun onSkipVersionClick(bean: UpdateBean, view: View) {
        // The skip is recorded only for non-compulsory updates (upgrade 2 is compulsory), but the
        // dialog closes in every case.
        if(2 != bean.upgrade){
            // init compares this stored string with bean.targetVersion to decide whether to stay
            // silent.
            AppConfigManager.getInstance().apply { mmkv.putString(SKIP_APP_VERSION, bean.targetVersion) }
            EventBusHelper.sendEvent(VersionRefreshEvent())
        }
        checkDialog.dismiss()
    }

    fun dismissAll() {
        checkDialog.dismiss()
    }

    fun init(){
        init(true)
    }

    fun isShowing() = checkDialog.isShowing

    /**
     * The progress dialog is passed on to checkUpdate and is also dismissed in init's onComplete,
     * so it can close from either path.
     */
    fun startCheckVersion(showWaitingDialog: Boolean, serverId: String) {
        if(showWaitingDialog) {
            pgDialog.setCancelable(true)
            pgDialog.setHintText(getString(context, StringResourceIds.checking_new_app_ver))
            pgDialog.show()
        }
        VersionChecker.instance.checkUpdate(showWaitingDialog, pgDialog, serverId)
    }

    fun startCheckVersion(showWaitingDialog: Boolean) {
        startCheckVersion(showWaitingDialog, "")
    }

    fun init(isSkipVersion: Boolean) {
        init(isSkipVersion, false)
    }
    /**
     * 判断是否需要升级，如果需要升级，则显示升级对话框，通过dismissAll方法关闭对话框
     * @param isSkipVersion 需要显示“以后再说”的方法为true
     * */
    @SuppressLint("SetTextI18n")
    fun init(isSkipVersion: Boolean, onlyShowDial: Boolean) {
        // A null bean or upgrade 0 means nothing to offer: only a toast is posted and no views are
        // inflated.
        val bean = VersionChecker.instance.updateBeanLiveData.value
        if (bean == null || bean.upgrade == 0) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(getString(mIBaseActivity, StringResourceIds.is_latest_version)))
            return
        }
        val skipAppVersion = AppConfigManager.getInstance().mmkv.getString(SKIP_APP_VERSION, "")!!
        // onlyShowDial true forces the dialog to show even for a version the user chose to skip;
        // an empty stored value never matches.
        if(skipAppVersion.isNotEmpty() && skipAppVersion == bean.targetVersion && isSkipVersion && !onlyShowDial) {
            Log.d(TAG, "skip the version:$skipAppVersion")
            return
        }
        rootView = LayoutInflater.from(context).inflate(ResourceIds2.dialog_check_update, null)
        beforeDownloadLayout = rootView.findViewById(ResourceIds.ll_before_download)
        downloadingLayout = rootView.findViewById(ResourceIds.ll_downloading)
        progressBar = rootView.findViewById(ResourceIds.pb_update)
        errorMsgView = rootView.findViewById(ResourceIds.tv_error_msg)
        (rootView.findViewById(ResourceIds.tv_update_title)as TextView).text = bean.releaseTitle
        (rootView.findViewById(ResourceIds.tv_update_description) as TextView).text = bean.releaseNotes

        (rootView.findViewById(ResourceIds.tv_update_version) as TextView).text =
            String.format(getString(mIBaseActivity, StringResourceIds.version_update_version_hint), VersionChecker.instance.getBigVersion(bean.targetVersion))
        (rootView.findViewById(ResourceIds.tv_update_pkg_size_txt) as TextView).text =
            String.format(getString(mIBaseActivity, StringResourceIds.version_update_package_size_hint), bean.packageSize)
        (rootView.findViewById(ResourceIds.tv_update_time) as TextView).text =
            String.format(getString(mIBaseActivity, StringResourceIds.version_update_time_hint),
                          TimeUtils.getFormatedTime("${bean.updateTime}000".toLong(), "yyyy-MM-dd HH:mm"))
        cancelView = rootView.findViewById(ResourceIds.tv_update_cancel)
        cancelView?.setOnClickListener { v -> onSkipVersionClick(bean, v) }
        skipVersionAllowed = isSkipVersion
        // Order matters: the compulsory check on the next line runs after this and hides cancel
        // even when isSkipVersion is true.
        if(isSkipVersion) ViewUtils.visible(cancelView)
        else ViewUtils.gone(cancelView)
        if(2 == bean.upgrade) cancelView?.visibility = View.GONE
        errorMsgView?.visibility = View.GONE
        updateButton = rootView.findViewById(ResourceIds.btn_update)
        ViewUtils.visible(updateButton)
        // throttleFirst ignores further taps for one second after a handled tap, so a double tap
        // cannot start two downloads or two install requests.
        RxView.clicks(rootView.findViewById<View>(ResourceIds.btn_update))
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe(object : RxObserver<Any>() {override fun onNext(t: Any) {handleDownloadButtonEvent() } })
        beforeDownloadLayout?.visibility = View.VISIBLE
        downloadingLayout?.visibility = View.GONE
        VersionChecker.instance.isTargetVersionDownloaded(bean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<Boolean>() {
                // The label set here is what handleDownloadButtonEvent later compares against.
                override fun onNext(downloaded: Boolean) {
                    if(downloaded) updateButton?.text = getString(mIBaseActivity, StringResourceIds.version_update_btn_hint_2)
                    else updateButton?.text = getString(mIBaseActivity, StringResourceIds.version_update_btn_hint_1)
                }

                override fun onComplete() {
                    super.onComplete()
                    pgDialog?.dismiss()
                    // The dialog is shown only after the downloaded check completes, so the button
                    // already carries its final label when it appears.
                    checkDialog.setView(rootView).setCanceledOnTouchOutside(false).show()
                }
            }
        )
        //更新正在下载的Ui
        updateDownloadingUi(VersionChecker.instance.isDownloading)
    }

    companion object {
        private const val TAG = "UpdateDialog"
        private const val SKIP_APP_VERSION = "skip_version"
    }
}
