/*
 * Shows the details of a complaint linked to a notification message and lets the user withdraw it
 * with a verification code. onCreate binds the list adapter to dataList and calls initData, which
 * runs loadComplaintDetails on a background thread. That method fetches and caches a content key,
 * requests the complaint details, decrypts each entry and hands the rows to the UI thread. The
 * withdrawal dialog from cancelComplaint starts a 60-second code countdown and records the request
 * time per complaint id in a shared map, so a reopened dialog resumes it. A successful submit
 * reloads the details.
 */
package ak.im.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.im.LayoutResourceIds
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.module.ComplaintBean
import ak.im.module.ComplaintCodeTime
import im.sdk.manager.AppConfigManager
import im.sdk.manager.MessageManager
import im.sdk.manager.UserManager
import im.sdk.manager.XmppConnectionManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.TimeUtils
import app.smack.CanceledComplainIQ
import app.smack.CanceledComplainReqIdIq
import app.smack.ComplainDetailsIQ
import app.smack.ComplainKeyIq
import ak.view.AKeyDialog
import app.adapter.ComplaintListAdapter
import app.binding.ComplaintDetailBinding
import app.smack.Base64Codec
import com.alibaba.fastjson.JSON
import com.asim.protobuf.Akeychat
import crypto.AesCipherUtil
import app.event.ToastEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.doAsync
import org.jivesoftware.smack.packet.Stanza
import app.ui.util.ViewUtils

class ComplaintDetailsActivity : SwipeBackActivity() {
    private lateinit var binding: ComplaintDetailBinding
    var complaintListAdapter: ComplaintListAdapter? = null

    /**
     * Message whose notification describes the complaint; once loaded it is reused by later
     * reloads instead of being looked up again.
     */
    var currentMsg: ChatMessage? = null
    /**
     * Error label of the most recently built withdrawal dialog; null until cancelComplaint runs
     * once.
     */
    var codeErrorHint: TextView? = null
    /**
     * Subscription of the running countdown; resetVerifyCode disposes it.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Set by initData to the own user's number, then replaced by the notification's first_phone
     * when that is present; shown in the withdrawal dialog.
     */
    var phone: String = ""
    /**
     * Request id returned when a code is requested; submission falls back to iq while it is empty.
     */
    var req: String = ""
    /**
     * Backing list handed to the adapter; it is only cleared and refilled on the UI thread.
     */
    val dataList = ArrayList<ComplaintBean>()
    /**
     * Complaint id taken from the notification; also the key into complaintCodeTimeHashMap.
     */
    var iq: String = ""
    /**
     * Seconds left in the countdown; decremented on an io thread inside startCountdown.
     */
    private var countdown: Int = 10

    companion object {
        val TAG: String = ComplaintDetailsActivity::class.java.simpleName
    }

