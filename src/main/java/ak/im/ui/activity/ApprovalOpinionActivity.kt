/*
 * Lets the user accept, reject or forward a workflow item with a typed reason, and serves as the
 * view that WorkflowOperatePresenterImpl reads operate, nextoperator, workflow id and reason from.
 * The intent's operator type picks the layout: "accept" shows the reason field with the forward
 * and agree buttons, and anything else shows the reject button. Each button sets operate and then
 * calls postOprator. Forward instead opens a user picker first and posts only once the selected
 * user comes back in onActivityResult.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import im.utils.AkeyChatUtils
import app.presenter.impl.WorkflowOperatePresenterImpl
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import app.binding.ApprovalOpinionBinding
import app.contract.OperatorPresenter
import com.jakewharton.rxbinding2.view.RxView
import app.ui.util.ViewUtils
import app.attach.WorkflowOperateView
import java.util.concurrent.TimeUnit

class ApprovalOpinionActivity :SwipeBackActivity(),WorkflowOperateView {
    private lateinit var binding: ApprovalOpinionBinding
    private var presenter: OperatorPresenter? = null
    /**
     * lateinit, so reading it before assignment throws; each click handler assigns it before
     * posting or opening the picker.
     */
    private lateinit var operate :String
    /**
     * Assigned only in onActivityResult after a user is picked, so it stays unset after a plain
     * accept or reject.
     */
    private lateinit var nextoperator :String
    override fun getOperate() = operate
    override fun getNextoperator() = nextoperator

    private var operatorType =""

    private var workFlowId =""
    override fun getWorkFlowId() = workFlowId
    private var turnOverBlockList =ArrayList<String>()

    private fun initListeners() {
        binding.mainHeadBack.setOnClickListener {
            finish()
        }

    }
    private fun init() {
        initListeners()
        initView()
        // Any value other than exactly "accept", including a missing extra turned into "", leads
        // to the reject layout.
        operatorType = intent.getStringExtra("EXTRA_OPERATOR_TYPE")?:""
        workFlowId = intent.getStringExtra("workflowidBundleKey")?:""
        turnOverBlockList = intent.getStringArrayListExtra("EXTRA_TURN_OVER_BLOCK")?: ArrayList()
        presenter = WorkflowOperatePresenterImpl(this)
        if ("accept" ==  operatorType){
            showAgreeLayout()
        }else
            showRejectLayout()
    }

    private fun initView() {
        // throttleFirst keeps only the first click in each 500 ms window, so a double tap posts or
        // opens the picker once.
        RxView.clicks(binding.mBtnTurnOver)
                .throttleFirst(500,TimeUnit.MILLISECONDS)
                .subscribe {
                    // A reason the presenter reports as too long stops the forward with a toast
                    // before the picker opens.
                    if (presenter?.checkReasonOverflow() == true){
                        iBaseActivity.showToast(StringResourceIds.approval_reason_overflow_hint)
                        return@subscribe
                    }
                    operate = "forward"
                    // Posting is deferred: the chosen user arrives in onActivityResult, which
                    // calls postOprator while operate is still "forward".
                    AkeyChatUtils.startSelectUserActivity(iBaseActivity,turnOverBlockList,true)
                }
       RxView.clicks(binding.btnAgree)
                .throttleFirst(500,TimeUnit.MILLISECONDS)
                .subscribe {
                    operate = "accept"
                    presenter?.postOprator()
        }
        RxView.clicks(binding.btnReject)
                .throttleFirst(500,TimeUnit.MILLISECONDS)
                .subscribe {
                    operate = "reject"
                    presenter?.postOprator()
                }

    }

    override fun closePage() {
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0,0)
    }

    override fun getReason(): String = binding.mETReason.text.toString().trim()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val RESULT_OK = -1
        when (requestCode) {
            RESULT_OK -> {}
            // Only request code 16 with non-null data is acted on; the first returned id is cut at
            // its first "@", e.g. "u1@host" becomes "u1", and an empty list leaves nextoperator as
            // "".
            16 ->
                if (data != null) {
                    val userId = data.getStringArrayListExtra("aim_user_list")
                    var nuixId = ""
                    if (userId != null && userId.size > 0) {
                        // keep only the part before the "@" of the selected user
                        nuixId = userId[0].split("@")[0]
                    }
                    nextoperator = nuixId
                    presenter?.postOprator()
                }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        binding = ApprovalOpinionBinding.inflate(layoutInflater)
        setContentView(binding.root)


        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destory()
    }

    override fun showAgreeLayout() {
        ViewUtils.visible(binding.mETReason)
        binding.mETReason.setHint(StringResourceIds.agree_et_hint)
        ViewUtils.visible(binding.mBtnTurnOver)
        ViewUtils.visible(binding.btnAgree)

    }
    /**
     * Unlike the accept layout, this only changes the hint and reveals the reject button; it
     * leaves the reason field and the forward button as they are.
     */
    override fun showRejectLayout() {
        binding.mETReason.setHint(StringResourceIds.reject_et_hint)
        ViewUtils.visible(binding.btnReject)
    }

    companion object {
        private const val TAG = "ApprovalOpinionActivity"
    }
}
