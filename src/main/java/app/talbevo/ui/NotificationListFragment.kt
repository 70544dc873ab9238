/*
 * Shows one type of friend and group notification as a paged list and handles the actions on each
 * item. Pages come from a NotificationPresenter into refreshData and addData. While a page request
 * is pending, isLoadingMore stops the scroll listener from asking again. Agree and reject go
 * through an InviteResponder. Delete removes a message locally or on the server, depending on its
 * sequence number. Withdraw opens a dialog that requests an SMS code and then sends it in a
 * CanceledComplainIQ over XMPP. EventBus events from elsewhere remove, insert or reload items. The
 * complaint fields iq, req, phone and countdownSeconds are shared by the dialog, its network
 * callbacks and the countdown.
 */
package app.talbevo.ui

import app.im.LayoutResourceIds
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.module.ComplaintCodeTime
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.MessageManager
import im.sdk.manager.NoticeManager
import im.sdk.manager.FriendsMucNotifier
import im.sdk.manager.SessionManager
import im.sdk.manager.UserManager
import im.sdk.manager.XmppConnectionManager
import ak.im.ui.activity.ApprovalNotificationActivity
import ak.im.ui.activity.BaseFragment
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.BaseActivityDelegate
import ak.im.ui.activity.NotificationDetailsActivity
import app.im.ui.view.LinearLayoutManagerWithScrollTop
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import app.presenter.impl.FriendRequestHandler
import app.presenter.impl.NotificationPresenterImpl
import app.smack.CanceledComplainIQ
import app.smack.CanceledComplainReqIdIq
import ak.view.AKeyDialog
import app.adapter.NotificationListAdapter
import app.binding.NotificationListBinding
import app.event.BurnMessageEvent
import app.event.ChatMessageChangeEvent
import app.event.DealResultEvent
import app.event.SwitchToMainEvent
import app.event.ToastEvent
import app.event.ToggleState
import app.event.UserEvent
import app.contract.InviteResponder
import app.contract.NotificationPresenter
import app.attach.ChatMessageListView
import app.attach.FriendRequestView
import rx.RxObserver
import app.config.RxSchedulersUtil
import app.ui.util.ViewUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jivesoftware.smack.packet.Stanza
import java.util.concurrent.TimeUnit

/**
 * Acts as ChatMessageListView for the presenter's list callbacks and as FriendRequestView for the
 * friend request handler; initViews passes this fragment to both.
 */
class NotificationListFragment : BaseFragment(), ChatMessageListView, FriendRequestView {

    /**
     * Set only between onCreateView and onDestroyView; getBinding throws through !! outside that
     * window.
     */
    private var binding: NotificationListBinding? = null
    private var adapter: NotificationListAdapter? = null
    private var presenter: NotificationPresenter? = null
    private var actionPresenter: InviteResponder? = null
    /**
     * True while a next-page request is pending, or once a short page has shown the list has
     * ended; the scroll listener requests a page only while it is false.
     */
    private var isLoadingMore = false
    /**
     * Read from the arguments in onCreateView, under the key newInstance writes;
     * getNotificationListType falls back to a default when it is null.
     */
    private var notificationType: String? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Error label of the complaint dialog shown last; cancelComplaint reassigns it each time it
     * builds a dialog.
     */
    var codeErrorHint: TextView? = null
    /**
     * Ticker of the verify-code button; it is disposed when the dialog closes or the count reaches
     * zero.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Number shown in the complaint dialog; onWithdrawClick sets it before calling
     * cancelComplaint.
     */
    var phone: String = ""
    /**
     * Id of the complaint being withdrawn. It keys complaintCodeTimeHashMap and is the submit
     * target when req is empty.
     */
    var iq: String = ""
    /**
     * Request id the server returned for the SMS code; it stays empty until that response arrives.
     */
    var req: String = ""
    /**
     * Seconds left, written by startCountdown and decremented on an io thread by
     * decrementCountdown.
     */
    private var countdownSeconds = 10

