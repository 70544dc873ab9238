/*
 * Runs the account cancellation screen. On start it asks the server whether a cancellation request
 * is pending, then shows either the pending-request panel or the apply form. In the apply form the
 * user asks for an SMS code, which stores a request id and starts a 60-second countdown on the
 * code button. The user then submits the typed code with an optional reason of up to 20
 * characters. A pending request can be withdrawn once an alert dialog confirms it. Every server
 * call subscribes on the io scheduler and handles its result on the main thread.
 */
package ak.im.ui.activity.settings

import app.im.AppConstants
import app.im.StringResources
import ak.im.captcha.CaptchaFlowManager
import ak.im.module.AKTextLengthInputFilter
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.SwipeBackActivity
import im.utils.AkeyChatUtils
import im.utils.ResourceUtils
import im.utils.TimeUtils
import app.smack.CancelUserApplyInfoIq
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Window
import app.captcha.CaptchaRequest
import databinding.CancellationSettingBinding
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit
import app.ui.util.gone
import app.ui.util.visible

class CancellationSettingActivity : SwipeBackActivity() {
    companion object {

    }

    private lateinit var binding: CancellationSettingBinding
    private val captchaFlowManager: CaptchaFlowManager by lazy {
        CaptchaFlowManager(this)
    }


    /**
     * Request id from the last successful SMS request. sendCancelRequest sends nothing while it is
     * empty and clears it after a successful submit.
     */
    var reqid: String = ""


    /**
     * Seconds left on the code button. startCountdown sets it to 60 and each tick pre-decrements
     * it, so the first value shown is 59 and the last is 0.
     */
    private var countdown: Int = 60
    /**
     * Handle to the running ticker. resetVerifyButton disposes it, which stops further ticks; it
     * stays null until the first countdown starts.
     */
    private var countdownDisposable: Disposable? = null

    var smsSendCount = 0

    /**
     * Epoch milliseconds of the last accepted tap on the code button, read and updated only by
     * getCode.
     */
    private var lastClickTime = 0L

