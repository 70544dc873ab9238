/*
 * Shows approval notifications as a paged list and lets the user open, agree to, reject or delete
 * each one. The presenter loads pages and calls back refreshData for the first page, which builds
 * a new adapter, and addData for later pages, which appends to it. The loadingMore flag blocks
 * scroll-triggered page requests until a full page of 20 arrives. EventBus events remove rows by
 * workflow id or sequence number and reload the list when one item remains. A long press builds a
 * menu on an io thread, LongClickMenuSubscriber shows it in a dialog, and deleting removes the
 * message either locally or on the server.
 */
package ak.im.ui.activity

import app.im.ColorRes2
import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.module.IMMessage
import ak.im.module.MsgLongClickMenuItem
import im.sdk.manager.MessageManager
import im.sdk.manager.SessionManager
import im.sdk.manager.UserManager
import im.sdk.manager.WorkflowManager
import app.im.ui.view.ApprovalNotificationListAdapter
import app.im.ui.view.LongClickMenuAdapter
import app.im.ui.view.MaxHeightListView
import im.utils.Log
import im.utils.ResourceUtils
import app.presenter.impl.ApprovalNotificationPresenterImpl
import ak.view.AKeyDialog
import app.attach.MessageListView
import app.binding.ApprovalNoticeBinding
import app.contract.ApprovalUnreadPresenter
import app.event.ChatMessageChangeEvent
import app.event.RefreshApprovalStatusEvent
import rx.RxObserver
import app.ui.util.ViewUtils
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.Window
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The presenter drives the screen through the MessageListView callbacks refreshData, addData,
 * deleteMessage and notifyDataChanged.
 */
class ApprovalNotificationActivity : SwipeBackActivity(), MessageListView {
    /**
     * One listener instance is shared by the content long-press of every row through
     * bindAdapterListeners.
     */
    private val longClickListener = View.OnLongClickListener { v -> onMessageLongClick(v) }
    private lateinit var binding: ApprovalNoticeBinding

    /**
     * Internal so LongClickMenuSubscriber can remove rows. It stays null until refreshData
     * receives a non-empty list, so every call made through it before then does nothing.
     */
    internal var adapter: ApprovalNotificationListAdapter? = null

    private var presenter: ApprovalUnreadPresenter? = null

    /**
     * Set to true when a next page is requested. Only a full page of 20 clears it, so after a
     * shorter page no further scroll load fires.
     */
    private var loadingMore = false

    companion object {
        var TAG: String = "ApprovalNotificationActivity:"
    }

    /**
     * The view tag must be an ApprovalNoticeInfo or the cast throws. The author's name and the
     * current user's name are passed together as the EXTRA_TURN_OVER_BLOCK list.
     */
    private fun startOpinionActivity(view: View, operatorType: String) {
        val noticeInfo = view.tag as IMMessage.ApprovalNoticeInfo<*>
        val turn2Blocker = arrayListOf(noticeInfo.author, UserManager.getInstance().userMe.name)
        val intent = Intent()
        intent.setClass(this, ApprovalOpinionActivity::class.java)
        intent.putExtra("EXTRA_OPERATOR_TYPE", operatorType)
        intent.putExtra("workflowidBundleKey", noticeInfo.workflowid)
        intent.putStringArrayListExtra("EXTRA_TURN_OVER_BLOCK", turn2Blocker)
        startActivity(intent)
    }