    @SuppressLint("CheckResult")
    fun cancelComplaint(id: String) {
        iq = id
        req = ""
        val alert = AKeyDialog(context)
        val view = layoutInflater.inflate(LayoutResourceIds.complaint_submit_layout, null)
        val postCodeBut = view.findViewById<TextView>(ResourceIds.btn)
        val code = view.findViewById<EditText>(ResourceIds.code)
        val phoneView = view.findViewById<TextView>(ResourceIds.phone)
        phoneView.text = ResourceUtils.getString(context, StringResourceIds.ca_phone) + phone
        postCodeBut.setOnClickListener { view -> this.submitCancelComplaint(view) }
        alert.setOnDismissListener { this.resetVerifyButton(postCodeBut) }

        // Resume the countdown if a code was requested less than a minute ago
        val hasSMS = AppConfigManager.getInstance().complaintCodeTimeHashMap.containsKey(iq)
        // Example: a code requested 12500 ms ago gives 12500 / 1000 = 12 and 60 - 12 = 48 seconds
        // left, and the saved req is restored. At 59000 ms it gives 60 - 59 = 1 second. Older
        // entries are removed, so a new code can be requested at once.
        if (hasSMS) {
            val complaintCodeTime = AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]!! as ComplaintCodeTime
            val timeNow = System.currentTimeMillis()
            val timeDifference = timeNow - complaintCodeTime.time
            if (timeDifference <= 59000) {
                req = complaintCodeTime.req
                val secondsRemaining = 60 - (timeDifference / 1000).toInt()
                startCountdown(postCodeBut, secondsRemaining)
            } else {
                AppConfigManager.getInstance().complaintCodeTimeHashMap.remove(iq)
            }
        }

        val submitBut = view.findViewById<Button>(ResourceIds.submit)
        submitBut.setOnClickListener { view -> onSubmitComplaintClick(code, alert, view) }

        val cancelBut = view.findViewById<TextView>(ResourceIds.cancel)
        cancelBut.setOnClickListener { view -> onDismissDialogClick(alert, view) }

