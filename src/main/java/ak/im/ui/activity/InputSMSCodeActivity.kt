/*
 * Runs the SMS code step of either sign-up or password reset; `isForSignUp` and `isForResetPwd`
 * pick the branch in each handler. The phone number and request id come from `AppConfigManager`:
 * `reqSignUpResult` for sign-up and `getmReqsetPwdData()` for reset. The resend button asks for a
 * new code and, when the reply's `returnCode` is 0, starts a 60-second countdown that keeps the
 * button disabled. The next-step button checks the typed code against the stored request id and,
 * on `returnCode` 0, opens the password input screen. Failures land in `hintError`, while
 * `timerDisposable` and `countdownSeconds` hold the countdown state shared by the timer methods
 * and `onDestroy`.
 */
package ak.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import app.im.ColorRes2
import app.im.StringResourceIds
import ak.im.captcha.CaptchaFlowManager
import app.binding.InputSmsCodeBinding
import app.ui.util.visible
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import ak.im.module.AKHttpException
import ak.im.module.ResetPwdData
import api.ApiResponse
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import flavor.AppFlavor
import java.util.concurrent.TimeUnit

class InputSMSCodeActivity : BaseInputActivity() {
    private lateinit var binding: InputSmsCodeBinding

    companion object

    //上次点击时间
    private var lastClickTime = 0L

    /*
    初始化倒计时
     */
    private var timerDisposable: Disposable? = null

    /**
     * Sent with every code request and incremented after every reply, accepted, rejected or
     * failed. It counts up from 1 over the life of this screen.
     */
    var smsSendCount = 1
    /**
     * Always stops the running timer. Only with `force` true, the default used by `onDestroy`,
     * does it restore the label and enable the button. `startCountdown` and the last tick pass
     * false, so they only stop the timer.
     */
    private fun resetCountdown(force: Boolean = true) {
        timerDisposable?.dispose()
        timerDisposable = null
        if (force) {
            binding.obtainSmsCode.text = ResourceUtils.getString(binding.obtainSmsCode.context, StringResourceIds.get_verify_code)
            binding.obtainSmsCode.isEnabled = true
        }
    }


