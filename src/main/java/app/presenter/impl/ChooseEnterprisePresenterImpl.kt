/*
 * Runs the enterprise-server selection screen: it turns a typed server ID into a discovery lookup,
 * saves and shows the server that is found, or picks a dialog or error message from the response's
 * error code and description. queryEnterprise is the entry point, and handleDiscoverResponse
 * handles the asynchronous result. The dialog button handlers send control back to the view, and
 * the retry handler calls queryEnterprise again. The enterpriseInfo field holds the last server
 * parsed by a successful lookup or by loadServer, and chooseEnterprise later hands that server on.
 * Special debug IDs skip the lookup and load test discovery nodes from a downloaded JSON file
 * through the nested listener and observer.
 */
package app.presenter.impl

import ak.application.AKApplication
import app.db.KVDBHelper
import app.im.AppContextHolder
import app.im.ColorRes2
import app.im.DebugActivity
import app.im.StringResourceIds
import ak.im.module.AKCDiscoverGlobal
import ak.im.module.AKCDiscoverInstance
import ak.im.module.AKCDiscoverNode
import ak.im.module.AkeyChatX509PrivateCA
import ak.im.module.EnterpriseInfo
import ak.im.module.Server
import ak.im.module.ServerErr
import ak.im.module.ServerInvalid
import ak.im.module.ServerNetInfo
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.EnterpriseManager
import ak.im.uitls.AKCCheckPoint
import im.utils.FileUtil
import im.utils.Log
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import im.utils.StringUtils
import ak.retrofit.FileDownloader
import ak.view.AKeyDialog
import app.attach.ChooseEnterpriseView
import app.contract.EnterpriseSelector
import app.event.ReasonEvent
import app.callback.FileTransferListener
import rx.RxObserver
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Presenter bound to one ChooseEnterpriseView; every UI effect goes through mView and its iBase
 * context, so the view must outlive pending lookups and downloads.
 */
class ChooseEnterprisePresenterImpl(private val mView: ChooseEnterpriseView) : EnterpriseSelector {

    /**
     * Set only by the success branch of handleDiscoverResponse and by loadServer, and read by
     * chooseEnterprise; it stays null until one of them succeeds.
     */
    private var enterpriseInfo: EnterpriseInfo? = null

    companion object {

    }

