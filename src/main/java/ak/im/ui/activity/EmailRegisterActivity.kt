/*
 * Runs the email step of sign-up: the user enters an email, requests a verification code for it,
 * then submits that code to move on to BoxTalkRegisterPwdActivity. initView reads the phone and
 * optional country data from the intent, builds the full phone number, and wires the buttons and a
 * shared text watcher. A code request goes through server discovery and then
 * getRequestIdBeforeSign; a successful result is stored in AppConfigManager's reqSignUpResult,
 * which both the continue button state and verification require. After a successful request, a
 * one-second countdown keeps the code button disabled, and a countdown of 60 marks the idle state.
 * Outcomes are sent to the checkpoint log and shown through toast events.
 */
package ak.im.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import api.ApiResponse
import app.binding.EmailRegisterBinding
import app.config.AppConfig
import app.event.ToastEvent
import app.event.TypeEvent
import app.im.BeepSettingActivity
import app.im.ColorResourceIds
import app.im.StringResourceIds
import com.alibaba.fastjson.JSON
import ak.im.module.AKCDiscoverGlobal
import ak.im.module.RequestSignUpResult
import ak.im.uitls.AKCCheckPoint
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

class EmailRegisterActivity : ForbiddenBackActivity() {

    /**
     * Holds both the seconds left before another code can be requested and an idle marker: 60
     * means no countdown is running, and updateButtonState relies on that.
     */
    private var countdown = 60
    /**
     * Subscription to the countdown; it is disposed in resetCodeButton and onDestroy so no tick
     * updates the views after the screen is gone.
     */
    private var timerDisposable: Disposable? = null
    val TAG = "EmailRegisterActivity"
    private lateinit var binding : EmailRegisterBinding
    /**
     * Passed to getRequestIdBeforeSign and increased only in handleRequestError, so it counts
     * failed network requests, not successful sends.
     */
    var smsSendCount = 0
    /**
     * Country code joined with purPhone by AkeyChatUtils.getWholePhone; used for the request and
     * copied onto the stored sign-up result.
     */
    var wholePhone:String = ""
    var purPhone:String = ""

    /**
     * Calls initView before setDrop(true), so the binding is inflated and set as content before
     * any listener or view text is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EmailRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        setDrop(true)
    }

    /**
     * Disposes the timer before the superclass teardown so a pending tick cannot reach the
     * destroyed binding.
     */
    override fun onDestroy() {
        timerDisposable?.dispose()
        super.onDestroy()
    }