    /**
     * The countdown starts before the request returns. The send time is stored with an empty req
     * under iq, so a dialog reopened within the window can resume. The request id is filled in
     * later by handleCancelReqIdResponse.
     */
    private fun onGetCodeClick(v: View) {
        val time = 60
        startCountdown(v as TextView, time)
        AppConfigManager.getInstance().complaintCodeTimeHashMap[iq] =
            ComplaintCodeTime(
                System.currentTimeMillis(), "", iq
            )
        XmppConnectionManager.getInstance().sendIQWithRx(CanceledComplainReqIdIq(iq))
            .map(this::extractCancelReqIdResponse)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleCancelReqIdResponse, this::handleCancelReqIdError)
    }

    private fun extractCancelReqIdResponse(stanza: Stanza) =
        (stanza as CanceledComplainReqIdIq).getmResponse()

    /**
     * Only return code 0 with a reqid updates both the cached map entry and req; otherwise req
     * keeps its old value and submission uses iq.
     */
    private fun handleCancelReqIdResponse(response: Akeychat.CanceledComplainReqIDResponse) {
        Log.i(TAG, "result is $response")
        if (response.result.returnCode == 0 && response.hasReqid()) {
            (AppConfigManager.getInstance().complaintCodeTimeHashMap[iq] as ComplaintCodeTime?)?.req = response.reqid
            req = response.reqid
        }
    }

    /**
     * The countdown keeps running after a failed request; only a generic failure toast is shown.
     */
    private fun handleCancelReqIdError(e: Throwable) {
        Log.i(TAG, "CancelComplaintIQ failed,${e.message}")
        e.printStackTrace()
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure)))
    }


    /**
     * Called when the countdown reaches zero and when the dialog is dismissed; the map entry is
     * left in place.
     */
    private fun resetVerifyCode(v: TextView) {
        countdownDisposable?.dispose()
        v.text = ResourceUtils.getString(v.context, StringResourceIds.get_verify_code)
        v.isEnabled = true
    }

    @SuppressLint("CheckResult")
    private fun submitCancelComplaint(
        code: EditText,
        dialog: AKeyDialog
    ) {
        // A missing or empty code makes the submit tap do nothing, with no hint shown.
        val vcode = code.text ?: return
        if (vcode.isEmpty()) return
        // Sends the server's request id if one arrived, otherwise the complaint id itself.
        XmppConnectionManager.getInstance().sendIQWithRx(
            CanceledComplainIQ(
                if (req.isEmpty()) iq else req, vcode.toString()
            )
        ).map(this::extractCancelComplaintResponse)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                handleCancelComplaintResponse(dialog, it)
            }, {
                handleCancelComplaintError(dialog, it)
            })
    }

    private fun extractCancelComplaintResponse(stanza: Stanza) =
        (stanza as CanceledComplainIQ).getmResponse()

    /**
     * Return codes 0 and 20113 are handled alike: hide the hint, close the dialog and reload.
     * 20112 closes the dialog and shows an alert whose button reloads. Any other code keeps the
     * dialog open and shows the server's description in the hint.
     */
    private fun handleCancelComplaintResponse(dialog: AKeyDialog, response: Akeychat.CanceledComplainResponse) {
        val result = response.result
        if (result.returnCode == 0 || result.returnCode == 20113) {
            ViewUtils.gone(codeErrorHint)
            dialog.dismiss()
            initData()
            return
        } else if (result.returnCode == 20112) {
            dialog.dismiss()
            "${ResourceUtils.getString(context, StringResourceIds.comlaint_list_13)}".let {
                getIBaseActivity().showAlertDialog(it, ResourceUtils.getString(context, StringResourceIds.know),
                    { onAlertRetry() }, true)
            }
        } else {
            codeErrorHint?.let {
                ViewUtils.visible(it)
                it.text = result.description
            }
        }
    }

    private fun onAlertRetry() {
        getIBaseActivity().dismissAlertDialog()
        initData()
    }

    /**
     * A transport failure closes the dialog rather than letting the user retry in place.
     */
    private fun handleCancelComplaintError(dialog: AKeyDialog, e: Throwable) {
        dialog.dismiss()
        Log.e(TAG, "CancelComplaintSubmitIQ failed error is ${e.message}")
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure)))
    }

    /**
     * Runs off the UI thread via doAsync and uses blocking sendIQDirectly calls. Any throwable,
     * including the !! on a message that cannot be found, ends in a failure toast and finish.
     */
    private fun loadComplaintDetails(msgId: String) {
        try {
            // Preferring currentMsg lets reloads after a withdrawal skip the message lookup.
            val msg = (currentMsg ?: MessageManager.getInstance().getOneMessageByUniqueId(msgId))!!
            this.iq = msg.notificationBean.id
            // Without a complaint id nothing can be queried, so the screen closes.
            if (iq.isEmpty()) {
                finish()
                return
            }
            this.currentMsg = msg
            if (!msg.notificationBean.first_phone.isNullOrEmpty()) {
                this.phone = msg.notificationBean.first_phone
            }

            // The key is cached in AppConfigManager and requested only while the cache is empty; a
            // failed key request closes the screen.
            var key = AppConfigManager.getInstance().complaintKey
            if (key.isEmpty()) {
                val keyIq = ComplainKeyIq(iq)
                val keyResponse = (XmppConnectionManager.getInstance().sendIQDirectly(
                    keyIq
                ) as ComplainKeyIq).getmResponse()
                if (keyResponse.result.returnCode == 0) {
                    key = keyResponse.key
                    AppConfigManager.getInstance().complaintKey = key
                } else {
                    Log.e(TAG, "QueryComplaintKeyIQ failed ,$keyResponse")
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure)))
                    finish()
                    return
                }
            }

            key = AppConfigManager.getInstance().complaintKey
            val iqDetail = ComplainDetailsIQ(iq)
            val detailIQ = XmppConnectionManager.getInstance().sendIQDirectly(
                iqDetail
            ) as ComplainDetailsIQ

            val response = detailIQ.getmResponse()
            Log.i(TAG, "response is $response")
            if (response.result.returnCode == 0) {
                val items = ArrayList<ComplaintBean>()
                // The reply text is the first handled entry, or a placeholder string when there is
                // none; the same text is copied onto every row.
                val replayContent = if (response.handledContentCount > 0) response.getHandledContentList(
                )[0] else ResourceUtils.getString(context, StringResourceIds.comlaint_list_12)
                // Only complaints that are neither handled nor canceled can still be withdrawn
                val canCancel = "handled" != response.status.name && "canceled" != response.status.name
                // When withdrawal is no longer possible, a header row with index 0 carries only
                // status and reply and is placed before the entries.
                if (!canCancel) {
                    items.add(
                        ComplaintBean(0, msg.notificationBean.receiver, "", "", "", ArrayList(), "", replayContent, response.status.name,
                            "user" == msg.getNotificationBean().target_type))
                }


                Log.i(TAG, "response is ${response.infoCount}")
                // Entries are numbered from 1, after the optional header row at 0.
                var index = 0
                for (info in response.infoList) {
                    index++
                    var imageList = ArrayList<String>()


                    // Each image URL is the configured server's base URL, then downloadPrefix,
                    // then the file name, so all images of a response share one prefix.
                    for (imgItem in info.imageFileList) {
                        val instance = AppConfigManager.getInstance()
                        var baseUrl = (instance.getBaseURL(instance.server))
                        baseUrl = baseUrl.substring(0, baseUrl.length)
                        imageList.add(baseUrl + response.downloadPrefix + imgItem)
                    }
                    var decodeContent: String
                    // Content is Base64 ciphertext decrypted in AES ECB mode with the
                    // Base64-decoded key. If decoding or decryption throws, the raw content is
                    // shown instead.
                    decodeContent = try {
                        Log.i(TAG, "${info.content}")
                        val bytesOfContent = AesCipherUtil.ecbModeDecryption(
                            Base64Codec.decode(info.content, 0), Base64Codec.decode(key, 0))
                        String(bytesOfContent)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        Log.e(TAG, "ecbModeDecryption failed ,e is ${e.message}")
                        info.content
                    }

                    Log.i(TAG, "content is $decodeContent")
                    Log.i(TAG, "jid is ${msg.notificationBean?.receiver}")
                    Log.i(TAG, "uri is ${JSON.toJSONString(imageList)}")

                    // The last argument is true only when the notification's target_type is
                    // "user".
                    items.add(
                        ComplaintBean(index,
                            msg.notificationBean.receiver,
                            AKTools.getStrForComplaint(info.complainType, context),
                            TimeUtils.getDate(info.submittime, "yyyy-MM-dd HH:mm:ss"),
                            decodeContent,
                            imageList,
                            "",
                            replayContent,
                            response.status.name,
                            "user" == msg.getNotificationBean().target_type))

                }
                // Rows are built off the UI thread and swapped into dataList in one UI-thread
                // step, so the adapter never sees a half-filled list.
                runOnUiThread {
                    dataList.clear()
                    dataList.addAll(items)
                    updateComplaintViews(canCancel)
                }
            } else {
                // A non-zero return code shows the server's description as a toast and closes the
                // screen.
                Log.e(
                    TAG, "error is ${response.result.description},code is ${response.result.returnCode}")
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(response.result.description))
                finish()
            }
        } catch (e: Throwable) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure)))
            finish()
            e.printStackTrace()
        }
    }

    /**
     * The cancel button is shown only while withdrawal is allowed. The adapter is told the whole
     * data set changed.
     */
    private fun updateComplaintViews(canCancel: Boolean) {
        if (!canCancel) {
            ViewUtils.gone(binding.cancel)
        } else {
            ViewUtils.visible(binding.cancel)
        }

        complaintListAdapter?.notifyDataSetChanged()
    }

    /**
     * Interval emits at once and then every second; each tick first sleeps a second on an io
     * thread, then decrements countdown. The main thread shows the remaining seconds. At zero it
     * restores the label and disposes via resetVerifyCode. With second = 60 the button shows 60
     * first, then 59, 58 and so on.
     */
    private fun startCountdown(v: TextView, second: Int) {
        this.countdown = second
        v.isEnabled = false
        v.text = ResourceUtils.getString(context, StringResourceIds.get_sms_again, countdown)

        countdownDisposable = Flowable.interval(
            0, 1, TimeUnit.SECONDS
        ).observeOn(Schedulers.io())
            .map {
                Thread.sleep(1000)
                --countdown
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == 0) {
                    v.text = ResourceUtils.getString(v.context, StringResourceIds.get_verify_code)
                    v.isEnabled = true
                    resetVerifyCode(v)
                } else
                    v.text = ResourceUtils.getString(context, StringResourceIds.get_sms_again, it)
            }
    }

    /**
     * Builds a fresh withdrawal dialog each time, wiring code request, submit and cancel.
     */
    @SuppressLint("CheckResult")
    fun cancelComplaint() {
        val dialog = AKeyDialog(this)
        val view =
            layoutInflater.inflate(LayoutResourceIds.complaint_submit_layout, null)
        val code = view.findViewById<EditText>(ResourceIds.code)
        // The phone label combines a fixed prefix with the number formatted by newShowPhone, using
        // the country data matched from the number.
        AppConfigManager.getInstance().getCountryBeanByPhone(phone).let { countryBeans ->
            view.findViewById<TextView>(ResourceIds.phone).apply {
                this.text = "${ResourceUtils.getString(this@ComplaintDetailsActivity.context, StringResourceIds.ca_phone)}${
                    AkeyChatUtils.newShowPhone(
                        this@ComplaintDetailsActivity.phone, countryBeans)
                }"
            }
        }
        view.findViewById<TextView>(ResourceIds.btn).let { btn ->
            btn.setOnClickListener {
                onGetCodeClick(it)
            }
            // If a code was requested for this complaint within 59 s, req is restored and the
            // countdown resumes. Elapsed 12,500 ms becomes 12 s by integer division, giving 60 -
            // 12 = 48. Older entries are removed, so a new code must be requested.
            if (AppConfigManager.getInstance().complaintCodeTimeHashMap.containsKey(iq)) {
                val info = AppConfigManager.getInstance().complaintCodeTimeHashMap[iq] as ComplaintCodeTime
                val timeSub = System.currentTimeMillis() - info.time
                val TOTAL_TIME = 59_000
                if (timeSub <= TOTAL_TIME) {
                    req = info.req
                    startCountdown(btn, (60 - timeSub / 1000).toInt())
                } else {
                    AppConfigManager.getInstance().complaintCodeTimeHashMap.remove(iq)
                }
            }
            // Dismissing stops the countdown, but the map entry remains, so reopening soon resumes
            // it.
            dialog.setOnDismissListener { resetVerifyCode(btn) }
        }

        view.findViewById<Button>(ResourceIds.submit).setOnClickListener {
            submitCancelComplaint(code, dialog)
        }
        view.findViewById<TextView>(ResourceIds.cancel).setOnClickListener { dialog.dismiss() }

        // The hint points at this dialog's label and stays hidden until a submit fails.
        codeErrorHint = view.findViewById<TextView>(ResourceIds.error_hint)
        ViewUtils.gone(codeErrorHint)
        dialog.setContentView(view)
        dialog.setViewWidth(270)
        dialog.show()
    }

    /**
     * Called from onCreate and again after a successful withdrawal. A missing message id closes
     * the screen. phone is reset to the own number before each load.
     */
    fun initData() {
        val msgId = intent.getStringExtra("message.prop.id")
        if (!msgId.isNullOrEmpty()) {
            phone = UserManager.getInstance().getUserMe().phone
            doAsync {
                loadComplaintDetails(msgId)
            }
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ComplaintDetailBinding.inflate(this.layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener {
            finish()
        }

        // The adapter holds dataList itself, so later clear/addAll followed by
        // notifyDataSetChanged refreshes the list.
        complaintListAdapter =
            ComplaintListAdapter(
                this,
                dataList
            )
        binding.contentList.adapter = complaintListAdapter
        binding.contentList.layoutManager = LinearLayoutManager(this)
        binding.cancel.setOnClickListener { cancelComplaint() }
        initData()
    }
}
