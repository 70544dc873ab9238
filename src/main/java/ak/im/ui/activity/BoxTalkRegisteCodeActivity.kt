/*
 * Runs the second step of phone sign-up, where the user enters the SMS code. onCreate shows the
 * target number, starts a 60-second resend countdown and wires the buttons. Resending goes from
 * requestSignUpCode through server discovery to getRequestIdBeforeSign, and onSignUpResult stores
 * the result in AppConfigManager and restarts the countdown. Verifying reads that stored result's
 * reqId in verifySmsCode, and a zero return code in onVerifyResult opens
 * BoxTalkRegisterPwdActivity and closes this screen. The countdown state lives in timerDisposable
 * and countdownSeconds, which startCountdown, resetCountdown and onDestroy all touch.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import ak.im.module.AKCDiscoverGlobal
import ak.im.module.RequestSignUpResult
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import api.ApiResponse
import app.binding.BoxtalkInputCodeBinding
import app.config.NetworkUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

//用于手机号注册第二步(填写验证码)
class BoxTalkRegisteCodeActivity : SwipeBackActivity() {

    /**
     * Holds the running countdown subscription so resetCountdown and onDestroy can stop it;
     * startCountdown overwrites it without disposing the old one.
     */
    private var timerDisposable: Disposable? = null

    /**
     * Handles a failed verify call by closing the progress dialog, re-enabling the continue button
     * and showing a generic network error under the input.
     */
    private fun onCheckCodeError(isCancelTimer: Ref.BooleanRef, throwable: Throwable) {
        isCancelTimer.element = true
        iBaseActivity.dismissPGDialog()
        binding.signContinueText.isEnabled = true
        Log.e("BoxTalkRegisteCodeActivity", "check code error ,message is ${throwable.message}")
        binding.phoneErrorText.text = ResourceUtils.getString(context, StringResourceIds.net_err_op_failed)
    }

    private fun dismissRequestNetworkAlert(view: View) {
        iBaseActivity.dismissAlertDialog()
    }

    /**
     * Clears old messages and shows a progress dialog, then stops early with an alert if there is
     * no physical network. Otherwise it discovers the server before requesting a new code. The !!
     * on serverId throws if no server id is configured.
     */
    private fun requestSignUpCode(wholePhone: String, purePhone: String) {
        binding.requestHintText.setText("")
        binding.phoneErrorText.text = ""
        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            iBaseActivity.dismissPGDialog()
            iBaseActivity.showAlertDialog(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.please_check_your_network_configure
                )
            ) { view ->
                dismissRequestNetworkAlert(view)
            }
            return
        }
        var isCancelTimer = Ref.BooleanRef()
        val serverId = AppConfigManager.getInstance().getServerId()
        // the remaining options of getServer keep their defaults
        AKCDiscoverManager.getInstance().getServer(serverId!!, 2, { it ->
            onServerDiscovered(wholePhone, purePhone, isCancelTimer, it)
        })
    }

    /**
     * The stored server info is replaced only when the discovery error code is -1. The code
     * request goes ahead in either case, using smsSendCount. The request runs on the io scheduler,
     * and its callbacks come back on the main thread so they can touch views.
     */
    private fun onServerDiscovered(
        wholePhone: String,
        purePhone: String,
        isCancelTimer: Ref.BooleanRef,
        response: AKCDiscoverGlobal.DiscoverServerResponse
    ) {
        if (response.error.code == -1) {
            AppConfigManager.getInstance().setAndSaveServerInfo(response.server)
        }
        AppConfigManager.getInstance().getRequestIdBeforeSign(wholePhone, smsSendCount, purePhone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    onSignUpResult(isCancelTimer, wholePhone, result)
                },
                { throwable ->
                    onSignUpError(isCancelTimer, throwable)
                }
            )
    }

    /**
     * A zero returnCode saves the result with the full phone number attached, so a later
     * verifySmsCode can read its reqId. The description is shown as a hint only when the SMS code
     * field is also 0.
     */
    private fun onSignUpResult(
        isCancelTimer: Ref.BooleanRef,
        wholePhone: String,
        result: RequestSignUpResult
    ) {
        isCancelTimer.element = true
        iBaseActivity.dismissPGDialog()
        if (result.returnCode == 0) {
            if (result.getsMsCode() == 0)
                binding.requestHintText.text = result.description
            result.phone = wholePhone
            AppConfigManager.getInstance().setReqSignUpResult(result)
            // The countdown restarts only when SMS service is supported. resetCountdown must run
            // before startCountdown so the old subscription is disposed; otherwise two timers
            // would both decrement countdownSeconds.
            if (AppConfigManager.isSupportSmsService()) {
                resetCountdown()
                startCountdown()
                binding.obtainSmsCodeText.isEnabled = false
            } else {
                Log.d("BoxTalkRegisteCodeActivity", "dont support register")
            }
        } else {
            // A non-zero returnCode leaves the countdown and the resend button as they are, and
            // only shows the server's description.
            binding.phoneErrorText.text = result.description
        }
    }

    private fun onSignUpError(
        isCancelTimer: Ref.BooleanRef,
        throwable: Throwable
    ) {
        isCancelTimer.element = true
        throwable.printStackTrace()
        // smsSendCount grows only on a failed request, so the next getRequestIdBeforeSign call
        // receives a higher count.
        smsSendCount++
        iBaseActivity.dismissPGDialog()
        binding.phoneErrorText.text =
            ResourceUtils.getString(context, StringResourceIds.net_err_op_failed)
        binding.obtainSmsCodeText.isEnabled = true
    }

    private fun onVerifyCodeClicked(view: View) {
        verifySmsCode(binding.smsCodeInput.text.toString())
    }

    private fun onGetCodeClicked(
        wholePhone: String?,
        purePhone: String?,
        view: View
    ) {
        // A missing intent extra is sent as an empty phone string instead of null.
        requestSignUpCode(wholePhone ?: "", purePhone ?: "")
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private var countdownSeconds = 60

    /**
     * Each run restarts at 60 and disables the resend button until the count reaches zero.
     */
    private fun startCountdown() {
        countdownSeconds = 60
        binding.obtainSmsCodeText.isEnabled = false
        // interval emits at once, but tickCountdown sleeps one second before it decrements. So the
        // label first reads 59 after about a second, then 58, and so on down to 0.
        timerDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS).observeOn(Schedulers.io())
            .map { tickCountdown(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onCountdownTick(it) }
    }

    /**
     * Runs on the io scheduler, so the sleep never blocks the UI thread. countdownSeconds is
     * decremented off the main thread.
     */
    private fun tickCountdown(tick: Long): Int? {
        Thread.sleep(1000)
        return --countdownSeconds
    }

    private fun onCountdownTick(integer: Int?) {
        // At zero the label returns to the get-code text, the button is re-enabled and the timer
        // is disposed, so no more ticks arrive.
        if (integer == 0) {
            with(binding.obtainSmsCodeText) {
                text = ResourceUtils.getString(context, StringResourceIds.get_verify_code)
                isEnabled = true
                resetCountdown()
            }
        } else {
            binding.obtainSmsCodeText.text =
                ResourceUtils.getString(context, StringResourceIds.get_sms_again, integer)
        }
    }

    /**
     * Stops any running timer and puts the resend button back to its idle, clickable state.
     */
    private fun resetCountdown() {
        timerDisposable?.dispose()
        with(binding.obtainSmsCodeText) {
            text = ResourceUtils.getString(context, StringResourceIds.get_verify_code)
            isEnabled = true
        }
    }

    /**
     * Checks the network before showing the progress dialog. The code is sent with the reqId of
     * the last saved sign-up result, so a successful code request has to come first.
     */
    private fun verifySmsCode(code: String) {
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            iBaseActivity.dismissPGDialog()
            iBaseActivity.showAlertDialog(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.please_check_your_network_configure
                )
            ) { view ->
                dismissVerifyNetworkAlert(view)
            }
            return
        }
        binding.phoneErrorText.text = ""
        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
        val reqSignUpResult = AppConfigManager.getInstance().getReqSignUpResult()
        var isCancelTimer = Ref.BooleanRef()
        AppConfigManager.getInstance().verifySMSCodeForSignUp(reqSignUpResult.reqId, code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ d ->
                onVerifyResult(isCancelTimer, d)
            }, { throwable ->
                onCheckCodeError(isCancelTimer, throwable)
            })
    }

    private fun dismissVerifyNetworkAlert(view: View) {
        iBaseActivity.dismissAlertDialog()
    }

    private fun onVerifyResult(
        isCancelTimer: Ref.BooleanRef,
        d: ApiResponse
    ) {
        // Re-enables the continue button whatever the outcome. Only returnCode 0 moves on to the
        // password screen and finishes this activity, so back navigation does not return here.
        iBaseActivity.dismissPGDialog()
        isCancelTimer.element = true
        binding.signContinueText.isEnabled = true
        if (d.returnCode == 0) {
            Log.d("BoxTalkRegisteCodeActivity", "check code success")
            startActivity(Intent(this, BoxTalkRegisterPwdActivity::class.java))
            this.finish()
        } else {
            binding.phoneErrorText.text = d.description
        }
    }

    private lateinit var binding: BoxtalkInputCodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before content is set; Android throws if it is
        // requested after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxtalkInputCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // phone is the number formatted for display, and purePhone is passed along to the sign-up
        // request.
        val phone = intent.getStringExtra("phone")
        val purePhone = intent.getStringExtra("purePhone")
        binding.appNameText.text =
            ResourceUtils.getString(context, StringResourceIds.signup_btn) +
            ResourceUtils.getString(context, StringResourceIds.app_name)
        binding.enterpriseIdText.text =
            ResourceUtils.getString(context, StringResourceIds.login_server_id) +
            AppConfigManager.getInstance().getServer().enterpriseId
        binding.smsSendHintText.text = ResourceUtils.getString(
            context,
            StringResourceIds.sms_code_had_sent_hint,
            "+" + AppConfigManager.getInstance().getCountryCode() + " " +
                    AkeyChatUtils.getNewDisplayPhone(
                        AppConfigManager.getInstance().getCountryCode(),
                        phone
                    )
        )

        // A code is assumed to have been sent by the previous step, so the resend countdown starts
        // at once.
        startCountdown()
        binding.signContinueText.setOnClickListener { onVerifyCodeClicked(it) }
        // Continue stays disabled until the watcher below sees non-empty input.
        binding.signContinueText.isEnabled = false
        binding.smsCodeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit also clears the previous error message.
                binding.signContinueText.isEnabled = binding.smsCodeInput.text.isNotEmpty()
                binding.phoneErrorText.setText("")
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        binding.obtainSmsCodeText.setOnClickListener { onGetCodeClicked(phone, purePhone, it) }
        binding.backText.setOnClickListener { onBackClicked(it) }
    }

    override fun onDestroy() {
        // Disposes the timer so that pending ticks do not update views after the activity is
        // destroyed.
        timerDisposable?.dispose()
        super.onDestroy()
    }

    companion object

    /**
     * Counts failed code requests for this activity instance; it starts at 0 on each new screen.
     */
    var smsSendCount = 0
}
