/*
 * Shows a feedback screen where submitting text uploads the app's log file, unless the text
 * matches one of several debug commands that change test settings instead. onCreate throttles the
 * submit button's clicks and passes the text through a chain of prefix and exact-match checks, and
 * setTestNode handles the node, config and certificate commands. The log upload runs on a
 * background thread. Failures go to the SubmitFailedEvent handler, and the UrlHolder handler
 * closes the progress dialog and, when the url is empty, reports success and finishes. Test node
 * setup downloads a file and hands it to TestNodeObserver, which parses and stores the nodes off
 * the main thread before showing the outcome.
 */
package app.im

import app.db.KVDBHelper
import ak.im.module.AKCDiscoverGlobal
import ak.im.module.AKCDiscoverNode
import ak.im.module.AKTextLengthInputFilter
import ak.im.module.AkeyChatX509PrivateCA
import im.sdk.manager.AppConfigManager
import ak.im.ui.activity.NewChooseEnterpriseActivity
import ak.im.ui.activity.SwipeBackActivity
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import ak.retrofit.FileDownloader
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.Window
import app.binding.FeedBackBinding
import app.callback.FileTransferListener
import app.config.AppConfig
import event.SubmitFailedEvent
import app.event.UrlHolder
import rx.RxObserver
import com.jakewharton.rxbinding2.view.RxView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Progress and alert dialogs are reached through iBaseActivity; the progress dialog shown before a
 * log upload or node download is dismissed by the matching observer callback or event handler.
 */
class FeedBackActivity : SwipeBackActivity() {
    /**
     * Assigned in onCreate; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FeedBackBinding


    /**
     * Observes the test node download and keeps the target file so onNext can read what was
     * written there.
     */
    private inner class TestNodeObserver(private val file: File, private val activity: FeedBackActivity) :
            RxObserver<Any>() {
        /**
         * A failed download gets the same link-check hint as unparsable content, after the
         * progress dialog is closed.
         */
        override fun onError(e: Throwable) {
            activity.iBaseActivity.dismissPGDialog()
            activity.iBaseActivity.showAlertDialog("请检查配置文件链接是否正确") {
                dismissNodeDialog(activity, it)
            }
        }

        private fun dismissNodeDialog(activity: FeedBackActivity, view: View) {
            activity.iBaseActivity.dismissAlertDialog()
        }


        /**
         * The emitted result is ignored; success is judged by reading the file. hint is written on
         * the background thread and read afterwards in the uiThread block.
         */
        override fun onNext(result: Any) {
            var hint = ""
            if (file.exists()) {
                doAsync {
                    try {
                        // 加载节点
                        val local = FileUtil.readFile(file)
                        // The TypeToken keeps the generic element type so Gson builds
                        // AKCDiscoverNode objects, e.g. a JSON array of two objects gives two
                        // nodes.
                        val nodes =
                            Gson().fromJson<MutableList<AKCDiscoverNode>>(local,
                                object : TypeToken<MutableList<AKCDiscoverNode>>() {}.type)
                        // An empty array is turned into an exception so it reaches the same catch
                        // and hint as malformed content.
                        if (nodes.size > 0) {
                            for (node in nodes) {
                                node.save()
                            }
                            // The cache is cleared only after every node is saved. The ids are
                            // then stored as a JSON array in file order under NODES_IDS_CACHE_KEY.
                            AKCDiscoverNode.clearNodesCache()
                            KVDBHelper.KV()
                                .putString(
                                    AKCDiscoverGlobal.NODES_IDS_CACHE_KEY,
                                    Gson().toJson(nodes.map { it.id }))
                            hint = "已使用测试节点"
                            // The test flag is set only when at least one node was parsed and
                            // saved.
                            AppConfigManager.getInstance().setTestId(true)
                        } else {
                            throw Exception()
                        }
                    } catch (e: Exception) {
                        hint = "请检查配置文件链接是否正确"
                    }
                    // Dialog work switches back to the main thread once parsing has finished.
                    uiThread {
                        activity.iBaseActivity.dismissPGDialog()
                        activity.iBaseActivity.showAlertDialog(hint) { view ->
                            dismissLoadErrorDialog(
                                activity,
                                view
                            )
                        }
                    }
                }
            }
        }

        private fun dismissLoadErrorDialog(activity: FeedBackActivity, view: View) {
            activity.iBaseActivity.dismissAlertDialog()
        }

    }