        codeErrorHint = view.findViewById<TextView>(ResourceIds.error_hint)
        // The label stays hidden until a submit response carries a return code that
        // handleSubmitComplaintResponse does not close the dialog for.
        ViewUtils.gone(codeErrorHint)
        alert.setContentView(view)
        alert.setViewWidth(270)
        alert.show()
    }

    /**
     * Starts the 60-second countdown and stores the request time with an empty req before the
     * network call. Because of this order, reopening the dialog before the server answers still
     * resumes the countdown. The reqid from the response is later written into this same map
     * entry.
     */
    private fun submitCancelComplaint(view: View) {
        startCountdown(view as TextView)
        AppConfigManager.getInstance().complaintCodeTimeHashMap[iq] = ComplaintCodeTime(System.currentTimeMillis(),"", iq)
        val obs = XmppConnectionManager.getInstance().sendIQWithRx(CanceledComplainReqIdIq(iq))
            .map { iq -> extractCancelReqIdResponse(iq) }
        obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.handleCancelComplaintResponse(it) },
                { this.handleCancelComplaintError(it) }
            )
    }

    /**
     * Casts the emitted stanza back to CanceledComplainReqIdIq to read its parsed response. Any
     * other stanza type throws ClassCastException inside map, which then reaches
     * handleCancelComplaintError.
     */
    private fun extractCancelReqIdResponse(iq: Stanza): Akeychat.CanceledComplainReqIDResponse {
        val cIq = iq as CanceledComplainReqIdIq
        return cIq.getmResponse()
    }

    /**
     * A nonzero return code shows the server's description as a toast, and success without a reqid
     * shows a generic failure. Only success with a reqid stores it, both in req and in the map
     * entry. That entry may have been removed meanwhile, hence the nullable cast.
     */
    private fun handleCancelComplaintResponse(response: Akeychat.CanceledComplainReqIDResponse) {
        val result = response.result
        if (result.returnCode != 0) {
            Log.i("NotificationListFragment", "cancelComplaint failed code is " + result.returnCode + ",des is " + result.description)
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(result.description))
        } else if (response.hasReqid()) {
            val complaintCodeTime = AppConfigManager.getInstance().complaintCodeTimeHashMap[iq] as ComplaintCodeTime?
            complaintCodeTime?.req = response.reqid
            req = response.reqid
        } else {
            Log.i("NotificationListFragment", "cancelComplaint failed code is " + result.returnCode + ",des is " + result.description + "," + response)
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure)))
        }
    }

    private fun handleCancelComplaintError(e: Throwable) {
        Log.i("NotificationListFragment", "cancelComplaint failed " + e.message)
        e.printStackTrace()
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure)))
    }

    /**
     * Returns without sending when no code was typed. Otherwise it sends the code against req if
     * the server issued one, or against the complaint id in iq.
     */
    private fun onSubmitComplaintClick(code: EditText, alert: AKeyDialog, view: View) {
        val codeText = code.text
        if (codeText == null || codeText.length == 0) return
        val iq = CanceledComplainIQ(if (req.length == 0) this.iq else req, codeText.toString())
        val obs = XmppConnectionManager.getInstance().sendIQWithRx(iq)
            .map { iq1 -> extractComplaintResponse(iq1) }
        obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.handleSubmitComplaintResponse(alert, it) },
                { this.handleSubmitComplaintError(it) }
            )
    }

    /**
     * Same cast as extractCancelReqIdResponse; a mismatched stanza goes to
     * handleSubmitComplaintError.
     */
    private fun extractComplaintResponse(iq: Stanza): Akeychat.CanceledComplainResponse {
        val cIq = iq as CanceledComplainIQ
        return cIq.getmResponse()
    }

    /**
     * Return codes 0 and 20113 both hide the error and close the dialog. 20112 replaces the dialog
     * with a single-button notice. Any other code keeps the dialog open and shows the server
     * description under the code field, so the user can correct the code.
     */
    private fun handleSubmitComplaintResponse(alert: AKeyDialog, response: Akeychat.CanceledComplainResponse) {
        val result = response.result
        if (result.returnCode == 0 ||
            result.returnCode == 20113) {
            ViewUtils.gone(codeErrorHint)
            alert.dismiss()
        } else if (result.returnCode == 20112) {
            alert.dismiss()
            val retryAlert = AKeyDialog(context)
            retryAlert.setTip(ResourceUtils.getString(context, StringResourceIds.comlaint_list_13))
            retryAlert.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.comlaint_list_13)) { view -> onRetryDialogClick(retryAlert, view) }
            retryAlert.show()
        } else {
            codeErrorHint?.let {
                ViewUtils.visible(it)
                it.text = result.description
            }
        }
    }

    /**
     * Only closes the notice; nothing is sent again.
     */
    private fun onRetryDialogClick(alert: AKeyDialog, view: View) {
        alert.dismiss()
    }

    private fun handleSubmitComplaintError(e: Throwable) {
        Log.i("NotificationListFragment", "CancelComplaintSubmitIQ failed " + e.message)
        e.printStackTrace()
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure)))
    }

    private fun onDismissDialogClick(alert: AKeyDialog, view: View) {
        alert.dismiss()
    }

    /**
     * Runs on every dialog dismissal and also when the count reaches zero, so it may dispose an
     * already finished ticker; the ?. call covers a dialog closed before any countdown started.
     */
    private fun resetVerifyButton(postCodeBut: TextView) {
        countdownDisposable?.dispose()
        postCodeBut.text = ResourceUtils.getString(postCodeBut.context, StringResourceIds.get_verify_code)
        postCodeBut.isEnabled = true
    }

    /**
     * Runs on both resume and pause, so unread state and the system notification are cleared when
     * the page is entered and again when it is left.
     */
    private fun clearUnreadState() {
        if (presenter != null) {
            presenter!!.clearUnread()
        }
        NoticeManager.getInstance().clearNotificationMessageNotify()
    }

    /**
     * Runs the blocking server delete on an io thread and handles the result on the main thread.
     * The item leaves the adapter only when the call returns exactly "success"; any other string
     * shows a delete-failed toast.
     */
    private fun deleteMessagesOnServer(sessionId: String, seqNos: List<Long>, message: ChatMessage) {
        Observable.create<String> {
            val result = MessageManager.getInstance().delSingleChatMsgToServer(sessionId, seqNos)
            it.onNext(result)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(object : RxObserver<String>() {
                override fun onNext(s: String) {
                    if ("success" != s) {
                        showToast(StringUtils.getStrByResId(StringResourceIds.delete_failed))
                    } else {
                        adapter?.deleteChatMessage(message)
                    }
                }
            })
    }

    /**
     * Uses the session's id, or one generated from message.with when none exists. A sequence
     * number below 1 is looked up again by uniqueId. If it is still below 1, the message exists
     * only locally: it is removed from history and the session's last message is updated, with no
     * server call. Example: seqNo 0 with a stored copy at 57 sends 57 to the server.
     */
    private fun deleteMessage(message: ChatMessage) {
        val akSession = SessionManager.getInstance().getAKSession(message.with)
        val sessionId = if (TextUtils.isEmpty(akSession?.sessionId)) SessionManager.getInstance().generateSessionID(message.with) else akSession!!.sessionId
        if (message.getmSeqNO() < 1) {
            val oneMessageByUniqueId = MessageManager.getInstance().getOneMessageByUniqueId(message.uniqueId)
            oneMessageByUniqueId?.let { message.setmSeqNO(it.getmSeqNO()) }
        }
        val seqNos = ArrayList<Long>()
        seqNos.add(message.getmSeqNO())
        Log.i(ApprovalNotificationActivity.TAG, "delete-singleChatMsg,session id:$sessionId,seqNo:${message.getmSeqNO()}")
        if (message.getmSeqNO() < 1) {
            MessageManager.getInstance().delChatHisById(message.id)
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(message)
            adapter?.deleteChatMessage(message)
        } else {
            deleteMessagesOnServer(sessionId, seqNos, message)
        }
    }

    private fun getBinding(): NotificationListBinding {
        return binding!!
    }

    /**
     * Reads the list type that newInstance put into the arguments.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = NotificationListBinding.inflate(inflater, container, false)
        val bundle = arguments
        notificationType = bundle?.getString("bundle_notification_type_key")
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Creates both presenters with this fragment as their view, then loads the first page.
     * Pull-to-refresh and a tap on the empty hint both reload from the first page.
     */
    private fun initViews() {
        layoutManager = LinearLayoutManagerWithScrollTop(context)
        getBinding().notificationList.setLayoutManager(layoutManager)
        presenter = NotificationPresenterImpl(this)
        actionPresenter = FriendRequestHandler(context, this)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        presenter?.loadNotifications()
        getBinding().pullRefreshLayout.setRefreshStyle(4)
        getBinding().pullRefreshLayout.setOnRefreshListener({ this.reloadNotifications() })
        getBinding().emptyHint.setOnClickListener({ view -> onRefreshClick(view) })

        // Example: with 10 items, once position 9 becomes visible, one next-page request is sent.
        // addData clears the flag again only after a full page arrives.
        getBinding().notificationList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val itemCount = getBinding().notificationList.getLayoutManager()!!.itemCount
                val lastVisibleItemPosition = (getBinding().notificationList.getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()
                if (!isLoadingMore &&
                    lastVisibleItemPosition == itemCount - 1) {
                    isLoadingMore = true
                    presenter?.loadNextPage()
                }
            }
        })
    }

    private fun reloadNotifications() {
        presenter?.loadNotifications()
    }

    /**
     * Opens a single chat with the user's jid and closes the host activity.
     */
    private fun startChatWithUser(user: User, delayMillis: Long) {
        AkeyChatUtils.startChatActivity(activity, user.jid, null, "single", null)
        activity?.finish()
    }

    private fun onRefreshClick(view: View) {
        presenter?.loadNotifications()
    }

    /**
     * refreshData builds a new adapter each time, so every new adapter needs these listeners
     * attached again.
     */
    private fun setItemListeners(adapter: NotificationListAdapter?) {
        if (adapter != null) {
            adapter.setItemClickListener({ view -> this.onItemClick(view) })
            adapter.setOnAgreeClickListener({ view -> this.onAgreeClick(view) })
            adapter.setOnRejectCLickListener({ view -> this.onRejectClick(view) })
            adapter.setOnDeleteClickListener({ view -> this.onDeleteClick(view) })
            adapter.setWithdrawClickListener({ view -> this.onWithdrawClick(view) })
        }
    }

    /**
     * Stops with a dialog when the server is off, or when the contact count is outside the friend
     * limit. Otherwise it accepts the request for the ChatMessage held in the view's tag.
     */
    private fun onAgreeClick(view: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(iBaseActivity.context)
            return
        }
        if (!AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().contactCount)) {
            iBaseActivity.showAlertDialog(
                getString(StringResourceIds.friend_num_hint, AppConfigManager.getInstance().limitNumForFriend),
                ResourceUtils.getString(context, StringResourceIds.do_delete),
                ResourceUtils.getString(context, StringResourceIds.cancel),
                { view -> this.onConfirmAlertClick(view) },
                { view -> this.onCancelAlertClick(view) }
            )
            return
        }
        val message = view.tag as ChatMessage
        if (actionPresenter != null) {
            actionPresenter!!.accept(message)
        }
    }

    private fun onCancelAlertClick(view: View) {
        iBaseActivity.dismissAlertDialog()
    }

    /**
     * Confirming the limit alert opens the main activity and also posts SwitchToMainEvent to other
     * subscribers.
     */
    private fun onConfirmAlertClick(view: View) {
        iBaseActivity.dismissAlertDialog()
        AkeyChatUtils.switchToMainActivity(activity)
        EventBusHelper.sendEvent(SwitchToMainEvent())
    }

    private fun onRejectClick(view: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(iBaseActivity.context)
            return
        }
        val message = view.tag as ChatMessage
        if (actionPresenter != null) {
            actionPresenter!!.reject(message)
        }
    }

    private fun onDeleteClick(view: View) {
        val message = view.tag as ChatMessage
        deleteMessage(message)
    }

    /**
     * Uses the notification's first_phone in the dialog, or the current user's phone when
     * first_phone is empty, then opens the withdraw dialog for the notification id.
     */
    private fun onWithdrawClick(view: View) {
        val message = view.tag as ChatMessage
        phone =
            if (message.getNotificationBean().first_phone.isEmpty()) UserManager.getInstance().userMe.phone!!
            else message.getNotificationBean().first_phone
        cancelComplaint(message.getNotificationBean().id)
    }

    /**
     * Friend-deleted notifications open nothing. Any other message is handed to the details screen
     * through the FriendsMucNotifier singleton, so it must be set before startActivity.
     */
    private fun onItemClick(view: View) {
        val message = view.tag as ChatMessage
        if (message.getNotificationBean() != null &&
            message.getNotificationBean().notificationType == "friendsandmucrooms_notification.friend_deleted"
        ) {
            return
        }
        FriendsMucNotifier.getInstance().notificationChatMsg = message
        startActivity(Intent(getActivity(), NotificationDetailsActivity::class.java))
    }

    /**
     * p defaults to 60 for a fresh request; cancelComplaint passes the remaining seconds instead.
     * Example: p = 48 labels the button 48 at once, then each tick yields 47, 46 and so on. At 0
     * the button is enabled again.
     */
    private fun startCountdown(postCodeBut: TextView, p: Int = 60) {
        countdownSeconds = p
        postCodeBut.text = ResourceUtils.getString(context, StringResourceIds.get_sms_again, p)
        postCodeBut.isEnabled = false
        val observable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
        val windObservable = observable.map { this.decrementCountdown(it) }
            .observeOn(AndroidSchedulers.mainThread())
        countdownDisposable = windObservable.subscribe { integer -> this.updateCountdownText(postCodeBut, integer) }
    }

    /**
     * The tick value is ignored; each call sleeps a second and then decrements the shared
     * countdownSeconds.
     */
    private fun decrementCountdown(it: Long): Int {
        Thread.sleep(1000)
        return --countdownSeconds
    }

    /**
     * At zero the label and button are restored, and resetVerifyButton disposes the ticker; any
     * other value only refreshes the label.
     */
    private fun updateCountdownText(postCodeBut: TextView, integer: Int?) {
        if (integer != null && integer == 0) {
            postCodeBut.text = ResourceUtils.getString(postCodeBut.context, StringResourceIds.get_verify_code)
            postCodeBut.isEnabled = true
            resetVerifyButton(postCodeBut)
            return
        }
        postCodeBut.text = ResourceUtils.getString(context, StringResourceIds.get_sms_again, integer)
    }

    /**
     * Appends a next page to the existing adapter. Only a full page of 10 or more clears
     * isLoadingMore. A shorter page, a null page or an empty page leaves the flag set, so no
     * further pages are requested. The list is returned unchanged in every case.
     */
    override fun addData(list: MutableList<ChatMessage>?): List<ChatMessage>? {
        if (list != null && !list.isEmpty()) {
            adapter?.addData(list)
            // A page smaller than 10 items is the last one
            if (list.size < 10) {
                return list
            }
            isLoadingMore = false
        } else {
            Log.w("NotificationListFragment", "NotificationList is null cancel update")
        }
        return list
    }

    /**
     * Replaces the whole list with a new adapter. A null or empty list shows the retry hint
     * instead; the ToggleState handler calls this with null to clear the page. isLoadingMore is
     * reset only when exactly 10 items arrive; any other size keeps the flag's current value.
     */
    override fun refreshData(list: MutableList<ChatMessage>?): List<ChatMessage>? {
        getBinding().pullRefreshLayout.setRefreshing(false)
        if (list == null || list.isEmpty()) {
            Log.w("NotificationListFragment", "empty list")
            ViewUtils.gone(getBinding().notificationList)
            ViewUtils.visible(getBinding().emptyHint)
            // Replaces the hint listener set in initViews; both listeners reload the first page.
            getBinding().emptyHint.setOnClickListener({ view -> this.onEmptyViewRetryClick(view) })
        } else {
            Log.i("NotificationListFragment", "set pull refresh visible")
            ViewUtils.gone(getBinding().emptyHint)
            ViewUtils.visible(getBinding().pullRefreshLayout)
            if (list.size == 10) {
                isLoadingMore = false
            }
            adapter = NotificationListAdapter(context, list)
            setItemListeners(adapter)
            getBinding().notificationList.setAdapter(adapter)
            ViewUtils.visible(getBinding().notificationList)
        }
        return list
    }

    private fun onEmptyViewRetryClick(view: View) {
        presenter?.loadNotifications()
    }

    override fun showLoading() {
        if (activity != null) {
            iBaseActivity.showPGDialog(StringResourceIds.please_wait)
        }
    }

    override fun deleteMessageInList(chatMessage: ChatMessage) {
        adapter?.deleteChatMessage(chatMessage)
    }

    override fun handleFriendRequestResult(chatMessage: ChatMessage, type: String) {
        adapter?.deleteChatMessage(chatMessage)
        EventBusHelper.sendEvent(ChatMessageChangeEvent(chatMessage, true))
    }

    override fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Expects the host activity to be a BaseActivityDelegate; any other host throws
     * ClassCastException.
     */
    override fun getIBaseActivity(): IBaseActivity {
        return (activity as BaseActivityDelegate).iBaseActivity
    }

    /**
     * Logs an error when no type was given and then returns the all-notifications type.
     */
    override fun getNotificationListType(): String {
        if (TextUtils.isEmpty(notificationType)) {
            Log.e("NotificationListFragment", "mNotificationListType is empty")
        }
        return notificationType ?: "type_notification_fragment_all"
    }

    /**
     * Drops the binding, so getBinding throws from here until the next onCreateView.
     */
    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserEvent) {
        val user = event.user ?: return
        if (AkeyChatUtils.isAKeyAssistant(user.jid)) return
        if (event.type == 2) {
            Observable.timer(2, TimeUnit.SECONDS)
                .compose(RxSchedulersUtil.applyObservableAsync())
                .`as`(bindAutoDispose())
                .subscribe { startChatWithUser(user, it) }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DealResultEvent) {
        iBaseActivity.dismissPGDialog()
        val result = event.result
        if ("had_deal" != result) {
            if ("success" == result) {
                deleteMessageInList(event.mChatMessage)
            } else if (result != null && result.isNotEmpty()) {
                iBaseActivity.showToast(result)
            } else {
                iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.net_err_op_failed))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(state: ToggleState) {
        if (FriendsMucNotifier.getInstance().notificationWith == state.label) {
            refreshData(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BurnMessageEvent) {
        adapter?.deleteChatMessage(event.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatMessageChangeEvent) {
        val from = event.chatMessage.from
        if (!from.startsWith("notification_friendsandmucrooms")) return

        if (event.notify) {
            Log.d("NotificationListFragment", "receive a message delete event current page type " + getNotificationListType())
            adapter?.deleteChatMessage(event.chatMessage)
            if (adapter?.getItemCount() == 1) {
                presenter?.loadNotifications()
            }
        } else if (event.silent) {
            if (presenter != null && presenter!!.isCurrentPageMsg(event.chatMessage)) {
                adapter?.addMessageInTop(event.chatMessage)
                if ((layoutManager?.findFirstVisibleItemPosition() ?: -1) < 2) {
                    getBinding().notificationList.scrollToPosition(0)
                }
            } else {
                return
            }
        }
    }

    override fun onResume() {
        super.onResume()
        clearUnreadState()
    }

    override fun onPause() {
        super.onPause()
        clearUnreadState()
    }

    /**
     * initViews also registers, but only when isRegistered is false.
     */
    override fun onStart() {
        super.onStart()
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    companion object Factory {
        /**
         * Stores the type under the same key that onCreateView reads.
         */
        fun newInstance(type: String): NotificationListFragment {
            val args = Bundle()
            args.putString("bundle_notification_type_key", type)
            val fragment = NotificationListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
