/*
 * Shows one approval workflow: its header, field contents, operator steps, cc list and
 * attachments. It also drives the agree, reject, cancel, expedite and PDF signature actions.
 * onCreate copies views from the binding, then init reads the workflow id and type from the
 * intent, registers with EventBus, creates ApprovalDetailsPresenterImpl and requests the details.
 * That presenter talks back through the ApprovalDetailView methods; initWorkflow, which needs
 * presenter already set, builds the download presenter held in documentView and registers
 * kvHandler with KVSignalManager. For document-approval-and-signature workflows, openPdfFile picks
 * a purpose from the user's role and the approval's progress before launchPdfPreview opens
 * PDFPreviewActivity; onDestroy releases the presenter, Rx disposables, KV handler and EventBus
 * registration.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.comm.KVSignalManager
import app.im.ColorRes2
import app.im.IdRes2
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.ApprovalDetailsBean
import ak.im.module.ParallelApprovalPermission
import ak.im.module.TransmissionBean
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.MessageManager
import im.sdk.manager.PrivateInfoManager
import im.sdk.manager.UserManager
import im.sdk.manager.WorkflowManager
import app.im.ui.view.ApprovalDetailsAdapter
import app.im.ui.view.ApprovalRecordAdapter
import app.im.ui.view.CircleImageView
import app.im.ui.view.CustomTextView
import app.im.ui.view.LanButton
import im.utils.AkeyChatUtils
import im.utils.AutoSizeHelper
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import app.presenter.impl.ApprovalDetailsPresenterImpl
import app.presenter.impl.AttachDownloadPresenterImpl
import ak.signature.PDFPreviewActivity
import app.adapter.UserAvatarAdapter
import app.attach.ApprovalDetailView
import app.attach.RecyclerHolderView
import app.binding.ApprovalDetailBinding
import app.contract.DownloadPresenter
import app.contract.SignaturePresenter
import app.event.RefreshApprovalStatusEvent
import androidx.core.content.ContextCompat
import codec.DimensionHelper
import codec.KeyValueHandler
import codec.Md5Util
import res.ModuleStringIds
import rx.RxObserver
import com.jakewharton.rxbinding3.view.clicks
import app.ui.util.gone
import app.ui.util.inflateLayout
import app.ui.util.visible
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.internal.LinkedTreeMap
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Acts as the presenter's ApprovalDetailView and as the RecyclerHolderView whose recyclerView()
 * tells callers which attachment list is in use.
 */
class ApprovalDetailsActivity : SwipeBackActivity(), ApprovalDetailView, RecyclerHolderView {

    companion object {
        private const val TAG = "ApprovalDetailsActivity"
    }

    /**
     * Taken from the "workflowidBundleKey" extra, or empty when absent. It keys the stored
     * attachment paths, direct approval operations and the opinion screen.
     */
    private var workflowId: String = ""
    /**
     * Taken from the "EXTRA_APPROVAL_TYPE" extra and returned unchanged by getType.
     */
    private var approvalType: String = ""
    private lateinit var btnAgree: LanButton
    private lateinit var btnReject: LanButton
    private lateinit var layoutApproval: LinearLayout
    private lateinit var llAttach: LinearLayout
    private lateinit var mBottomContainer: RelativeLayout
    private lateinit var mBtnExpedite: CustomTextView
    private lateinit var mBtnUndo: CustomTextView
    private lateinit var mEmptyView: CustomTextView
    private lateinit var mIVAuthorAvatar: CircleImageView
    private lateinit var mLayoutCc: LinearLayout
    private lateinit var mLayoutProser: LinearLayout
    private lateinit var mRVDetailsContent: RecyclerView
    private lateinit var mRootScrollView: NestedScrollView
    private lateinit var mRootView: RelativeLayout
    private lateinit var mRvCc: RecyclerView
    private lateinit var mRvDetailAttachments: RecyclerView
    private lateinit var mRvOperatorStep: RecyclerView
    private lateinit var mStatusImg: ImageView
    private lateinit var mTVApprovalName: CustomTextView
    private lateinit var mTVApprovalStatus: CustomTextView
    private lateinit var mTVWorkFlowID: CustomTextView
    private lateinit var mainHeadBack: CustomTextView
    private lateinit var signatureAttach: LinearLayout
    private lateinit var signatureAttachDes: CustomTextView
    private lateinit var signatureAttachRV: RecyclerView
    private var detailsAdapter: ApprovalDetailsAdapter? = null
    /**
     * Filled by showCustomView with the operator of each op record and then the current user's
     * name. It is sent to the opinion screen as EXTRA_TURN_OVER_BLOCK.
     */
    private val operatorNames = arrayListOf<String>()
    /**
     * Holds the dialog timers and the op-record subscription; cleared in onDestroy so no timer
     * fires into a destroyed page.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set in init; many methods use it with !!, so they must not run before init.
     */
    private var presenter: SignaturePresenter? = null