    /**
     * Chooses which panel to show. On an old server it queries the server and closes the screen on
     * error code "501", on a non-zero return code or on any failure. Only a zero return code keeps
     * the screen open, showing the pending panel when isApplying is true and the apply form
     * otherwise.
     */
    private fun checkCancelStatus() {
        // Only old servers are queried for a pending cancellation request
        if (!AppConfigManager.getInstance()
                .isOldServer(AppConstants.appVersionTriple)
        ) {
            binding.cancelApplyingLayout.gone()
            binding.applyLayout.visible()
            return
        }
        iBaseActivity.showPGDialog(StringResources.please_wait)
        AppConfigManager.getInstance().QueryCancelUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                val cancleUserApplyInfoIq = it as CancelUserApplyInfoIq
                // Error code "501" is checked before the response body is read, and it gives the
                // same message as a failure whose text contains "404".
                if ("501" == cancleUserApplyInfoIq.errorCode) {
                    iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.cancel_setting_eight))
                    finish()
                    return@subscribe
                }
                val response = cancleUserApplyInfoIq.getmResponse()
                if (response.result.returnCode == 0) {
                    if (response.isApplying) {
                        // Both inputs are cleared while a request is pending, so text from an
                        // earlier submit is not left behind in the hidden form.
                        binding.reasonInput.setText("")
                        binding.smsCodeInput.setText("")
                        binding.cancelApplyingLayout.visible()
                        binding.applyLayout.gone()

                        // The label and the text are hidden or shown together, but the text itself
                        // is assigned below in both cases.
                        if (response.applyReason.isNullOrEmpty()) {
                            binding.applyReasonText.gone()
                            binding.applyReasonLabel.gone()
                        } else {
                            binding.applyReasonText.visible()
                            binding.applyReasonLabel.visible()
                        }
                        binding.applyReasonText.text = response.applyReason
                        // applyTimestamp goes to Date, which takes epoch milliseconds. If
                        // formatting throws, the raw number is shown instead.
                        try {
                            val time = TimeUtils.date2Str(
                                Date(response.applyTimestamp),
                                "yyyy-MM-dd HH:mm"
                            )
                            binding.applyTimeText.text = time
                        } catch (e: Exception) {
                            binding.applyTimeText.text = response.applyTimestamp.toString()
                        }
                    } else {
                        binding.cancelApplyingLayout.gone()
                        binding.applyLayout.visible()
                    }
                } else {
                    iBaseActivity.showToast(
                        ResourceUtils.getString(context, StringResources.search_failed)
                    )
                    finish()
                }
            }, {
                iBaseActivity.dismissPGDialog()
                // The failure text picks the message. Text containing "404" gets the same message
                // as error code "501". Anything else, including a null or empty message, gets the
                // search-failed text. The screen closes in every case.
                val message = it.message
                iBaseActivity.showToast(
                    if (!message.isNullOrEmpty()) {
                        if (message.contains("404")) {
                            ResourceUtils.getString(context, StringResources.cancel_setting_eight)
                        } else {
                            ResourceUtils.getString(context, StringResources.search_failed)
                        }
                    } else {
                        ResourceUtils.getString(context, StringResources.search_failed)
                    }
                )
                finish()
            })
    }

    /**
     * Withdraws the pending request. On return code 0 the panels are swapped back locally without
     * querying again. On another code the server's description is shown and the pending panel
     * stays. On failure a generic message is shown.
     */
    private fun cancelCancellation() {
        iBaseActivity.showPGDialog(StringResources.please_wait)
        AppConfigManager.getInstance().CancelCancelUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                if (it.result.returnCode == 0) {
                    iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.cancel_success))
                    // The apply form is shown again only when the server returned 0.
                    binding.cancelApplyingLayout.gone()
                    binding.applyLayout.visible()
                } else {
                    iBaseActivity.showToast(
                        it.result.description
                    )
                }
            }, {
                iBaseActivity.showToast(
                    ResourceUtils.getString(
                        context,
                        StringResources.cancel_failed
                    )
                )
                iBaseActivity.dismissPGDialog()
            })
    }

    /**
     * Stops any countdown and restores the code button's label and enabled state. When no
     * countdown was ever started, the null handle makes the dispose step do nothing.
     */
    private fun resetVerifyButton() {
        countdownDisposable?.dispose()
        binding.getCodeView.text =
            ResourceUtils.getString(binding.getCodeView.context, StringResources.get_verify_code)
        binding.getCodeView.isEnabled = true
    }

    /**
     * Submits the cancellation with the typed code. Without a request id from requestSmsCode
     * nothing is sent. On return code 0 the countdown is reset and the id cleared, so a new submit
     * needs a fresh code. On a non-zero code the server's description is shown and the id is kept.
     * After either answer checkCancelStatus runs again and picks the panel from the server's new
     * state.
     */
    private fun sendCancelRequest(captcha: String) {
        val reason = if (binding.reasonInput.text.toString().isNotEmpty()) {
            binding.reasonInput.text.toString()
        } else {
            ""
        }
        if (reqid.isEmpty()) {
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.pls_get_sms_ver_code))
            return
        }
        AppConfigManager.getInstance().cancleUser(reqid, captcha, reason)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.result.returnCode != 0) {
                    iBaseActivity.showToast(it.result.description)
                } else {
                    resetVerifyButton()
                    reqid = ""
                }
                checkCancelStatus()
            }, {
                // On failure the status is not queried again, so the apply form stays with its
                // inputs and request id.
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.add_new_user_failure))
            })
    }


    /**
     * Asks the server to send the SMS code. getCode has already shown the progress dialog, and
     * both branches dismiss it. On return code 0 the new reqid replaces any earlier one and the
     * countdown restarts. resetVerifyButton first disposes any earlier ticker, so only one runs at
     * a time.
     */
    private fun requestSmsCode() {
        AppConfigManager.getInstance().QueryCancleUserSms()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                if (it.result.returnCode == 0) {
                    reqid = it.reqid
                    resetVerifyButton()
                    startCountdown()
                } else {
                    iBaseActivity.showToast(it.result.description)
                }
            }, {
                smsSendCount++
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.net_err_op_failed))
            })
    }

    /**
     * Disables the code button and starts a ticker. Its map step runs on the io scheduler and
     * changes countdown there. Each resulting value is passed to updateCountdownView on the main
     * thread.
     */
    private fun startCountdown() {
        countdown = 60
        binding.getCodeView.isEnabled = false
        countdownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .map {
                // Decrements the remaining seconds once per tick
                Thread.sleep(1000)
                return@map --countdown
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateCountdownView(it) }
    }

    /**
     * At 0 the button is enabled again and resetVerifyButton disposes the ticker, which ends the
     * countdown. Any other value is formatted into the resend text; for example, 45 shows the
     * get_sms_again string filled with 45.
     */
    private fun updateCountdownView(count: Int?) {
        if (count != null && count == 0) {
            binding.getCodeView.text =
                ResourceUtils.getString(binding.getCodeView.context, StringResources.get_verify_code)
            binding.getCodeView.isEnabled = true

            resetVerifyButton()
        } else {
            binding.getCodeView.text = ResourceUtils.getString(context, StringResources.get_sms_again, count)
        }
    }


    /**
     * Handles a tap on the code button. A tap is dropped if the current user has no phone number.
     * Otherwise the progress dialog is shown and requestSmsCode runs, which dismisses the dialog.
     */
    private fun getCode() {
        val t = System.currentTimeMillis()
        // Ignore repeated taps within 500 ms
        if (t - lastClickTime < 500) {
            return
        }
        lastClickTime = t
        val phone = UserManager.getInstance().userMe.phone
        if (phone.isNullOrEmpty()) {
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.net_err_op_failed))
            return
        }
        val purePhone = AppConfigManager.getInstance().getPurePhone(phone)
        val countryRegion = AppConfigManager.getInstance().countryRegion
        val countryCode = AppConfigManager.getInstance().countryCode
        val captchaRequest = CaptchaRequest(phone, purePhone, countryRegion, countryCode)
        iBaseActivity.showPGDialog(StringResources.please_wait)
        requestSmsCode()
    }

    /**
     * The no-title feature is requested before super.onCreate and setContentView, because window
     * features must be set before content is added. init runs after the binding is attached, since
     * it reads the binding's views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = CancellationSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    /**
     * Releases the captcha flow manager and disposes any running ticker, so no more countdown
     * values reach the views.
     */
    override fun onDestroy() {
        captchaFlowManager.destroy()
        super.onDestroy()
        resetVerifyButton()
    }

    /**
     * Starts the status query first, then wires the listeners. The query result arrives later on
     * the main thread, after this method has returned.
     */
    fun init() {
        checkCancelStatus()
        val me = UserManager.getInstance().userMe
        binding.backButton.setOnClickListener {
            finish()
        }
        binding.getCodeView.setOnClickListener {
            getCode()

        }

        binding.phoneText.text = AkeyChatUtils.newShowPhone(me.phone, listOf("", AppConfigManager.getInstance().countryCode))
        binding.smsCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Submit is enabled only while the SMS code field holds text. The check reads the
            // field itself rather than the callback's argument.
            override fun afterTextChanged(text: Editable?) {
                if (text != null) {
                    binding.submitButton.isEnabled = binding.smsCodeInput.text.isNotEmpty()
                }
            }
        })
        binding.submitButton.setOnClickListener {
            sendCancelRequest(binding.smsCodeInput.text.toString())
        }

        binding.cancelButton.setOnClickListener {
            iBaseActivity.showAlertDialog(
                ResourceUtils.getString(
                    context,
                    StringResources.cancel_setting_one
                )
            ) {
                // Withdrawal runs only from the alert's confirm callback, which then dismisses the
                // alert.
                cancelCancellation()
                iBaseActivity.dismissAlertDialog()
            }
        }
        // Passes 20 both as the filter's limit and as the argument of its message string.
        binding.reasonInput.filters = arrayOf<InputFilter>(
            AKTextLengthInputFilter(
                20,
                ResourceUtils.getString(context, StringResources.code_login_11, 20)
            )
        )
        binding.tipView.gone()
    }
}