    /**
     * The presenter must exist before loadApprovals is called. The isRegistered guard keeps
     * EventBus from throwing on a second registration. Pull-to-refresh and the empty text both
     * reload from the first page.
     */
    private fun initView() {
        binding.approvalNotificationList?.layoutManager = LinearLayoutManager(this)
        presenter = ApprovalNotificationPresenterImpl(this)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        presenter?.loadApprovals()
        binding.pullRefreshLayout.setRefreshStyle(4)
        binding.pullRefreshLayout.setOnRefreshListener({ reloadApprovals() })
        binding.emptyText.setOnClickListener { v -> onRetryClick(v) }
        binding.approvalNotificationList?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // With 20 items, last visible position 19 equals 20 - 1, so one next-page request
                // is sent. Later scroll-state changes are ignored while loadingMore stays true.
                val totalCount = binding.approvalNotificationList.getLayoutManager()!!.getItemCount()
                val lastVisibilityCount =
                    (binding.approvalNotificationList.getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()
                // load the next page once the last item becomes visible
                if (!loadingMore && lastVisibilityCount == totalCount - 1) {
                    loadingMore = true
                    presenter?.loadNextPage()
                }
            }
        })
    }


    /**
     * Runs on the io scheduler from deleteMessageInServer, so the blocking server call stays off
     * the main thread. It emits the result string once and then completes.
     */
    private fun deleteChatMsgOnServer(
        aKeySessionId: String,
        msgIdList: List<Long>,
        oe: ObservableEmitter<String>
    ) {
        val result = MessageManager.getInstance().delSingleChatMsgToServer(aKeySessionId, msgIdList)
        oe.onNext(result)
        oe.onComplete()
    }


    /**
     * Returns a cold observable, so the menu is filled only on subscription, on the io thread
     * chosen in onMessageLongClick.
     */
    private fun buildLongClickMenus(tmsg: ChatMessage): Observable<ArrayList<MsgLongClickMenuItem>> {
        val menuMap = SparseArray<MsgLongClickMenuItem>()
        menuMap.clear()

        return Observable.create { subscriber1 ->
            fillMenuItems(menuMap, subscriber1)
        }
    }

    /**
     * The SparseArray is keyed by operation type and read back by index through keyAt, which
     * orders the menu by ascending key. Putting the same key twice keeps only one entry.
     */
    private fun fillMenuItems(
        menuMap: SparseArray<MsgLongClickMenuItem>,
        subscriber: ObservableEmitter<ArrayList<MsgLongClickMenuItem>>
    ) {

        val deleteLocal = ResourceUtils.getString(context, StringResourceIds.delete_local)
        // 6: delete-local menu entry
        val deleteI = MsgLongClickMenuItem(
            6,
            deleteLocal
        )
        menuMap.put(6, deleteI)
        val menuList = java.util.ArrayList<MsgLongClickMenuItem>(menuMap.size())

        for (i in 0 until menuMap.size()) {
            val menuItem = menuMap.get(menuMap.keyAt(i))
            menuList.add(menuItem)
        }
        Log.i(TAG, "check thread-normal:" + Thread.currentThread().name)
        subscriber.onNext(menuList)
        subscriber.onComplete()
    }

    private fun reloadApprovals() {
        presenter?.loadApprovals()
    }

    private fun onRetryClick(iew: View) {
        presenter?.loadApprovals()
    }

    /**
     * The view tag must be a ChatMessage. Returning true consumes the long press at once, while
     * the menu appears later. Each press creates a new subscriber, so each press gets its own
     * dialog.
     */
    private fun onMessageLongClick(iew: View): Boolean {
        val tmsg = iew.tag as ChatMessage
        val startMillis = System.currentTimeMillis()
        buildLongClickMenus(tmsg).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LongClickMenuSubscriber(startMillis, this, tmsg))
        Log.d(TAG, "message content long click, return true")
        return true
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onEmptyRetryClick(view: View) {
        presenter?.loadApprovals()
    }

    /**
     * Rebinds the click, agree, reject and long-click handlers. refreshData creates a new adapter
     * every time, so this is called after each one. A null adapter gets nothing.
     */
    private fun bindAdapterListeners(adapter: ApprovalNotificationListAdapter?) {
        if (adapter != null) {
            adapter.setClickListener { view -> onItemClick(view) }
            adapter.setOnAgreeClickListener { view -> onAgreeClick(view) }
            adapter.setOnRejectCLickListener { view -> onRejectClick(view) }
            adapter.setContentOnLongClickListener(longClickListener)
        }
    }

    /**
     * Row clicks carry the ChatMessage as their tag, while the agree and reject buttons carry the
     * ApprovalNoticeInfo directly.
     */
    private fun onItemClick(view: View) {
        val chatMessage = view.tag as ChatMessage
        val noticeInfo = chatMessage.approvalNoticeInfo
        startDetailActivity(noticeInfo)
    }

    /**
     * Nothing happens if the workflow definition is not found. A document approval with signature
     * opens the detail screen. For is61Suo the accept is sent directly with no opinion screen. Any
     * other type opens the opinion screen. A null workflowid is sent as an empty string.
     */
    private fun onAgreeClick(view: View) {
        val noticeInfo = view.tag as IMMessage.ApprovalNoticeInfo<*>
        val workflowManager = WorkflowManager.getInstance()
        val workflowInfo1 = workflowManager.getBaseWorkflowById(noticeInfo.workflowdefineid)
        if (workflowInfo1 != null) {
            if (workflowInfo1.isDocApprovalAndSignature()) {
                startDetailActivity(noticeInfo)
            } else if (workflowInfo1.is61Suo()) {
                workflowManager.doOperateForApproval(
                        noticeInfo.workflowid ?: "",
                        "accept", iBaseActivity, false
                )
            } else {
                startOpinionActivity(view, "accept")
            }
        }
    }

    /**
     * Unlike agree, a definition that is not found falls through to the opinion screen, and there
     * is no detail-screen branch.
     */
    private fun onRejectClick(view: View) {
        val info = view.tag as IMMessage.ApprovalNoticeInfo<*>
        val workflowManager = WorkflowManager.getInstance()
        val workflowInfo1 = workflowManager.getBaseWorkflowById(info.workflowdefineid)
        if (workflowInfo1?.is61Suo() == true) {
            workflowManager.doOperateForApproval(
                    info.workflowid ?: "",
                    "reject", iBaseActivity, false
            )
        } else {
            startOpinionActivity(view, "reject")
        }
    }

    /**
     * The approval type is "processing" while the status is "processing". Otherwise it is
     * "created" when the current user is the author and "cced" when not. For example, status
     * "done" with the current user as author gives "created".
     */
    private fun startDetailActivity(noticeInfo: IMMessage.ApprovalNoticeInfo<*>) {
        var approvalType: String?
        if (noticeInfo.status != "processing") {
            approvalType =
                if (UserManager.getInstance().userMe.name == noticeInfo.author) "created" else "cced"
        } else {
            approvalType = "processing"
        }

        Intent().apply {
            setClass(this@ApprovalNotificationActivity, ApprovalDetailsActivity::class.java)
            putExtra("workflowidBundleKey", noticeInfo.workflowid)
            putExtra("EXTRA_APPROVAL_TYPE", approvalType)
            startActivity(this)
        }
    }

    /**
     * A null or empty page is returned unchanged and leaves loadingMore true. After an empty next
     * page, scrolling therefore no longer requests pages.
     */
    override fun addData(kt: MutableList<ChatMessage>?): MutableList<ChatMessage>? {
        if (kt == null || kt.isEmpty()) {
            Log.w(TAG, "ApprovalList is null cancel update")
            return kt
        }
        adapter?.addData(kt)
        // a full page means more items may follow
        if (kt.size >= 20) {
            loadingMore = false
        }
        return kt
    }

    /**
     * The row is removed by workflow id, not by sequence number.
     */
    override fun deleteMessage(chatMessage: ChatMessage) {
        adapter?.deleteItemById(chatMessage.approvalNoticeInfo.workflowid)
    }

    /**
     * The server call runs on io and the result is handled on the main thread. Any result other
     * than "success" shows a toast and leaves the row in place.
     */
    fun deleteMessageInServer(sessionId: String, seqNos: MutableList<Long>, workFlowId: String) {
        Observable.create { emitter: ObservableEmitter<String> ->
            deleteChatMsgOnServer(
                sessionId,
                seqNos,
                emitter
            )
        }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<String>() {
                override fun onNext(t: String) {
                    if ("success" != t) {
                        iBaseActivity.showToast(StringResourceIds.delete_failed)
                        return
                    }
                    adapter?.deleteItemById(workFlowId)
                }
            })
    }

    override fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 这里window.requestFeature必须在setContentView之前
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // binding must be assigned before initView runs, because initView reads its views.
        binding = ApprovalNoticeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backIcon.setOnClickListener { v -> onBackClick(v) }
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the registration in initView, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        presenter?.destroy()
    }

    /**
     * Removes the row whose workflow status changed. If exactly one item remains afterwards, the
     * first page is reloaded. A count of zero does not trigger a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshApprovalStatusEvent) {
        val workFlowID = event.workFlowId
        adapter?.deleteItemById(workFlowID)
        if (adapter?.itemCount == 1) {
            presenter?.loadApprovals()
        }
    }

    override fun onResume() {
        super.onResume()
        // Unread state is cleared on every resume, not only on the first display.
        presenter?.clearUnread()
    }

    override fun onStart() {
        super.onStart()
        this.finishWhenUnSe()
    }

    /**
     * The refresh spinner is stopped first on both paths. An empty result hides the list, shows
     * the empty text and replaces its click handler with onEmptyRetryClick. Both handlers reload
     * from the first page.
     */
    override fun refreshData(kt: MutableList<ChatMessage>?): MutableList<ChatMessage>? {
        binding.pullRefreshLayout.isRefreshing = false
        if (kt == null || kt.isEmpty()) {
            Log.w(TAG, "empty list")
            ViewUtils.gone(binding.approvalNotificationList)
            ViewUtils.visible(binding.emptyText)
            binding.emptyText.setOnClickListener { view -> onEmptyRetryClick(view) }
            return kt
        }
        Log.i(TAG, "set pull refresh visible")
        ViewUtils.gone(binding.emptyText)
        ViewUtils.visible(binding.pullRefreshLayout)
        // Requires exactly 20 here, while addData accepts 20 or more.
        if (kt.size == 20) {
            loadingMore = false
        }
        // A new adapter replaces the old one, dropping any pages that were appended before.
        this.adapter = ApprovalNotificationListAdapter(this, kt)
        bindAdapterListeners(adapter)
        binding.approvalNotificationList.adapter = adapter
        binding.approvalNotificationList.setVisibility(View.VISIBLE)
        return kt
    }

    /**
     * Handles only messages whose sender starts with "notification_workflow". Matching rows are
     * removed by sequence number, and the list is reloaded when one item is left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatMessageChangeEvent) {
        val tmpMsg = event.chatMessage
        val sessionId = tmpMsg.from
        if (!sessionId.startsWith("notification_workflow")) {
            return
        }
        adapter?.deleteItemBySeqNO(event.chatMessage.getmSeqNO())
        if (adapter?.itemCount == 1) {
            presenter?.loadApprovals()
        }
    }


    /**
     * One instance is created per long press. It holds the activity and the pressed message until
     * the menu dialog is used.
     */
    class LongClickMenuSubscriber internal constructor(
        private val startTime: Long,
        private val activity: ApprovalNotificationActivity,
        private val message: ChatMessage
    ) : RxObserver<ArrayList<MsgLongClickMenuItem>>() {
        var arrayAdapter: LongClickMenuAdapter? = null


        /**
         * The dialog is dismissed before acting. The session id comes from the existing session
         * when it has a non-empty id, and is generated from tmsg.with otherwise.
         */
        private fun onMenuItemSelected(
            tmsg: ChatMessage,
            dialog: AKeyDialog,
            activity: ApprovalNotificationActivity,
            arg0: AdapterView<*>,
            arg1: View,
            which: Int,
            arg3: Long
        ) {
            val opType =( arg1.tag as MsgLongClickMenuItem).getmOpType()
            Log.i(TAG, "which it:$which")
            dialog.dismiss()
            // 6: delete-local menu entry
            if (6 == opType) {

                val sessionID: String
                val tmpSession = SessionManager.getInstance().getAKSession(tmsg.with)
                if (tmpSession != null && !TextUtils.isEmpty(tmpSession.sessionId)) {
                    sessionID = tmpSession.sessionId
                } else {
                    sessionID =
                        SessionManager.getInstance().generateSessionID(tmsg.with)
                }
                // A missing sequence number is recovered from the stored copy found by uniqueId.
                // For example, seqNo 0 with a stored copy holding 57 becomes a server delete of
                // [57]. With no stored copy the delete stays local.
                if (tmsg.getmSeqNO() < 1) {
                    val oldMsg =
                        MessageManager.getInstance().getOneMessageByUniqueId(tmsg.uniqueId)
                    if (oldMsg != null) {
                        tmsg.setmSeqNO(oldMsg.getmSeqNO())
                    }
                }
                val seqNOs = java.util.ArrayList<Long>()
                seqNOs.add(tmsg.getmSeqNO())
                Log.i(
                    TAG,
                    "delete-singleChatMsg,session id:" + sessionID + ",seqNo:" + tmsg.getmSeqNO()
                )
                // without a server sequence number the message only exists locally
                if (tmsg.getmSeqNO() < 1) {
                    // The local path deletes the history row and the attachment, updates the
                    // session's last message, and then removes the list row.
                    MessageManager.getInstance().delChatHisById(tmsg.id)
                    MessageManager.getInstance().deleteChatMessageAttachment(tmsg)
                    SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(
                        tmsg
                    )
                    activity.adapter?.deleteItemById(tmsg.approvalNoticeInfo.workflowid)
                } else {
                    // On the server path, the row is removed only after the server answers
                    // "success".
                    activity.deleteMessageInServer(
                        sessionID,
                        seqNOs,
                        tmsg.approvalNoticeInfo.workflowid
                    )
                }
            }
        }

        private fun onCancelClick(dialog: AKeyDialog, arg1: View) {
            dialog.dismiss()
        }

        override fun onNext(menus: java.util.ArrayList<MsgLongClickMenuItem>) {
            Log.i(
                TAG,
                "check time:" + (System.currentTimeMillis() - startTime)
            )
            // The first emission builds and shows the dialog. Any later emission is appended to
            // the same adapter through addMenu. fillMenuItems emits once, so each press shows one
            // dialog.
            if (arrayAdapter == null) {
                arrayAdapter = LongClickMenuAdapter(
                    activity.context,
                    menus
                )
                val menuListView = MaxHeightListView(activity.context)
                menuListView.overScrollMode = View.OVER_SCROLL_NEVER
                menuListView.adapter = arrayAdapter
                // A transparent divider with zero height removes the visible lines between menu
                // items.
                menuListView.setDivider(activity.resources.getDrawable(ColorRes2.transparent_absolute))
                menuListView.setDividerHeight(0)
                val builder = AKeyDialog(
                    activity.context
                ).setContentView(menuListView).setViewWidth(236)
                    .setCanceledOnTouchOutside(true)
                menuListView.setOnItemClickListener { arg0, arg1, which, arg3 ->
                    onMenuItemSelected(message,
                        builder,
                        activity,
                        arg0,
                        arg1,
                        which,
                        arg3)
                }
                builder.setPositiveButton(
                    ResourceUtils.getString(
                        activity.context,
                        StringResourceIds.cancel
                    )
                ) { arg1 -> onCancelClick(builder, arg1) }
                // Touching outside the dialog or pressing the cancel button closes it without
                // acting.
                builder.show()
                return
            }
            arrayAdapter!!.addMenu(menus)
        }
    }
}