    /**
     * Takes the discovery result for the normalized input, while id and queryFlag keep the
     * caller's raw arguments so the retry dialog can repeat the exact same query. Error code -1 is
     * success. Other codes and some known description texts each choose a different dialog, and
     * anything left falls back to queryEnterpriseFail. The !! on input assumes the caller passed
     * the non-null normalized string.
     */
    private fun handleDiscoverResponse(input: String?, id: String, queryFlag: Boolean, it: AKCDiscoverGlobal.DiscoverServerResponse) {
        // Ends the timer that queryEnterprise started. The let block runs only when a checkpoint
        // group comes back, so a missing timer skips logging. Success logs the total time with t
        // set to "0", and a failure logs only the error code.
        AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP")?.let { group ->
            if (it.error.code == -1) {
                AKCCheckPoint.aliyunLog(mapOf("id" to input!!.lowercase(), "tt" to group.total1().toString(), "t" to "0"), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.value)
            } else {
                AKCCheckPoint.aliyunLog(mapOf("id" to input!!.lowercase(), "t" to it.error.code.toString()), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.value)
            }
        }
        if (it.error.code == -1) {
            // Records the user's input on the server before it is saved, so the stored server
            // keeps the text that found it.
            it.server?.setUserInput(input)
            AppConfigManager.getInstance().setAndSaveServerInfo(it.server)
            enterpriseInfo = EnterpriseManager.getInstance().parseEnterpriseInfo(it.server)
            mView.queryEnterpriseSuccess(enterpriseInfo!!)

        } else if (it.error.code == 600000) {
            // This code goes straight to the plain failure message, before the
            // ServerInvalid/ServerErr checks can claim it.
            mView.queryEnterpriseFail(it.error.description)
        } else if (it.error.code.ServerInvalid() || it.error.code.ServerErr()) {
            // Inside the invalid/error group, four specific codes get their own dialogs. Any other
            // code in the group falls back to the plain failure message.
            if (it.error.code == 65537) {
                // Builds a custom two-line dialog by hand. Any exception while building it falls
                // back to the plain failure callback instead of leaving the query dialog
                // half-handled.
                try {
                    // The query progress dialog is closed first, because this branch shows its own
                    // dialog and no button handler closes the query dialog later.
                    mView.dismissQueryDialog()
                    val akeyDialog = AKeyDialog(mView.iBase.context)

                    val ll = LinearLayout(mView.iBase.context)
                    ll.orientation = LinearLayout.VERTICAL
                    ll.gravity = Gravity.CENTER
                    ll.setPadding(50, 50, 50, 50)

                    val tv1 = TextView(mView.iBase.context)
                    tv1.text = ResourceUtils.getString(mView.iBase.context, StringResourceIds.lng_server_notfound_title)
                    tv1.setTextColor(Color.parseColor("#33383D"))
                    tv1.textSize = 16f
                    val lp1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    lp1.gravity = Gravity.CENTER
                    lp1.topMargin = tv1.dip(10)
                    lp1.bottomMargin = tv1.dip(10)
                    tv1.layoutParams = lp1

                    val tv2 = TextView(mView.iBase.context)
                    // The view's current input text fills {serverid_input}, while the lowercased
                    // lookup input fills {serverid}, so the two placeholders can show different
                    // spellings.
                    val serverId = mView.inputId
                    val serverReplace = input!!.lowercase(java.util.Locale.getDefault())
                    val message = ResourceUtils.getString(mView.iBase.context, StringResourceIds.lng_error_1065537)
                    // Both placeholders are replaced in the final text, but the span offsets below
                    // come from the unreplaced template in message. They must be shifted by how
                    // much the earlier placeholder's length changed.
                    val content = ResourceUtils.getString(mView.iBase.context, StringResourceIds.lng_error_1065537).replace("{serverid_input}", serverId, false).replace("{serverid}", serverReplace, false)
                    var serverIdStart = message.indexOf("{serverid}")
                    var serverInputIdStart = message.indexOf("{serverid_input}")
                    val serverIdEnd: Int
                    val serverInputIdEnd: Int

                    // The later placeholder moves by the length change of the earlier replacement
                    if (serverInputIdStart < serverIdStart) {
                        // Worked case: template "A{serverid_input}B{serverid}" with inputId "Acme"
                        // gives serverInputIdStart 1 and end 5. serverIdStart moves from 18 to 18
                        // + 4 - 16 = 6, which is where the replaced text "AAcmeB…" holds the
                        // server ID. Here 16 is the length of "{serverid_input}".
                        serverInputIdEnd = serverInputIdStart + serverId.length
                        serverIdStart += serverId.length - 16
                        serverIdEnd = serverIdStart + serverReplace.length
                    } else {
                        serverIdEnd = serverIdStart + serverReplace.length
                        // Same shift in the other order: 10 is the length of "{serverid}", so the
                        // input placeholder moves by serverReplace.length - 10.
                        serverInputIdStart += serverReplace.length - 10
                        serverInputIdEnd = serverInputIdStart + serverId.length
                    }
                    val spannableStr = SpannableString(content)
                    // The typed ID is drawn at 16dp in black monospace, and the resolved ID below
                    // is drawn at 14dp in grey monospace. The true flag makes AbsoluteSizeSpan
                    // treat the size as dip.
                    spannableStr.setSpan(AbsoluteSizeSpan(16, true), serverInputIdStart, serverInputIdEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStr.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), serverInputIdStart, serverInputIdEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStr.setSpan(TypefaceSpan("monospace"), serverInputIdStart, serverInputIdEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    spannableStr.setSpan(AbsoluteSizeSpan(14, true), serverIdStart, serverIdEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStr.setSpan(ForegroundColorSpan(Color.parseColor("#555555")), serverIdStart, serverIdEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStr.setSpan(TypefaceSpan("monospace"), serverIdStart, serverIdEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv2.setTextColor(Color.parseColor("#000000"))
                    tv2.textSize = 16f
                    tv2.text = spannableStr
                    val lp2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    lp2.gravity = Gravity.CENTER
                    lp2.topMargin = tv2.dip(10)
                    lp2.bottomMargin = tv2.dip(10)
                    tv2.layoutParams = lp2

                    ll.addView(tv1)
                    ll.addView(tv2)

                    akeyDialog.setContentView(ll)
                    // The button only closes this dialog; the query dialog was already dismissed
                    // above.
                    akeyDialog.setPositiveButton(ResourceUtils.getString(mView.iBase.context, StringResourceIds.know)) { v -> onDismissClick(akeyDialog, v) }
                    akeyDialog.show()
                } catch (e: Exception) {
                    mView.queryEnterpriseFail(it.error.description)
                }
            } else if (it.error.code == 65545) {
                // This dialog and the next two share one shape: a single button, no dismissal by
                // tapping outside, and the server's description as the tip. Only the button label
                // and handler differ. Here the handler clears the input.
                val akeyDialog = AKeyDialog(mView.iBase.context)
                akeyDialog.setPositiveButton(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.know)) { v -> onKnownClick(akeyDialog, v) }
                akeyDialog.setCanceledOnTouchOutside(false)
                akeyDialog.setTip(it.error.description)
                akeyDialog.show()
            } else if (it.error.code == 65400) {
                val akeyDialog = AKeyDialog(mView.iBase.context)
                // Besides clearing the input, this handler also asks the view to check for an app
                // update.
                akeyDialog.setPositiveButton(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.know)) { v -> onUpdateClick(akeyDialog, v) }
                akeyDialog.setCanceledOnTouchOutside(false)
                akeyDialog.setTip(it.error.description)
                akeyDialog.show()
            } else if (it.error.code == 65538) {
                val akeyDialog = AKeyDialog(mView.iBase.context)
                // Labelled "search again": it clears the input so the user can type a new ID.
                akeyDialog.setPositiveButton(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.search_again)) { v -> onSearchAgainClick(akeyDialog, v) }
                akeyDialog.setCanceledOnTouchOutside(false)
                akeyDialog.setTip(it.error.description)
                akeyDialog.show()
            } else {
                mView.queryEnterpriseFail(it.error.description)
            }
        } else if (ResourceUtils.getString(mView.iBase.context, StringResourceIds.login_failed_hint_19).equals(it.error.description)) {
            val akeyDialog = AKeyDialog(mView.iBase.context)
            // Retry reruns queryEnterprise with the original raw id and queryFlag. Cancel closes
            // both this dialog and the query dialog.
            akeyDialog.setPositiveButton(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.retry)) { v -> onRetryClick(akeyDialog, id, queryFlag, v) }
            akeyDialog.setNegativeButton(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.cancel)) { v -> onCancelClick(akeyDialog, v) }
            akeyDialog.setCanceledOnTouchOutside(false)
            akeyDialog.setTip(it.error.description)
            akeyDialog.show()
        } else if (ResourceUtils.getString(mView.iBase.context, StringResourceIds.certificate_failed).equals(it.error.description) || ResourceUtils.getString(mView.iBase.context, StringResourceIds.certificate_failed_search).equals(it.error.description)) {
            // Two certificate-failure texts share one dialog. The search variant gets a "search
            // again" button that also clears the input, and the other gets a plain confirm.
            val isSearch = ResourceUtils.getString(mView.iBase.context, StringResourceIds.certificate_failed_search).equals(it.error.description)
            val akeyDialog = AKeyDialog(mView.iBase.context)
            akeyDialog.setPositiveButton(ResourceUtils.getString(mView.iBase.context, if (isSearch) StringResourceIds.search_again else StringResourceIds.confirm)) { v -> onCertSearchClick(akeyDialog, isSearch, v) }
            akeyDialog.setCanceledOnTouchOutside(false)
            akeyDialog.setTip(it.error.description)
            akeyDialog.show()
            // A search_failed ReasonEvent is posted on the event bus here and in the final
            // fallback, but not on the coded-error branches above.
            EventBusHelper.sendEvent(ReasonEvent("search_failed"))
        } else {
            mView.queryEnterpriseFail(it.error.description)
            EventBusHelper.sendEvent(ReasonEvent("search_failed"))
        }
    }

    private fun onDismissClick(akeyDialog: AKeyDialog, v: View) {
        akeyDialog.dismiss()
    }

    /**
     * Always closes the query dialog. The search input is cleared only for the search-variant
     * certificate failure.
     */
    private fun onCertSearchClick(akeyDialog: AKeyDialog, isSearch: Boolean, v: View?) {
        akeyDialog.dismiss()
        if (isSearch) {
            mView.clearSearchInput()
        }
        mView.dismissQueryDialog()
    }

    private fun onCancelClick(akeyDialog: AKeyDialog, v: View?) {
        akeyDialog.dismiss()
        mView.dismissQueryDialog()
    }

    /**
     * Re-entering queryEnterprise shows the query dialog again and restarts the checkpoint timer,
     * so a retry is timed on its own.
     */
    private fun onRetryClick(akeyDialog: AKeyDialog, id: String, queryFlag: Boolean, v: View?) {
        akeyDialog.dismiss()
        queryEnterprise(id, queryFlag)
    }

    private fun onKnownClick(akeyDialog: AKeyDialog, v: View) {
        akeyDialog.dismiss()
        mView.clearSearchInput()
        mView.dismissQueryDialog()
    }

    // Debug inputs: "nodes#debug#<url>" switches to test nodes, "#certdebug#" shows local certificate info
    private fun setTestNode(id: String): Boolean {
        if (id.startsWith("nodes#debug#")) {
            mView.iBase.showPGDialog(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.waiting))
            // Whatever follows the prefix is either the word "cancel", which drops the test-node
            // cache, or a URL to download the node list from.
            val determined = id.replace("nodes#debug#", "")
            if ("cancel" == determined) {
                AKCDiscoverNode.clearNodesCache()
                mView.iBase.dismissPGDialog()
                mView.iBase.showAlertDialog("已退出测试节点") { exit -> onDebugExitClick(exit) }
            } else {
                val file = File(FileUtil.getTestNodeFilePath())
                val fileDownloader = FileDownloader(determined, TestNodeDownloadListener())
                // The progress dialog opened above stays up until TestNodeObserver closes it,
                // either after parsing or in onError.
                fileDownloader.startDownloadFile(file, TestNodeObserver(file, this))
            }
            return true
        } else if ("#certdebug#" == id) {
            val intent = Intent(mView.iBase.context, DebugActivity::class.java)
            // Passes the local certificate info as the "text" extra, for DebugActivity to read.
            intent.putExtra("text", AkeyChatX509PrivateCA.localCertInfo())
            mView.iBase.context.startActivity(intent)
            return true
        }
        return false
    }

    private fun onDebugExitClick(exit: View?) {
        mView.iBase.dismissAlertDialog()
    }

    private fun checkTrialServer() {
        if ("".length != 0) {
            mView.showTrialServer()
        }
    }

    /**
     * Hands over the stored enterpriseInfo, whatever the last successful query or loadServer left
     * there, together with the caller's flag.
     */
    override fun chooseEnterprise(appid: Boolean) {
        EnterpriseManager.getInstance().chooseEnterprise(enterpriseInfo, appid)
    }

    /**
     * Goes back from the server-info view to the selection view, without clearing enterpriseInfo.
     */
    override fun chooseEnterpriseAgain() {
        mView.hideServerInfoView()
        mView.displaySelectView()
    }

    /**
     * Only the first part, the "click here" text, is clickable and green. The space and the
     * trial-server text after it stay plain.
     */
    override fun getTrailServerSpannableString(): SpannableString {
        val firstPart = ResourceUtils.getString(mView.iBase.activity, StringResourceIds.tv_click_here)
        val contentStr = firstPart + " " + ResourceUtils.getString(mView.iBase.activity, StringResourceIds.tv_trial_server)
        val spanStr = SpannableString(contentStr)

        val color = ContextCompat.getColor(mView.iBase.context, ColorRes2.green_68)
        val colorSpan = ForegroundColorSpan(color)
        val textPaint = TextPaint()
        textPaint.isUnderlineText = false
        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Clicking starts a normal query with an empty id, which goes through the same
                // setTestNode check and discovery lookup.
                queryEnterprise("", false)
            }
        }, 0, firstPart.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spanStr.setSpan(colorSpan, 0, firstPart.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return spanStr
    }

    /**
     * Sets up the view in selection mode: the server-info panel is hidden before the select view
     * is shown.
     */
    override fun init() {
        mView.initView()
        mView.hideServerInfoView()
        mView.displaySelectView()
        checkTrialServer()
    }

    /**
     * Restores a serialized server without any network lookup. Empty data or a failed Server.loads
     * only logs a warning and leaves the view unchanged. Success reaches the same view callback as
     * a discovered server, but without setUserInput or setAndSaveServerInfo.
     */
    override fun loadServer(serverData: String) {
        if (TextUtils.isEmpty(serverData)) {
            Log.w("ChooseEnterprisePresenterImpl", "server data is null")
        } else {
            val server = Server.loads(serverData)
            if (server == null) {
                Log.w("ChooseEnterprisePresenterImpl", "server is null")
            } else {
                enterpriseInfo = EnterpriseManager.getInstance().parseEnterpriseInfo(server)
                mView.queryEnterpriseSuccess(enterpriseInfo!!)
            }
        }
    }

    override fun queryEnterprise(id: String, queryFlag: Boolean) {
        if (setTestNode(id)) {
            return
        }
        mView.showQueryDialog()

        // Normalizes the input with toSemiangle, and everything after this point uses the
        // normalized input instead of the raw id.
        val input = StringUtils.toSemiangle(id)
        val discoverInstance = AKCDiscoverInstance.queryDiscoverInstanceBy(input!!)
        // If a discovery instance is already stored for this input, each of its ServerNetInfo
        // entries is reset with the input and the instance is saved again before the new lookup.
        discoverInstance?.let { instance ->
            for (i in 0 until instance.server_net_info.size) {
                val info = instance.server_net_info[i] as ServerNetInfo
                info.reSet(input)
            }
            instance.save()
        }
        // 计时开始
        AKCCheckPoint.initCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP")
        // Records the search key on the discovery manager before the lookup starts.
        AKCDiscoverManager.getInstance().lastServerSearchKey = input
        AKCDiscoverManager.getInstance().getServer(input, 1, { response ->
            handleDiscoverResponse(input, id, queryFlag, response)
        }, true)
    }

    private fun onUpdateClick(dialog: AKeyDialog, it: View) {
        dialog.dismiss()
        mView.clearSearchInput()
        mView.dismissQueryDialog()
        mView.checkUpdate()
    }

    private fun onSearchAgainClick(dialog: AKeyDialog, it: View) {
        dialog.dismiss()
        mView.clearSearchInput()
        mView.dismissQueryDialog()
    }

    /**
     * Download listener for the test-node file. It only logs the received file name, returns false
     * from every progress callback and ignores the result.
     */
    class TestNodeDownloadListener : FileTransferListener {
        override fun receiveFileName(filename: String?) {
            Log.i("ChooseEnterprisePresenterImpl", "name is $filename")
        }

        override fun onRecvProgress(progress: Long, total: Long, tid: String?): Boolean {
            return false
        }

        override fun onRecvResult(success: Boolean, tid: String?, errorMsg: String?) {
        }
    }

    /**
     * Observer for the test-node download. It holds the target file and the presenter so it can
     * parse the file and reach the presenter's view when the download is done.
     */
    class TestNodeObserver(private val file: File, private val impl: ChooseEnterprisePresenterImpl) : RxObserver<Any>() {
        override fun onNext(t: Any) {
            // A mutable holder lets the background parse set the message that the UI-thread
            // callback later shows.
            val hint = Ref.ObjectRef<String>()
            hint.element = ""
            if (file.exists()) {
                // Parsing and saving run off the main thread through anko's doAsync; nothing
                // happens if the file is missing after the download.
                doAsync {
                    downloadTestNodes(file, hint, impl, this)
                }
            }
        }

        override fun onError(e: Throwable) {
            // A failed download closes the progress dialog from setTestNode and shows an alert.
            impl.mView.iBase.dismissPGDialog()
            impl.mView.iBase.showAlertDialog("请检查配置文件链接是否正确") { exit -> onErrorDismissClick(exit) }
        }

        private fun onErrorDismissClick(exit: View?) {
            impl.mView.iBase.dismissAlertDialog()
        }

        /**
         * Reads the file as a JSON list of AKCDiscoverNode and saves each node. It then clears the
         * node cache and stores the list of node IDs under NODES_IDS_CACHE_KEY. An empty list is
         * thrown as an exception so it gets the same error hint as unreadable JSON.
         */
        private fun downloadTestNodes(file: File, hint: Ref.ObjectRef<String>, impl: ChooseEnterprisePresenterImpl, context: AnkoAsyncContext<TestNodeObserver>) {
            try {
                val json = FileUtil.readFile(file)
                val type = object : TypeToken<List<AKCDiscoverNode>>() {}.type
                val nodes = Gson().fromJson<List<AKCDiscoverNode>>(json, type)
                if (nodes.isNotEmpty()) {
                    for (node in nodes) {
                        node.save()
                    }
                    AKCDiscoverNode.clearNodesCache()
                    KVDBHelper.KV().putString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, Gson().toJson(nodes.map { node -> node.id }))
                    hint.element = "已使用测试节点"
                } else {
                    throw Exception()
                }
            } catch (e: Exception) {
                hint.element = "请检查配置文件链接是否正确"
            }

            // UI work must go back to the main thread: uiThread runs the final dialog update
            // there.
            context.uiThread {
                onDownloadFinished(impl, hint, it)
            }
        }

        /**
         * Closes the progress dialog opened in setTestNode and shows the hint chosen by
         * downloadTestNodes; the alert's button only dismisses it.
         */
        private fun onDownloadFinished(impl: ChooseEnterprisePresenterImpl, hint: Ref.ObjectRef<String>, it: TestNodeObserver) {
            impl.mView.iBase.dismissPGDialog()
            impl.mView.iBase.showAlertDialog(hint.element) { exit -> onHintDismissClick(impl, exit) }
        }

        private fun onHintDismissClick(impl: ChooseEnterprisePresenterImpl, exit: View?) {
            impl.mView.iBase.dismissAlertDialog()
        }
    }
}