    /**
     * Only logs the received file name; the progress callback returns false and the result
     * callback does nothing.
     */
    private class NameLoggingListener : FileTransferListener {
        override fun onRecvProgress(progress: Long, total: Long, result: String?) = false
        override fun onRecvResult(success: Boolean, info: String?, result: String?) {}
        override fun receiveFileName(fileName: String?) {
            Log.i("FeedBackActivity", "name is $fileName")
        }
    }

    /**
     * Empties the input field and shows the given text as a toast.
     */
    fun clear(describe: String) {
        binding.contentInput.text.clear()
        iBaseActivity.showToast(describe)
    }

    override fun onCreate(bundle: Bundle?) {
        // Window features must be requested before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(bundle)
        binding = FeedBackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Applies a length filter of 200, and the message string is formatted with the same 200.
        binding.contentInput.filters = arrayOf<InputFilter>(
            AKTextLengthInputFilter(
                200,
                ResourceUtils.getString(context, StringResourceIds.code_login_11, 200)
            )
        )
        // Paired with unregister in onDestroy so the handlers below stop receiving events once the
        // screen is gone.
        EventBusHelper.register(this)

        binding.back.setOnClickListener {
            this.finish()
        }
        // Only the first tap in each one-second window is handled, e.g. taps at 0.0s and 0.4s
        // trigger one submission.
        RxView.clicks(binding.btn)
            .throttleFirst(1, TimeUnit.SECONDS)
            .`as`(bindAutoDispose())
            .subscribe {
                // Empty input still uploads the log, through the same path as ordinary feedback in
                // the final else.
                if (binding.contentInput.text.isNullOrEmpty()) {
                    Log.d("FeedBackActivity", "check content")
                    iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
                    doAsync {
                        uploadLogFile(this)
                    }
                    return@subscribe
                } else {
                    val content = binding.contentInput.text.toString()
                    if (content.startsWith("m5m#debug#")) {
                        if (content.startsWith("m5m#debug#cancel")) {
                            AppConfigManager.getInstance().m5MBase = "b.service.example"
                            iBaseActivity.showToast("取消成功")
                        } else {
                            val url = content.substring("m5m#debug#".length)
                            Log.d("devlog", "m5 url is $url")
                            AppConfigManager.getInstance().m5MBase = url
                            iBaseActivity.showToast("设置测试M5M成功")
                        }
                        return@subscribe
                    } else if (content.indexOf("osscenter:") == 0) {
                        val host = content.substring("osscenter:".length)
                        AppConfigManager.getInstance().ossCenterHost = host
                        if ("cancel" == host) {
                            iBaseActivity.showToast("取消测试运维中心")
                        } else {
                            iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.set_test_oss_center_success))
                        }
                        return@subscribe
                    } else if (setTestNode(content)) {
                        return@subscribe
                    } else if ("#serverdebug#" == content) {
                        this.startActivity(Intent(this, NewChooseEnterpriseActivity::class.java))
                        finish()
                        return@subscribe
                    } else if ("#blacklist#" == content) {
                        val sb = StringBuffer().apply {
                            append("黑名单*-\n")
                            for (item in AppConfigManager.getInstance().blacklist) {
                                append("$item\n")
                            }
                            append("-*\n")
                            Log.i("blacklist", "blacklist is $this")
                            append("异常上报*-\n")
                            val flag = AppConfigManager.getInstance().needUploadBlacklist.toJSONString()
                            if (flag.isNotEmpty())
                                append(flag)
                            append("\n-*")
                        }
                        val i = Intent(this, DebugActivity::class.java)
                        i.putExtra("text", sb.toString())
                        this.startActivity(i)
                        return@subscribe
                    } else if ("blacklist#debug#cancel" == content) {
                        binding.contentInput.setText("")
                        AppConfigManager.getInstance().blacklist.clear()
                        AppConfigManager.getInstance().saveBlackList()
                        iBaseActivity.showToast("已删除本地黑名单，使用内置黑名单")
                        return@subscribe
                    } else if ("#destroylist#" == content) {
                        // Keeps at most the first 10 characters of the JSON, e.g. a 25-character
                        // string becomes 10. It is stored under black_list_report before the
                        // in-memory list is cleared.
                        var list = AppConfigManager.getInstance().needUploadBlacklist.toJSONString()
                        if (list.length > 10)
                            list = list.substring(0, 10)
                        AppConfigManager.getInstance().mmkv.putString("black_list_report", list)
                        AppConfigManager.getInstance().needUploadBlacklist.clear()
                        return@subscribe
                    } else {
                        Log.d("FeedBackActivity", "check content")
                        iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
                        doAsync {
                            uploadLogFile(this)
                        }
                    }
                }
            }

    }

    /**
     * Returns true for the nodes#debug# and config#debug# prefixes and for exact #certdebug#. A
     * false return lets onCreate keep checking the remaining commands.
     */
    private fun setTestNode(content: String): Boolean {
        when {
            content.startsWith("nodes#debug#") -> {
                iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
                // replace removes every occurrence of the marker, not only the prefix, e.g.
                // nodes#debug#cancel gives cancel.
                val oriUrl = content.replace("nodes#debug#", "")

                // Cancelling needs no download: the cache and test flag are reset at once and the
                // progress dialog is closed here.
                if ("cancel" == oriUrl) {
                    AKCDiscoverNode.clearNodesCache()
                    iBaseActivity.dismissPGDialog()
                    iBaseActivity.showAlertDialog("已退出测试节点") {
                        dismissNodeAlert(this, it)
                    }
                    AppConfigManager.getInstance().setTestId(false)
                } else {
                    // Downloads to the fixed test node path. TestNodeObserver closes the progress
                    // dialog.
                    val file = File(FileUtil.getTestNodeFilePath())
                    FileDownloader(oriUrl, NameLoggingListener())
                        .startDownloadFile(file, TestNodeObserver(file, this))
                }
                return true
            }

            content.startsWith("config#debug#") -> {
                // Uses the segment after the last #, e.g. config#debug#cancel gives cancel, and
                // any other value, even an empty one, enables. The flag is written only in the
                // dialog callback.
                if ("cancel" == content.split("#").last()) {
                    iBaseActivity.showAlertDialog("已取消使用测试配置") {
                        cancelConfigDebug(this, it)
                    }
                } else {
                    iBaseActivity.showAlertDialog("已使用测试配置") {
                        enableConfigDebug(this, it)
                    }
                }
                return true
            }

            "#certdebug#" == content -> {
                // Shows the local certificate info as text in DebugActivity.
                val d = AkeyChatX509PrivateCA.localCertInfo()
                val i = Intent(iBaseActivity.context, DebugActivity::class.java)
                i.putExtra("text", d)
                iBaseActivity.context.startActivity(i)
                return true
            }

        }

        return false
    }

    /**
     * Stores the flag as false before re-running AppConfig.initConfig(); the view argument is
     * unused.
     */
    private fun cancelConfigDebug(activity: FeedBackActivity, view: View) {
        activity.iBaseActivity.dismissAlertDialog()
        KVDBHelper.KV().putBoolean("configdebug", false)
        AppConfig.initConfig()
    }

    /**
     * Same as cancelConfigDebug but stores true.
     */
    private fun enableConfigDebug(activity: FeedBackActivity, view: View) {
        activity.iBaseActivity.dismissAlertDialog()
        KVDBHelper.KV().putBoolean("configdebug", true)
        AppConfig.initConfig()

    }

    /**
     * Only closes the alert; the view argument is unused.
     */
    private fun dismissNodeAlert(activity: FeedBackActivity, view: View) {
        activity.iBaseActivity.dismissAlertDialog()
    }

    /**
     * Called inside doAsync, so the upload runs off the main thread. On an exception it calls the
     * SubmitFailedEvent handler directly on the UI thread instead of posting through EventBus.
     */
    private fun uploadLogFile(ctx: AnkoAsyncContext<FeedBackActivity>) {
        try {
            FileUtil.uploadLogFile("beep_manual")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("FeedBackActivity", "upload failed is ${e.message}")
            ctx.uiThread { it.onEventMainThread(SubmitFailedEvent()) }
        }
    }

    /**
     * Unregisters after super.onDestroy so no further UrlHolder or SubmitFailedEvent reaches this
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * eventbus UrlHolder
     * @param result UrlHolder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(result: UrlHolder) {
        // An empty url is treated as a successful submission: dismiss, toast and finish. A
        // non-empty url only closes the progress dialog.
        if (result.url.isEmpty()) {
            Log.d("FeedBackActivity", "empty")
            iBaseActivity.dismissPGDialog()
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.submit_success))
            finish()
        } else {
            Log.d("FeedBackActivity", "success")
            iBaseActivity.dismissPGDialog()
        }
    }

    /**
     * eventbus 失败
     * @param c SubmitFailedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(c: SubmitFailedEvent) {
        // The screen stays open after a failure, so the user can submit again.
        Log.d("FeedBackActivity", "failed")
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.submit_failed))
    }
}