    /**
     * Null until initWorkflow creates it. handleAttach, onSignClick and onCommentClick dereference
     * it with !!, so initWorkflow must come first.
     */
    private var documentView: DownloadPresenter? = null

    private lateinit var binding: ApprovalDetailBinding
    /**
     * Registered with KVSignalManager in initWorkflow and removed in onDestroy. It answers three
     * keys: submitting signature info from a file, returning all signature info, and sending an
     * exported PDF as a file message. Any other key is logged and ignored.
     */
    private val kvHandler = object : KeyValueHandler {
        override fun handleKV(k: String, v: String) {
            Log.i(TAG, "check k:$k")
            if ("submit_signature_info" == k) {
                Log.i(TAG, "check upload:$v")
                // For this key, v is a file path whose contents are JSON with an "annotationList"
                // array.
                val data = FileUtil.readFile(File(v))
                val signatureInfo = JSON.parseObject(data)
                val annotArr = signatureInfo.getJSONArray("annotationList")
                // The whole annotation array goes to the presenter before the array is scanned for
                // handwritten entries.
                presenter?.handleSignatureData(annotArr)
                var found = false
                // Each entry of type "handle_write_signature" has its annotContent uploaded, so
                // two such entries cause two uploads.
                annotArr.forEach {
                    val jo = it as JSONObject
                    val type = jo.getString("type")
                    Log.i(TAG, "handle type:$type,size:${Thread.currentThread().name}")
                    if ("handle_write_signature" == type) {
                        val annotJo = jo.getJSONObject("annotation")
                        val data = annotJo.getString("annotContent")
                        presenter?.uploadSignature(data)
                        found = true
                    }
                }
                if (!found) { //如果没有手写签名则按普通流程进行提交
                    presenter?.submitSignatureInfoToServer(null)
                }
            } else if ("signature_info_send_key" == k) {
                // Only the value "signature_info_all" gets a reply; other values are dropped.
                if ("signature_info_all" == v) {
                    try {
                        KVSignalManager.getInstance().serverTalkToClient(
                            "signature_info_send_result_key",
                            presenter!!.obtainSignatureInfo()
                        )
                    } catch (e: Exception) {
                        // Any failure, including a null presenter hitting !!, still sends a reply
                        // on the result key, with an empty string.
                        AkeyChatUtils.logException(e)
                        KVSignalManager.getInstance().serverTalkToClient(
                            "signature_info_send_result_key",
                            ""
                        )
                    }
                }
            } else if ("export_pdf_file" == k) {
                // Only a path that passes checkPathValid is exported; otherwise a warning is
                // logged.
                if (FileUtil.checkPathValid(v)) {
                    // The progress dialog is posted through runOnUiThread so it is shown on the
                    // main thread whichever thread delivers the signal.
                    runOnUiThread {
                        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
                    }
                    // The file message is built on an io thread. The dialog is closed and the
                    // message handed to prepareTransmitMsg back on the main thread.
                    Flowable
                            .just("after export")
                            .map {
                                MessageManager.getInstance()
                                        .generateOneFileMessage(v, null, null, "never_burn", "", null, false, false)
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                iBaseActivity.dismissPGDialog()
                                // The message is marked so the message-exists check is skipped
                                // before it is forwarded.
                                it.setNeedCheckWhetherMsgExist(false)
                                AkeyChatUtils.prepareTransmitMsg(
                                    it,
                                    iBaseActivity.activity
                                )
                            }, {
                                // On failure the error is logged and the dialog still closed, so
                                // it never stays on screen.
                                AkeyChatUtils.logException(it)
                                iBaseActivity.dismissPGDialog()
                            })
                } else {
                    Log.w(TAG, "path is invalid:$v")
                }
            }

        }
    }

    /**
     * Runs on an io thread from handleAttach and sets each attachment's localPath and status.
     * Stored paths are used by position only when their count equals the attachment count.
     * Otherwise every item falls back to global cache path + urlMd5 + separator + name. Example: 3
     * attachments with 2 stored paths means all three use the cache path.
     */
    private fun prepareAttachments(list: ArrayList<TransmissionBean>): ArrayList<TransmissionBean> {
        var index: Int = 0
        val pathJsonArr = MessageManager.getAttachPathList(workflowId)
        for (tm in list) {
            // index advances only when the counts match, pairing the i-th stored path with the
            // i-th attachment.
            val localPath = if (pathJsonArr != null && list.size == pathJsonArr.size) pathJsonArr.getString(index++) else ""
            // An empty or invalid stored path also falls back to the cache location.
            if (!TextUtils.isEmpty(localPath) && FileUtil.checkPathValid(localPath)) {
                tm.localPath = localPath
            } else {
                tm.localPath = FileUtil.getGlobalCachePath() + tm.urlMd5 + File.separator + tm.name
            }
            // Status becomes 7 when the chosen path passes checkPathValid, otherwise 5.
            tm.status = if (FileUtil.checkPathValid(tm.localPath)) {
                7
            } else {
                5
            }
        }
        return list
    }

    /**
     * Returns the same handler instance that initWorkflow registers and onDestroy removes.
     */
    fun getKvHandler(): KeyValueHandler {
        return kvHandler
    }

    override fun getType(): String {
        return approvalType
    }

    override fun getWorkFlowId(): String {
        return workflowId
    }

    /**
     * Calls initWorkflow first so documentView exists before the attachment list is delivered to
     * it. Each Gson map becomes a TransmissionBean. A null or empty list replaces the attachment
     * list with a "nothing attached" text.
     */
    override fun handleAttach(id: String, obj: List<LinkedTreeMap<String, Any>>?) {
        initWorkflow(id)
        if (obj != null && obj.isNotEmpty()) {
            val attachList = arrayListOf<TransmissionBean>()
            for (tmap in obj) {
                val tb = TransmissionBean()
                tb.name = (tmap["name"] as? String)
                tb.fileKey = (tmap["filekey"] as? String)
                tb.thumbKey = (tmap["thumbkey"] as? String)
                // Gson stores JSON numbers in LinkedTreeMap as Double. A missing or non-Double
                // "size" makes !! throw here.
                tb.fileSize = ((tmap["size"] as? Double)!!.toLong())
                tb.status = 7
                var name = tb.name
                // 过长的文件名截断为50个字符并保留扩展名
                if (name.length > 50) {
                    val lastIndex = name.lastIndexOf(".")
                    // A name longer than 50 characters keeps at most its first 50 characters plus
                    // its extension. Example: a 60-character name whose dot is at index 56 becomes
                    // 50 characters + ".pdf", 54 in all. Names without a dot, or with the dot at
                    // index 0, are left whole.
                    if (lastIndex > 0) {
                        val exName = name.substring(lastIndex)
                        name = name.substring(0, Math.min(lastIndex, 50)) + exName
                    }
                }
                Log.i(TAG, "check filename:$name")
                tb.name = name
                // urlMd5 names the cache subfolder that prepareAttachments builds paths from.
                tb.urlMd5 = Md5Util.MD5Encode(tb.fileKey)
                tb.id = GlideImageManager.getInstance().getRealUrl(tb.fileKey)
                tb.url = tb.id
                attachList.add(tb)
            }
            // Path checks touch the file system, so they run on io; the result is handed to
            // documentView on the main thread.
            Observable.just(attachList)
                    .map<ArrayList<TransmissionBean>> {
                        prepareAttachments(it)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : RxObserver<ArrayList<TransmissionBean>>() {
                        override fun onNext(attachments: ArrayList<TransmissionBean>) {
                            documentView!!.inflateTransmissionData(attachments)
                        }
                    })
        } else {
            // The "nothing" tag makes this branch idempotent. Repeated calls neither re-add the
            // text nor try to remove the list again.
            if (llAttach.findViewWithTag<View>("nothing") == null) {
                llAttach.removeView(mRvDetailAttachments)
                val textView = TextView(this)
                textView.tag = "nothing"
                textView.textSize = 14f
                textView.setTextColor(ContextCompat.getColor(this, ColorRes2.zhf_black_3))
                textView.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                textView.gravity = Gravity.START
                textView.text = ResourceUtils.getString(this, StringResourceIds.nothing_attach)
                llAttach.addView(textView)
            }
        }
    }

    /**
     * Does nothing before the presenter exists. It picks the same list that recyclerView()
     * reports, so the adapter and the holder agree.
     */
    override fun inflateRecyclerView(adapter: RecyclerView.Adapter<*>) {
        val p = presenter ?: return
        if (p.isDocApprovalAndSignature()) {
            signatureAttachRV.adapter = adapter
            signatureAttachRV.layoutManager = LinearLayoutManager(this)
        } else {
            mRvDetailAttachments.adapter = adapter
            mRvDetailAttachments.layoutManager = LinearLayoutManager(this)
        }
    }

    /**
     * Requires the workflow to be known to WorkflowManager (!! throws otherwise) and presenter to
     * be set. Signature workflows use type 3; they show the signature section and hide reject.
     * Agree is turned into a full-width sign/export button, or hidden once the presenter reports
     * this user has signed. Other workflows use type 2 and the plain attachment section.
     */
    @SuppressLint("CheckResult")
    override fun initWorkflow(id: String) {
        val baseWorkflow = WorkflowManager.getInstance().getBaseWorkflowById(id)!!
        val type: Int
        if (baseWorkflow.isDocApprovalAndSignature()) {
            type = 3
            signatureAttach.visible()
            llAttach.gone()

            btnReject.gone()
            if (!presenter!!.checkHadDoSignature()) {
                val baseButton = btnAgree
                // The bottom approval layout appears only for an approver or the creator, and only
                // while the status is not "canceled".
                if (presenter!!.checkIsInApprover() || presenter!!.checkIsCreator()) {
                    val bean = presenter!!.getCurrentWorkflowBean()
                    if (bean!!.getStatus() != "canceled") {
                        showApprovalLayout()
                    }

                }
                // Only the creator of a completed approval sees "export"; everyone else sees
                // "click for signature".
                if (presenter!!.checkIsCreator()) {
                    if (presenter!!.checkIsDocApprovalAndSignatureComplete()) {
                        baseButton.text = getString(ModuleStringIds.export)
                    } else {
                        baseButton.text = getString(ModuleStringIds.click_for_signature)
                    }
                } else {
                    baseButton.text = getString(ModuleStringIds.click_for_signature)
                }
                // The cast requires the button's parent to be a LinearLayout. The width is set to
                // match parent, with 22 dp margins at start and end.
                val layoutParams = baseButton.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                layoutParams.marginStart = DimensionHelper.dipToPx(this, 22f)
                layoutParams.marginEnd = layoutParams.marginStart
                baseButton.layoutParams = layoutParams
                baseButton.setOnClickListener(::onSignClick)
            } else {
                btnAgree.gone()
            }

            val map = baseWorkflow.fields!! //得到workflow的那些field属性
            val bean = map["attachments"]
            // The label uses the name of the "attachments" field followed by a colon; a missing
            // field makes !! throw.
            signatureAttachDes.text = bean!!.name + ":"

        } else {
            type = 2
            signatureAttach.gone()
            llAttach.visible()
        }
        // Signature and export signals are handled only from here on.
        KVSignalManager.getInstance().configKVHandler(kvHandler)
        // The failure handler reports the failure value to the peer. The success handler reports
        // "submit_signature_success" and closes this page.
        presenter?.configSignatureUploadFailedHandler(SignatureUploadFailedHandler())
        presenter?.configSignatureUploadSuccessHandler(object : KeyValueHandler {
            override fun handleKV(k: String, v: String) {
                Log.i(TAG, "check in success k:$k,v:$v")
                KVSignalManager.getInstance().serverTalkToClient("submit_signature_result", "submit_signature_success")
                finish()
            }
        })
        // A new download presenter is created on every call, using the type chosen above.
        documentView = AttachDownloadPresenterImpl(this, iBaseActivity, type)
        // The key is ignored; v is treated as a PDF path and opened.
        documentView?.configDocApprovalAndSignatureHandler(object : KeyValueHandler {
            override fun handleKV(k: String, v: String) {
                openPdfFile(v)
            }
        })
        // The dialog is closed either after checkSignatureData has run on the io thread, or by
        // onLoadSignatureError on failure.
        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
        PrivateInfoManager.instance.loadSignatureInfo()
                .subscribeOn(Schedulers.io())
                .map {
                    onSignatureInfoLoaded(it)
                }
                .subscribe({
                    iBaseActivity.dismissPGDialog()
                }, {
                    onLoadSignatureError(it)
                })
    }

    /**
     * Reacts only to request code 18 with RESULT_OK and data. Each returned id is cut at its first
     * "@"; for example "user01@server" becomes "user01". A notify request is sent even when the
     * list extra is missing, with an empty list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && 18 == requestCode && data != null) {
            val list = arrayListOf<String>()
            val arr = data.getStringArrayListExtra("aim_user_list")
            arr?.run {
                for (item in this) {
                    list.add(item.split("@")[0])
                }
            }
            presenter?.expediteApproval("notify", list)
        }
    }

    /**
     * requestWindowFeature must precede setting content. Views are copied out of the binding
     * before init, because init creates the presenter and requests the details.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ApprovalDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        btnAgree = binding.btnAgree
        btnReject = binding.btnReject
        layoutApproval = binding.layoutApproval
        llAttach = binding.llAttach
        mBottomContainer = binding.mBottomContainer
        mBtnExpedite = binding.mBtnExpedite
        mBtnUndo = binding.mBtnUndo
        mEmptyView = binding.mEmptyView
        mIVAuthorAvatar = binding.mIVAuthorAvatar
        mLayoutCc = binding.mLayoutCc
        mLayoutProser = binding.mLayoutProser
        mRVDetailsContent = binding.mRVDetailsContent
        mRootScrollView = binding.mRootScrollView
        mRootView = binding.mRootView
        mRvCc = binding.mRvCc
        mRvDetailAttachments = binding.mRvDetailAttachments
        mRvOperatorStep = binding.mRvOperatorStep
        mStatusImg = binding.mStatusImg
        mTVApprovalName = binding.mTVApprovalName
        mTVApprovalStatus = binding.mTVApprovalStatus
        mTVWorkFlowID = binding.mTVWorkFlowID
        mainHeadBack = binding.mainHeadBack
        signatureAttach = binding.signatureAttach
        signatureAttachDes = binding.signatureAttachDes
        signatureAttachRV = binding.signatureAttachRV
        init()
        initView()
    }

    private fun bindBackButton() {
        mainHeadBack.setOnClickListener(::finishActivityOnClick)
    }

    private fun finishActivityOnClick(view: View) {
        finish()
    }

    /**
     * Workflows where is61Suo() is true are accepted directly through WorkflowManager; all others
     * go to the opinion screen first.
     */
    private fun onAgreeClick(view: View) {
        val baseWorkflow = presenter?.obtainBaseWorkflow()
        Log.i(TAG, "check temp type:${baseWorkflow?.templateType}")
        if (baseWorkflow != null && baseWorkflow.is61Suo()) {
            WorkflowManager.getInstance().doOperateForApproval(workflowId, "accept", iBaseActivity, true)
        } else {
            startApprovalOpinion("accept")
        }
    }

    /**
     * Mirrors onAgreeClick with "reject".
     */
    private fun onRejectClick(view: View) {
        val bw = presenter?.obtainBaseWorkflow()
        if (bw != null && bw.is61Suo()) {
            WorkflowManager.getInstance().doOperateForApproval(workflowId, "reject", iBaseActivity, true)
        } else {
            startApprovalOpinion("reject")
        }
    }

    /**
     * The argument is the throttled click emission and is unused. Confirming sends "cancel"
     * through expediteApproval and closes the alert.
     */
    private fun showCancelConfirm(click: Any) {
        iBaseActivity.showAlertDialog(ResourceUtils.getString(context, StringResourceIds.confirm_cancel)
        ) {
            presenter?.expediteApproval("cancel", null)
            iBaseActivity.dismissAlertDialog()
        }
    }

    /**
     * Sends a notify request with no user list, unlike onActivityResult, which passes chosen
     * users.
     */
    private fun onExpediteNotify(click: Any) {
        presenter?.expediteApproval("notify", null)
    }

    /**
     * Opens the downloaded PDF when its path is valid, otherwise asks the user to wait for the
     * download. It needs documentView set.
     */
    private fun onSignClick(view: View) {
        val pdfFilePath = documentView!!.getPDFFilePath()
        if (FileUtil.checkPathValid(pdfFilePath)) {
            openPdfFile(pdfFilePath!!)
        } else {
            iBaseActivity.showToast(ModuleStringIds.file_dot_download)
        }
    }

    /**
     * The loaded info string is ignored; checkSignatureData is run against this activity instead.
     */
    private fun onSignatureInfoLoaded(info: String) {
        PrivateInfoManager.instance.checkSignatureData(this)
    }

    private fun onLoadSignatureError(error: Throwable) {
        iBaseActivity.dismissPGDialog()
    }

    /**
     * Reads the clicked view's tag as a User; any other tag gives a null jid.
     */
    private fun onCcAvatarClick(view: View) {
        AkeyChatUtils.startUserInfoActivity(this, (view.tag as? User)?.jid)
    }

    private fun onCommentClick(view: View) {
        val pdfFilePath = documentView!!.getPDFFilePath()
        if (FileUtil.checkPathValid(pdfFilePath)) {
            openPdfFile(pdfFilePath!!)
        } else {
            iBaseActivity.showToast(ModuleStringIds.file_dot_download)
        }
    }

    /**
     * The tag must be an op record; its operator name is resolved to a user before the profile is
     * opened.
     */
    private fun onOperatorAvatarClick(view: View) {
        val record = view.tag as? ApprovalDetailsBean.WorkflowBean.OpRecordBean
        val user = UserManager.getInstance().getUserInfoByName(record?.getOperator())
        AkeyChatUtils.startUserInfoActivity(this, user?.jid)
    }

    private fun collectOperator(record: ApprovalDetailsBean.WorkflowBean.OpRecordBean) {
        operatorNames.add(record.getOperator())
    }

    private fun onAuthorAvatarClick(
            workflowBean: ApprovalDetailsBean
            .WorkflowBean<*>, view: View
    ) {
        val user = UserManager.getInstance().getUserInfoByName(workflowBean.getAuthor())
        AkeyChatUtils.startUserInfoActivity(this@ApprovalDetailsActivity, user?.jid)
    }

    /**
     * The timer tick is ignored; the dialog is simply dismissed.
     */
    private fun dismissDialogTick(dialog: AlertDialog, tick: Long?) {
        dialog.dismiss()
    }

    /**
     * Same as dismissDialogTick; the tick is unused.
     */
    private fun dismissAfterDelay(dialog: AlertDialog, tick: Long?) {
        dialog.dismiss()
    }

    /**
     * Refuses on x86 and does nothing without a presenter. For a completed approval, the creator
     * gets "export_signature", while approvers and cc users get "check_signature" over all
     * signatures. For an unfinished one, an approver who has not signed may sign only with
     * step-by-step permission or in a parallel flow. The creator, cc users and approvers who
     * already signed only check; any other user stops with a log.
     */
    private fun openPdfFile(filePath: String) {
        if (AKApplication.isX86()) { //在X86上暂时不支持这个功能
            iBaseActivity.showToast("this feature is not supported on x86 platform")
            return
        }
        val p = presenter
        p?.run {
            // The file goes through a FileProvider uri; launchPdfPreview later sets the target
            // class explicitly.
            val uri = AkeyChatUtils.getUriByFileProvider(context, File(filePath))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val needPrepareSignatureInfo: Boolean
            if (checkIsDocApprovalAndSignatureComplete()) {
                // 当前审批已经完成了
                if (checkIsCreator()) {
                    intent.putExtra("purpose", "export_signature")
                } else if (checkIsInApprover()) {
                    intent.putExtra("purpose", "check_signature")
                    intent.putExtra("signature_info_range_key", "signature_info_all")
                } else if (checkIsInCC()) {
                    intent.putExtra("purpose", "check_signature")
                    intent.putExtra("signature_info_range_key", "signature_info_all")
                } else {
                    Log.w(TAG, "other type return")
                    return
                }
                needPrepareSignatureInfo = false
                // 当前审批未完成
            } else {
                if (checkIsCreator()) {
                    intent.putExtra("purpose", "check_signature")
                    intent.putExtra("signature_info_range_key", "signature_info_all")
                    needPrepareSignatureInfo = false
                } else if (checkIsInApprover()) {
                    if (!checkHadDoSignature()) {
                        if (checkPermissionForStepByStep() || checkIsParallel()) {
                            // Only parallel signing needs the server permission check. A
                            // step-by-step approver with permission opens the preview directly.
                            needPrepareSignatureInfo = checkIsParallel()
                            intent.putExtra("purpose", "do_signature")
                            intent.putExtra("area_info_key", presenter?.getSignatureAreaInfo())
                        } else {
                            iBaseActivity.showToast(StringResourceIds.do_sign_later)
                            return
                        }
                    } else {
                        intent.putExtra("purpose", "check_signature")
                        intent.putExtra("signature_info_range_key", "signature_info_all")
                        needPrepareSignatureInfo = false
                    }
                } else if (checkIsInCC()) {
                    intent.putExtra("purpose", "check_signature")
                    intent.putExtra("signature_info_range_key", "signature_info_all")
                    needPrepareSignatureInfo = false
                } else {
                    Log.w(TAG, "other type do not continue")
                    return
                }
            }
            // The permission check runs on io and its result is handled on the main thread. An
            // error is only logged, and no preview opens.
            if (needPrepareSignatureInfo) {
                presenter!!.checkSignPermission()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            onSignPermissionResult(intent, filePath, it)
                        }, {
                            AkeyChatUtils.logException(it)
                        })
            } else {
                launchPdfPreview(intent, filePath)
            }
        }
    }

    private fun onSignPermissionResult(
        intent: Intent,
        filePath: String,
        obj: ParallelApprovalPermission
    ) {
        // Return code 0 opens the preview; any other code shows the server's description as a
        // toast.
        if (obj.getReturnCode() == 0) {
            launchPdfPreview(intent, filePath)
        } else {
            iBaseActivity.showToast(obj.getDescription())
        }
    }

    /**
     * Adds the package name, server data, PDF path, license info, stamp file and current user to
     * the intent. It is then started in a new task.
     */
    private fun launchPdfPreview(intent: Intent, filePath: String) {
        intent.setClassName(
                context,
                PDFPreviewActivity::class.java.canonicalName!!
        )
        intent.putExtra(
                "pkg_name_key",
                AKApplication.getAsimPackageName()
        )
        intent.putExtra(
                "server_info_key",
                AppConfigManager.getInstance().server.severData
        )
        intent.putExtra("pdf_file_key", filePath)
        intent.putExtra("k_g_license_key", AppConfigManager.getInstance().almeTixLicenseInfo)
        intent.putExtra("stamp_file_key", PrivateInfoManager.instance.signatureInfo)
        intent.putExtra("aim_user", UserManager.getInstance().userMe)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Sends the chosen operation, the workflow id and the collected operator names to the opinion
     * screen.
     */
    private fun startApprovalOpinion(operator: String) {
        Exception("check invole").printStackTrace()
        val intent = Intent(this, ApprovalOpinionActivity::class.java)
        intent.putExtra("EXTRA_OPERATOR_TYPE", operator)
        intent.putExtra("workflowidBundleKey", workflowId)
        intent.putStringArrayListExtra("EXTRA_TURN_OVER_BLOCK", operatorNames)
        startActivity(intent)
    }

    /**
     * Extras are read before the presenter is created, so getWorkFlowId and getType already hold
     * values. Details are requested last.
     */
    private fun init() {
        workflowId = intent.getStringExtra("workflowidBundleKey") ?: ""
        approvalType = intent.getStringExtra("EXTRA_APPROVAL_TYPE") ?: ""
        bindBackButton()
        initView()
        EventBus.getDefault().register(this)
        presenter = ApprovalDetailsPresenterImpl(this)
        presenter!!.getApprovalDetails()
    }

    /**
     * Clicks on undo and expedite pass through throttleFirst(2 s). Taps at 0 s, 1 s and 2.5 s let
     * through only 0 s and 2.5 s. The cc list uses a 5-column grid.
     */
    private fun initView() {
        btnAgree.setOnClickListener(::onAgreeClick)
        btnReject.setOnClickListener(::onRejectClick)

        mBtnUndo.clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe(::showCancelConfirm) //每2秒点击一次/

        mBtnExpedite.clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe(::onExpediteNotify) //每2秒点击一次/

        mRVDetailsContent.layoutManager = LinearLayoutManager(this)
        mRvOperatorStep.layoutManager = LinearLayoutManager(this)
        mRvCc.layoutManager = GridLayoutManager(this, 5)
        mRvCc.isFocusable = false
    }

    override fun closePage() {
        finish()
    }

    /**
     * Each registration made in init and initWorkflow is undone here, and pending timers are
     * cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        disposables.clear()
        KVSignalManager.getInstance().removeKVHandler(kvHandler)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any RefreshApprovalStatusEvent closes the page, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshApprovalStatusEvent) {
        finish()
    }

    /**
     * Returns null before the presenter exists; otherwise it mirrors the choice in
     * inflateRecyclerView.
     */
    override fun recyclerView(): RecyclerView? {
        val p = presenter ?: return null
        return if (p.isDocApprovalAndSignature()) {
            signatureAttachRV
        } else {
            mRvDetailAttachments
        }
    }

    override fun setStatusText(status: String) {
        mTVApprovalStatus.text = status
    }

    override fun showApprovalLayout() {
        mBottomContainer.visible()
        layoutApproval.visible()
    }

    /**
     * Reads the "cc" entry of the workflow data as a list of strings. The cc layout stays hidden
     * when the entry is missing or empty.
     */
    override fun showCC(workflowBean: ApprovalDetailsBean.WorkflowBean<*>) {
        var ccList = arrayListOf<String>()
        val fieldsMap = workflowBean.getData() as LinkedTreeMap<String, *>
        fieldsMap.keys.forEach {
            if ("cc" == it) {
                ccList = fieldsMap["cc"] as (ArrayList<String>)
            }
        }
        if (ccList.size > 0) {
            mLayoutCc.visible()
            val avatarAdapter = UserAvatarAdapter(this, ccList, true)
            mRvCc.adapter = avatarAdapter
            avatarAdapter.notifyDataSetChanged()
            avatarAdapter.setAvatarOnClickListener(::onCcAvatarClick)
        }
    }

    /**
     * Fills the header, the field adapter and the operator-step adapter, then collects operator
     * names. Finally it swaps the empty view for the scroll view.
     */
    override fun showCustomView(workflowBean: ApprovalDetailsBean.WorkflowBean<*>) {
        GlideImageManager.getInstance().displayUserAvatar(workflowBean.getAuthor(), mIVAuthorAvatar)
        mIVAuthorAvatar.setOnClickListener { view ->
            onAuthorAvatarClick(workflowBean, view)
        }
        mTVApprovalName.text = workflowBean.getApprovalTitle()
        mTVApprovalStatus.text = workflowBean.getStatus()
        mTVWorkFlowID.text = workflowBean.getWorkflowid()
        //得出审批内容
        val fieldsMap = workflowBean.getData() as LinkedTreeMap<String, Any>
        detailsAdapter =
                ApprovalDetailsAdapter(
                        this,
                        fieldsMap,
                        (workflowBean.getWorkflowdefineid()))
        mRVDetailsContent.adapter = detailsAdapter
        detailsAdapter?.notifyDataSetChanged()
        //得出办理步骤群组显示
        var opRecords = workflowBean.getOpRecord()
        opRecords?.run {
            val adapter =
                    ApprovalRecordAdapter(
                            this@ApprovalDetailsActivity,
                            this,
                            presenter!!.isDocApprovalAndSignature()
                    )
            mRvOperatorStep.adapter = adapter
            adapter.initCommentCheckListener(::onCommentClick)
            adapter.notifyDataSetChanged()
            adapter.setAvatarOnClickListenter { view ->
                onOperatorAvatarClick(view)
            }
            // fromIterable without a scheduler emits synchronously, so every operator is added
            // before the current user's name is appended last.
            Observable.fromIterable(this)
                    .subscribe {
                        collectOperator(it)
                    }.run {
                        operatorNames.add(UserManager.getInstance().userMe.name)
                        disposables.add(this)
                    }
        }
        mEmptyView.gone()
        mRootScrollView.visible()
    }

    override fun showEmptyView() {
        mEmptyView.visible()
    }

    /**
     * Shows the error hint in a dialog and dismisses it 2 seconds later on the main thread. The
     * disposable is kept so onDestroy cancels a pending dismiss.
     */
    override fun showExpediteError(errorHint: String) {
        val dialogView: View = mRootView.inflateLayout(
                ResourceIds2.dialog_error_expedite
        )
        val tvErrorHint = dialogView.findViewById<TextView>(IdRes2.tvErrorHint)
        tvErrorHint.text = errorHint
        val errorDialog = AlertDialog.Builder(this).setView(dialogView).create()
        AutoSizeHelper.cancelAutoSize(this)
        errorDialog.show()
        Observable.timer(2, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    dismissDialogTick(errorDialog, it)
                }.run {
                    disposables.add(this)
                }
    }

    /**
     * The dialog is sized to 280 by 180 dp after show(). It is dismissed 2 seconds later, like the
     * error dialog.
     */
    override fun showNotifySuccess() {
        val builder = AlertDialog.Builder(this)
        AutoSizeHelper.cancelAutoSize(this)
        val dialog = builder.setView(ResourceIds2.dialog_show_status).create()
        dialog.show()
        dialog.window?.setLayout(DimensionHelper.dipToPx(this, 280f), DimensionHelper.dipToPx(this, 180f))
        Observable.timer(2, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    dismissAfterDelay(dialog, it)
                }.run {
                    disposables.add(this)
                }
    }

    /**
     * Shows the bottom container with the proposer layout, the counterpart of showApprovalLayout.
     */
    override fun showProposerLayout() {
        mBottomContainer.visible()
        mLayoutProser.visible()
    }

    /**
     * Makes the status image visible before setting its resource.
     */
    override fun showStatusImage(resourceId: Int) {
        mStatusImg.visible()
        mStatusImg.setImageResource(resourceId)
    }

    /**
     * Forwards the failure value v to the KV peer under "submit_signature_result"; k is only
     * logged. Unlike the success handler, it leaves the page open.
     */
    class SignatureUploadFailedHandler : KeyValueHandler {
        override fun handleKV(k: String, v: String) {
            Log.i(TAG, "check in failed k:$k,v:$v")
            KVSignalManager.getInstance().serverTalkToClient("submit_signature_result", v)
        }
    }

}