    fun initView(){
        // A missing extra becomes an empty string rather than null, so wholePhone and the subtitle
        // are still built.
        purPhone = intent.getStringExtra("phone") ?: ""

        var countryData = intent.getStringArrayExtra("country_data") ?: emptyArray()
        // The country data is applied only when exactly three entries are present, because fixData
        // indexes 0 to 2.
        if(countryData.isNotEmpty() && countryData.size == 3){
            fixData(countryData)
        }

       // Must run after fixData, since fixData may change the country code read here.
       wholePhone = AkeyChatUtils.getWholePhone(AppConfigManager.getInstance().countryCode, purPhone)

        binding.apply {

            //绑定邮件
            bindPhoneText.text = ResourceUtils.getString(
                this@EmailRegisterActivity,
                StringResourceIds.lng_verify_switch_email_subtitle,
                AkeyChatUtils.formatPhoneNumber(AppConfigManager.getInstance().countryCode, purPhone)
            )

            loginX.text = ResourceUtils.getString(
                this@EmailRegisterActivity,
                StringResourceIds.lng_verify_switch_email,)

            back.setOnClickListener {
                onBackClick(it)
            }

            // 点击获取按钮的点击事件，点击按钮获取，判断邮件是否格式是否正确，发送验证码
            getCode.setOnClickListener {
                onNextClick(it)
            }

            //登陆继续的按钮
            signContinue.setOnClickListener {
                onVerifyClick(it)
            }

            beepSetBtn.setOnClickListener {
                onSettingsClick(it)
            }

            // One watcher serves both inputs, so an edit in either field recomputes the state of
            // both buttons.
            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        updateButtonState()
                    }
                }
            }
            accountInput.addTextChangedListener(textWatcher)
            codeInput.addTextChangedListener(textWatcher)
            hasAccount.setOnClickListener {
                onCloseClick(it)
            }
            setupPolicyText()
        }
    }

    private fun onBackClick(view: View) {
        // This class returns true from shouldInterceptBack, so the back button always shows the
        // terminate alert here and never reaches finish.
        if (shouldInterceptBack()) {
            showTerminateAlert()
        } else {
            finish()
        }
    }

    override fun shouldInterceptBack(): Boolean {
        return true
    }

    private fun onNextClick(view: View){
        // Input is trimmed before the check, so surrounding spaces neither fail validation nor
        // reach the request.
        val txt = binding.accountInput.text.toString().trim()
        if(isEmailValid(txt)){
            requestSignUpCode(txt)
        }else{
            iBaseActivity.showToast(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.lng_email_invalid))
        }
    }

    /**
     * An empty string fails at once without logging; a non-empty string that does not match
     * AppConfig's email pattern is sent to the checkpoint log together with the rejected text, and
     * false is returned.
     */
    private fun isEmailValid(email: String): Boolean {
        if (TextUtils.isEmpty(email)) {
            return false
        }
        if (!AppConfig.registEmailRegEx().matcher(email).matches()){//匹配邮件是否正确的正则表达式
            val params = HashMap<String, String>()
            params.put("e", "8")
            params.put("res", "1")
            params.put("tex", "The format of the email is incorrect，$email")
            AKCCheckPoint.aliyunLog(
                params,
                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.value
            );
        }
        return AppConfig.registEmailRegEx().matcher(email).matches()
    }

    private fun requestSignUpCode(email: String){
        // The progress dialog stays up across both async steps and is dismissed only in
        // handleSignUpCodeResult or handleRequestError.
        iBaseActivity.showPGDialog(StringResourceIds.please_wait)

        // Fetches server information first and passes it to requestSignUpId from the callback, so
        // the request-id call always follows discovery.
        AKCDiscoverManager.getInstance().getServer(
            AppConfigManager.getInstance().serverId,
            2,
            { requestSignUpId(email, it) })
    }
    @SuppressLint("CheckResult")
    private fun requestSignUpId(email:String, response: AKCDiscoverGlobal.DiscoverServerResponse) {

        // The request runs on the IO scheduler and its result or error is delivered on the main
        // thread, where the handlers touch views.
        AppConfigManager.getInstance().getRequestIdBeforeSign(wholePhone, smsSendCount, purPhone, email).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            {handleSignUpCodeResult(email, it)},{ handleRequestError(it)}
        )
    }

    /**
     * On returnCode 0 the result is completed with the phone and email and stored globally, which
     * makes isFormFilled and onVerifyClick able to pass. The countdown starts only when SMS
     * service is reported as supported; otherwise nothing on screen changes after the dialog
     * closes.
     */
    private fun handleSignUpCodeResult(email: String, result: RequestSignUpResult){
        Log.i(TAG,"getcode result is "+ JSON.toJSONString(result))
        iBaseActivity.dismissPGDialog()
        if (result.returnCode == 0) {
            result.phone = wholePhone
            result.email = email
            AppConfigManager.getInstance().reqSignUpResult = result
            if(AppConfigManager.isSupportSmsService()){
                // Clears any earlier timer and resets countdown to 60 before startCountdown
                // subscribes a new one, so two timers never run at once.
                resetCodeButton("")
                startCountdown()
                changeCodeBtn(false,"");
            }else{
                Log.d(TAG,"dont support register")
            }
        } else {
            val params = HashMap<String, String>()
            params.put("e", "8")
            params.put("res", "1")
            params.put("tex", " email getCode failed，${JSON.toJSONString(result)},email:${email}")
            AKCCheckPoint.aliyunLog(
                params,
                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.value
            );

            // This server description is swapped for the localized "user exists" message; any
            // other failure shows the server description as it is.
            if (result.description == "sign_up_user_exist") {
                EventBusHelper.sendEvent(
                    ToastEvent.newToastEvent(
                        ResourceUtils.getString(
                            context, StringResourceIds.message_existed_username
                        )
                    )
                )
            } else {
                EventBusHelper.sendEvent(
                    ToastEvent.newToastEvent(
                        result.description
                    )
                )
            }
        }
    }

    /**
     * Re-enables the code button so the user can retry; the label is left as it is because the
     * text passed is empty.
     */
    private fun handleRequestError(e: Throwable){
        AkeyChatUtils.logException(e)
        smsSendCount += 1
        iBaseActivity.dismissPGDialog()
        changeCodeBtn(true, "");
        EventBusHelper.sendEvent(
            ToastEvent.newToastEvent(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.net_err_op_failed
                )
            )
        )
    }

    /**
     * Does nothing when the email is invalid, the code is empty or no code request has succeeded;
     * no message is shown in those cases.
     */
    private fun onVerifyClick(view: View){
        val code = binding.codeInput.text.toString().trim()
        val email = binding.accountInput.text.toString().trim()
        if(isEmailValid(email) &&  code.isNotEmpty() && AppConfigManager.getInstance().reqSignUpResult != null){
            verifySmsCode(code)
        }
    }
    @SuppressLint("CheckResult")
    private fun verifySmsCode(code:String){
        // Guards against the stored result being cleared between the click and this call.
        if(AppConfigManager.getInstance().reqSignUpResult == null){
            Log.i(TAG, "reqSignUpResult is null")
            return
        }
        iBaseActivity.showPGDialog(StringResourceIds.please_wait);

        // Captured locally so both handlers log the email of the request that was actually
        // verified.
        val reqSignResult = AppConfigManager.getInstance().reqSignUpResult;
        AppConfigManager.getInstance().verifySMSCodeForSignUp(reqSignResult.reqId, code).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe({ handleVerifyResult(reqSignResult, it)}, {handleVerifyError(reqSignResult, it)})
    }

    /**
     * The continue button is re-enabled in both branches. On returnCode 0 the success is logged
     * and this screen is replaced by the password screen; otherwise the log records the return
     * code and the server description is shown as a toast.
     */
    private fun handleVerifyResult(reqSignUpResult:RequestSignUpResult, d :ApiResponse){
        iBaseActivity.dismissPGDialog()
        binding.signContinue.isEnabled = true
        changeBtnColor()
        if (d.returnCode == 0) {
            val params = HashMap<String, String>()
            params.put("e", "8")
            params.put("res", "0")
            params.put("tex", " email checkCode success")
            AKCCheckPoint.aliyunLog(
                params,
                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.value
            );
            Log.d(TAG,"check code success")


            startActivity(Intent(this, BoxTalkRegisterPwdActivity::class.java))
            finish()
        } else {
            val params = HashMap<String, String>()
            params.put("e", "8")
            params.put("res", d.returnCode.toString())
            params.put("tex", " email checkCode failed,${JSON.toJSONString(d)},email:${reqSignUpResult.email}")
            AKCCheckPoint.aliyunLog(
                params,
                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.value
            );
            EventBusHelper.sendEvent(
                ToastEvent.newToastEvent(d.description)
            )
        }
    }

    /**
     * A transport error, as opposed to a server rejection, is logged with the exception message
     * and shown as a generic network failure.
     */
    private fun handleVerifyError(reqSignUpResult:RequestSignUpResult, e:Throwable){
        iBaseActivity.dismissPGDialog()

        val params = HashMap<String, String>()
        params.put("e", "8")
        params.put("res", "1")
        params.put("tex", " email checkCode error,${e.message},email:${reqSignUpResult.email}")
        AKCCheckPoint.aliyunLog(
            params,
            AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.value
        );
        binding.signContinue.isEnabled = true
        changeBtnColor()
        EventBusHelper.sendEvent(
            ToastEvent.newToastEvent(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.net_err_op_failed
                )
            )
        )
    }

    private fun onSettingsClick(view: View){
        startActivity(Intent(this, BeepSettingActivity::class.java))
    }

    /**
     * As with back, shouldInterceptBack is true here, so the RESULT_OK branch is not taken and the
     * terminate alert is shown instead.
     */
    private fun onCloseClick(view: View){
        if(!shouldInterceptBack()){
            setResult(Activity.RESULT_OK,null)
            finish()
        }else{
            showTerminateAlert()
        }
    }



    /**
     * Skipped once the activity is finishing or destroyed. The code button follows the email field
     * only while countdown is 60; for example, typing while the countdown shows 42 leaves it
     * disabled.
     */
    private fun updateButtonState() {
        if(!isFinishing && !isDestroyed){
            binding.signContinue.isEnabled = isFormFilled()
            changeBtnColor()
            if(countdown == 60){
                val txt = binding.accountInput.text
                changeCodeBtn(txt.length > 0, "")
            }
        }
    }

    /**
     * Requires a successful code request as well as text in both fields, so typing a code before
     * requesting one keeps continue disabled.
     */
    private fun isFormFilled():Boolean{
        return binding.accountInput.text.length > 0 && binding.codeInput.text.length > 0 && AppConfigManager.getInstance().reqSignUpResult != null
    }

    private fun resetCodeButton(txt:String) {
        timerDisposable?.dispose()
        changeCodeBtn(true, txt)
        countdown = 60
    }

    /**
     * interval emits at once and every second, but map sleeps one more second on the IO thread
     * before decrementing, so the first label shows 59 about a second after start. At 0 the button
     * is re-enabled with the "get code" label and resetCodeButton disposes the timer and restores
     * the idle value 60.
     */
    private fun startCountdown() {
        countdown = 60
        changeCodeBtn(false,"");
        timerDisposable =
            Flowable.interval(0, 1, TimeUnit.SECONDS).observeOn(Schedulers.io()).map {
                Thread.sleep(1000)
                countdown--
                countdown
            }.observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe {
                if (it != 0) {
                    val tp = ResourceUtils.getString(context, StringResourceIds.get_sms_again, it)
                    changeCodeBtn(false, tp);
                } else {
                    var s = ResourceUtils.getString(context, StringResourceIds.get_verify_code)
                    changeCodeBtn(true, s);
                    s = ResourceUtils.getString(context, StringResourceIds.get_verify_code)
                    resetCodeButton(s)
                }
            }
    }

    /**
     * Text color follows the enabled flag, so this must be called after every change to
     * signContinue.isEnabled.
     */
    fun changeBtnColor(){
        binding.signContinue.setTextColor(if(binding.signContinue.isEnabled) ContextCompat.getColor(this,ColorResourceIds.white) else ContextCompat.getColor(
            this,ColorResourceIds.bonchat_enable_gray))
    }

    /**
     * An empty txt keeps the current label, which lets callers toggle only the enabled state.
     */
    fun changeCodeBtn(enabled:Boolean, txt:String){
        val bt = binding.getCode
        if(bt.isEnabled != enabled){
            bt.isEnabled = enabled
        }
        if(txt.isNotEmpty()){
            bt.text = txt
        }
    }

    private fun setupPolicyText() {
        // 准备文本内容
        val policyText = ResourceUtils.getString(context, StringResourceIds.str_user_policy)
        val privacyText = ResourceUtils.getString(context, StringResourceIds.str_user_privacy)
        // The full sentence is formatted with both link texts inserted, and each one is found
        // again below by its position.
        val fullText = ResourceUtils.getString(
            context,
            StringResourceIds.bonchat_login_agree_head_hint_new, policyText, privacyText
        )
        val spannableString = SpannableString(fullText)

        // 设置整体文本颜色
        val normalTextColor = resources.getColor(ColorResourceIds.notice_type_unselect)
        // The base color covers the whole text first; the clickable spans added after it set their
        // own color in updateDrawState.
        spannableString.setSpan(
            ForegroundColorSpan(normalTextColor),
            0,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置可点击部分的样式
        val clickableTextColor = resources.getColor(ColorResourceIds.btn_login_beep)

        // 设置《用户协议》的点击效果
        val policyStart = fullText.indexOf(policyText)
        val policyEnd = policyStart + policyText.length
        spannableString.setSpan(
            PolicyClickSpan(clickableTextColor),
            policyStart,
            policyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置《隐私协议》的点击效果
        val privacyStart = fullText.indexOf(privacyText)
        val privacyEnd = privacyStart + privacyText.length
        spannableString.setSpan(
            PrivacyClickSpan(clickableTextColor),
            privacyStart,
            privacyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置点击可用
        binding.newAgreePrivacyTxt.movementMethod = LinkMovementMethod.getInstance()
        binding.newAgreePrivacyTxt.text = spannableString
    }

    // 用户协议点击事件
    class PolicyClickSpan(private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            EventBusHelper.sendEvent(TypeEvent("62c151646774c20e"))
        }

        override fun updateDrawState(ds: android.text.TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = false // 去除下划线
        }
    }

    // 隐私协议点击事件
    class PrivacyClickSpan(private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            EventBusHelper.sendEvent(TypeEvent("234fr56gce5gc5t5"))
        }

        override fun updateDrawState(ds: android.text.TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = false // 去除下划线
        }
    }

    /**
     * data[0] is compared with countryCode and data[2] with countryRegion; the three values are
     * written through setCountryDate only when either differs, so unchanged data causes no write
     * or log.
     */
    fun fixData(data: Array<String>) {
        if (AppConfigManager.getInstance().countryRegion != data[2] || AppConfigManager.getInstance().countryCode != data[0]) {
            Log.i(TAG, "fix data:${JSON.toJSONString(data)}")
            AppConfigManager.getInstance().setCountryDate(data[0], data[1], data[2])
        }
    }
}