    /**
     * The caller has already shown the progress dialog, and both outcomes dismiss it. The
     * countdown starts only when `returnCode` is 0, and errors go to `onResetPwdResendError`,
     * which also increments `smsSendCount`.
     */
    private fun requestResetPwdSms(phone:String){
        AppConfigManager.getInstance().getRequestAndSMSCodeForResetPwd(phone,smsSendCount).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->
                smsSendCount++
                handleResetPwdResult(result,false)
                if(result.returnCode ==0){
                    startCountdown()
                }
                iBaseActivity.dismissPGDialog()
            },this::onResetPwdResendError)
    }

    /**
     * Stops any earlier timer first, so two timers never write the label at once. The button stays
     * disabled until the tick that carries 0.
     */
    private fun startCountdown() {
        resetCountdown(false)
        countdownSeconds = 60
        binding.obtainSmsCode.isEnabled = false
        // `intervalRange(0, 61, 0, 1s)` emits 0 through 60, the first value at once and then one
        // each second. That makes 61 ticks, covering 60 seconds down to 0.
        timerDisposable = Flowable.intervalRange(
            0,
            61,
            0, 1, TimeUnit.SECONDS
        )
            .map {
                // Maps emission n to 60 - n. For example n = 2 gives 58, and the last emission, n
                // = 60, gives 0, which `onCountdownTick` treats as finished. `coerceAtLeast(0)`
                // keeps the value from going negative.
                countdownSeconds = (60 - it.toInt()).coerceAtLeast(0)
                countdownSeconds
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onCountdownTick)
    }

    /**
     * Remaining seconds of the countdown. It is written in the `map` step on the timer's scheduler
     * and read in `onCreate` to fill the label.
     */
    private var countdownSeconds = 60

    /**
     * In sign-up mode the divider turns gray for an empty description and red, with the keyboard
     * closed, otherwise. In other modes only a non-empty description closes the keyboard. The hint
     * text is always set and made visible, even when the description is empty.
     */
    override fun hintError(description: String) {
        if (isForSignUp) {
            if (description.isEmpty())
                binding.hintDivider.setBackgroundResource(ColorRes2.gray_d8)
            else {
                iBaseActivity.closeInput()
                binding.hintDivider.setBackgroundResource(ColorRes2.error_hint_red)
            }
        } else if (description.isNotEmpty()) {
            iBaseActivity.closeInput()
        }
        binding.hintTV?.also {
            it.text = description
            it.visible()
        }
    }

    override fun hintErrorResource(resourceId: Int) {
        hintError(getString(resourceId))
        return
    }

    /**
     * Re-enables next step so the user can retry. An `AKHttpException` shows its own message; any
     * other error shows the generic network message.
     */
    private fun onVerifyResetError(e: Throwable?) {
        iBaseActivity.dismissPGDialog()
        binding.nextStep.isEnabled = true
        Log.w("InputSMSCodeActivity", "check error:" + e?.message)
        when (e) {
            is AKHttpException -> {
                hintError(e.message!!)
            }
            else -> {
                hintErrorResource(StringResourceIds.net_err_op_failed)
            }
        }
    }

            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                binding = InputSmsCodeBinding.inflate(layoutInflater)
                setContentView(binding.root)
                if (AppFlavor.isFlavor("boxtalk")) {
                    binding.tvTitleBack.text = ""
                }
                binding.obtainSmsCode.setOnClickListener {

                    val crtTime = System.currentTimeMillis()
                    // Clicks within 500 ms of the last accepted click are dropped, and only
                    // accepted clicks move `lastClickTime`. For example, with clicks at 1000, 1300
                    // and 1600 ms, the 1300 click is ignored and the 1600 click passes, since 1600
                    // - 1000 = 600.
                    if (crtTime - lastClickTime < 500) {
                        return@setOnClickListener
                    }
                    lastClickTime = crtTime
                    if (isForSignUp) {
                        // `reqSignUpResult` is read here without a null check, and its phone is
                        // reused for the new request.
                        val result = AppConfigManager.getInstance().reqSignUpResult
                        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
                        AppConfigManager.getInstance().getRequestIdBeforeSign(
                            result.phone,
                            smsSendCount, ""
                        ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                                val mResult = it
                                mResult.phone = result.phone
                                // On an accepted send, replaces the stored sign-up result with the
                                // new response. The phone is copied onto it first, so the new
                                // request id is used at verification while the number is kept.
                                if (it.returnCode == 0) {
                                    AppConfigManager.getInstance().reqSignUpResult = mResult
                                }
                                // Counted whether or not the server accepted the send.
                                smsSendCount++
                                iBaseActivity.dismissPGDialog()
                                if (it.returnCode == 0) {
                                    startCountdown()
                                } else {
                                    // A rejected send starts no countdown: the button stays usable
                                    // and the server's description is shown.
                                    binding.obtainSmsCode.isEnabled = true
                                    hintError(it.description)
                                }
                            }, {
                                // A failed request also counts as a send. The generic network
                                // message is shown and the button is enabled again.
                                smsSendCount++
                                iBaseActivity.dismissPGDialog()
                                Log.d("InputSMSCodeActivity","error is " +it.message)
                                val errStr =
                                    ResourceUtils.getString(context, StringResourceIds.net_err_op_failed)
                                hintError(errStr)
                                binding.obtainSmsCode.isEnabled = true
                            })
                    } else if (isForResetPwd) {
                        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
                        val reqData =  AppConfigManager.getInstance().getmReqsetPwdData()
                        if(reqData !=null){
                            requestResetPwdSms(reqData.phone)
                        }
                    }
                }
                // Starts the countdown on entry only when stored sign-up or reset data exists.
                // Otherwise it just logs a warning.
                if (isForSignUp) {
                    if (AppConfigManager.getInstance().reqSignUpResult != null) {
                        startCountdown()
                    } else {
                        Log.w("InputSMSCodeActivity", "result is null do not start timer down")
                    }
                } else if (isForResetPwd) {
                    if (AppConfigManager.getInstance().getmReqsetPwdData() != null) {
                        startCountdown()
                    } else {
                        Log.w("InputSMSCodeActivity", "result is null do not start timer down")
                    }
                }
                // Sets the label right away from the current `countdownSeconds`, which is 60 after
                // `startCountdown`. The label then has text before the first tick reaches the main
                // thread.
                binding.obtainSmsCode.text =
                    ResourceUtils.getString(context, StringResourceIds.get_sms_again, countdownSeconds)
                binding.nextStep.setOnClickListener {
                    // Disabled until the verification reply or error arrives, so one code is not
                    // submitted twice. Each result handler enables it again.
                    binding.nextStep.isEnabled = false
                    val smsCode = binding.smsCodeInput.text.toString().trim()
                    iBaseActivity.showPGDialog(StringResourceIds.please_wait)
                    if (isForSignUp) {
                        val result = AppConfigManager.getInstance().reqSignUpResult
                        // Uses the `reqId` of the stored sign-up result. The resend path replaces
                        // that result on an accepted send, so verification always uses the latest
                        // request.
                        AppConfigManager.getInstance().verifySMSCodeForSignUp(result.reqId, smsCode)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSignUpVerified) {
                                onSignUpRequestError(it)
                            }
                    } else if (isForResetPwd) {
                        AppConfigManager.getInstance().getmReqsetPwdData()?.also {
                            AppConfigManager.getInstance().verifySMSCodeForResetPwd(it.reqId, smsCode)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response->
                                    onResetPwdVerified(response)
                                },{e->
                                    onVerifyResetError(e)
                                })
                        }
                    }
                }
                // Next step starts disabled. `afterTextChanged` enables it whenever the field is
                // non-empty. The check is made on the untrimmed text, while the code is trimmed
                // only when it is sent.
                binding.nextStep.isEnabled = false
                binding.smsCodeInput.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {

                    }

                    override fun afterTextChanged(p0: Editable?) {
                        p0?.also {
                            binding.nextStep.isEnabled = it.isNotEmpty()
                        }
                    }

                })
                // The keyboard's Next action taps the next-step button for the user.
                // `throttleFirst` keeps only the first action in each default click window.
                addDisposable(
                    RxTextView.editorActionEvents(binding.smsCodeInput)
                        .throttleFirst(
                            iBaseActivity.defaultClickEventResponseTime(),
                            TimeUnit.MILLISECONDS
                        )
                        .subscribe {
                            if (it.actionId() == EditorInfo.IME_ACTION_NEXT) {
                                binding.nextStep.performClick()
                            }
                        }
                )
                // Shows the number the code went to, formatted with the stored country code. When
                // no stored data exists, the hint keeps its layout text.
                if (isForSignUp) {
                    val result = AppConfigManager.getInstance().reqSignUpResult
                    val countryCode = AppConfigManager.getInstance().countryCode

                    //show sms send hint
                    if (result != null) {
                        binding.smsSendHint.text = ResourceUtils.getString(
                            context, StringResourceIds.sms_code_had_sent_hint,
                            AkeyChatUtils.getDisplayPhone(countryCode, result.phone)
                        )
                    }
                } else if (isForResetPwd) {
                    val result = AppConfigManager.getInstance().getmReqsetPwdData()
                    val countryCode = AppConfigManager.getInstance().countryCode

                    if (result != null) {
                        binding.smsSendHint.text = ResourceUtils.getString(
                            context, StringResourceIds.sms_code_had_sent_hint,
                            AkeyChatUtils.getDisplayPhone(countryCode, result.phone)
                        )
                    }
                }
                // For any language other than Chinese, the back row is stacked vertically.
                if (!FileUtil.currentLanguageIsChinese(this)) {
                    binding.layoutBack.orientation = LinearLayout.VERTICAL
                }
                binding.codeHint.setOnClickListener {
                    startActivity(Intent(this, TipsActivity::class.java))
                }

            }

    /**
     * Dismisses the dialog and re-enables next step. Success moves on to the password screen with
     * `mPurpose`; any other `returnCode` shows the server's description.
     */
    private fun onResetPwdVerified(response: ResetPwdData) {
        iBaseActivity.dismissPGDialog()
        binding.nextStep.isEnabled = true
        if (response.returnCode == 0) {
            AkeyChatUtils.startInputPasswordActivity(iBaseActivity, mPurpose)
        } else {
            hintError(response.description)
        }
    }

    /**
     * Counts the attempt as the success path does. An `AKHttpException` shows its message; any
     * other error shows the generic network message.
     */
    private fun onResetPwdResendError(e: Throwable) {
        smsSendCount++
        iBaseActivity.dismissPGDialog()
        Log.w("InputSMSCodeActivity", "check error:" + e.message)
        when (e) {
            is AKHttpException -> {
                hintError(e.message!!)
            }
            else -> {
                hintErrorResource(StringResourceIds.net_err_op_failed)
            }
        }
    }



    /**
     * 注册短信验证结果
     */
    private fun onSignUpVerified(response: ApiResponse) {
        // Same outcome handling as `onResetPwdVerified`, but for the sign-up verification reply.
        iBaseActivity.dismissPGDialog()
        binding.nextStep.isEnabled = true
        if (response.returnCode == 0) {
            AkeyChatUtils.startInputPasswordActivity(iBaseActivity, mPurpose)

        } else {
            hintError(response.description)
        }
    }

    /**
     * 注册验证错误
     */
    private fun onSignUpRequestError(e: Throwable) {
        // Shows the generic network message whatever the exception type is. The reset path, by
        // contrast, shows the message of an `AKHttpException`.
        iBaseActivity.dismissPGDialog()
        binding.nextStep.isEnabled = true
        val errStr = ResourceUtils.getString(context, StringResourceIds.net_err_op_failed)
        hintError(errStr)
    }

    override fun onResume() {
        super.onResume()
        // Clears any earlier error each time the screen returns. In sign-up mode this also turns
        // the divider back to gray.
        hintError("")

    }

    override fun onDestroy() {
        captchaFlowManager.destroy()
        super.onDestroy()
        // Calls `resetCountdown` with `force` true, which disposes the timer so no later tick
        // updates this screen's views.
        resetCountdown()
    }

    private val captchaFlowManager: CaptchaFlowManager by lazy {
        CaptchaFlowManager(this)
    }

    /**
     * 倒计时相关
    */

    private fun onCountdownTick(remainingSeconds: Int?) {
        // The 0 tick ends the countdown: it restores the label, enables the button and stops the
        // timer. Every other value shows the "get again" label with the seconds left.
        if (remainingSeconds == 0) {
            binding.obtainSmsCode.text = ResourceUtils.getString(binding.obtainSmsCode.context, StringResourceIds.get_verify_code)
            binding.obtainSmsCode.isEnabled = true
            resetCountdown(false)
        } else {
            binding.obtainSmsCode.text = ResourceUtils.getString(
                context,
                StringResourceIds.get_sms_again,
                remainingSeconds
            )
        }
    }

}
