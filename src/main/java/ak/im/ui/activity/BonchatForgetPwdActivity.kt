/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits the code with a new password typed twice. The send path goes from validation through a
 * 500 ms click debounce to a background request whose success result is stored in
 * AppConfigManager's mReqsetPwdData. The submit path reads that stored reqId, verifies the code
 * and only then resets the password, all in one chained stream. A 60-second countdown shares
 * countdownSeconds with the text watcher, which uses the value 60 to tell that no countdown is
 * running.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.BeepSettingActivity
import app.im.DrawableResources2
import app.im.StringResources
import ak.im.captcha.CaptchaFlowManager
import ak.im.uitls.AKTools
import ak.im.module.ResetPwdData
import ak.im.module.Server
import im.sdk.manager.AppConfigManager
import im.sdk.manager.BadgeManager
import im.sdk.manager.GlideImageManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import com.alibaba.fastjson.JSON
import app.binding.ForgetPwdBinding
import app.event.ToastEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

class BonchatForgetPwdActivity : SwipeBackActivity() {

    /**
     * Assigned in onCreate, so any use before onCreate throws.
     */
    private lateinit var binding: ForgetPwdBinding

    /*上次点击获取验证码的时间*/
    private var lastClickTime: Long = 0
    /**
     * Passed with every code request and raised by one only when a request fails with an error, so
     * it counts failed attempts, not sends.
     */
    var smsSendCount = 0
    private var countdownTimer: Disposable? = null
    private var sendCodeDisposable: Disposable? = null
    /**
     * Held at 60 whenever no countdown runs; the text watcher relies on this to decide whether it
     * may change the code button.
     */
    private var countdownSeconds = 60
    /**
     * Built on first access, which onDestroy also triggers through getCaptchaFlowManager before
     * calling destroy.
     */
    private val captchaFlowManagerLazy by lazy { createCaptchaFlowManager(this) }

    private fun createCaptchaFlowManager(activity: BonchatForgetPwdActivity): CaptchaFlowManager {
        return CaptchaFlowManager(activity)
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    /**
     * 打开声音设置
     *
     * @param v 视图
     */
    private fun onSettingClicked(v: View) {
        val intent = Intent().apply {
            setClass(this@BonchatForgetPwdActivity, BeepSettingActivity::class.java)
        }
        startActivity(intent)
    }

    private fun onCountryClicked(v: View) {
        AkeyChatUtils.startSelectCountry(this)
    }

    private fun onEnterpriseClicked(v: View) {
        // When feedback login is on and the app was already logged in, a restart prompt is shown
        // instead of opening the server chooser.
        if (AppConfigManager.getInstance().isLoginByFeedBack
            && AKApplication.isAppHadLogin()
        ) quiteFeedbackRestart() else AkeyChatUtils.startChooseEnterpriseActivity(this, "scan_server")
    }

    private fun onSendCodeClicked(v: View) {
        trySendSmsCode(getValidPhone())
    }

    private fun onSubmitClicked(v: View) {
        submitFun()
    }

    private fun onRestartClicked(v: View) {
        // The cleared password and feedback flag are saved before the process is killed at the end
        // of this method; otherwise the restart would lose them.
        AppConfigManager.getInstance().run {
            setPassword(null)
            encryptedPassword = null
            setLoginByFeedBack(false, true)
            saveLoginConfig(false)
        }
        iBaseActivity.dismissAlertDialog()
        val packageName = this.packageName
        val intentmain = packageManager.getLaunchIntentForPackage(packageName)
        if (null != intentmain) {
            // CLEAR_TOP brings the launch activity back on top of whatever is still on the stack.
            intentmain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intentmain)
        } else {
            Log.e("AddBoxActivity", "restart failed")
        }
        val badgeManager = BadgeManager.getSingleton()
        badgeManager.clearBadge(context)
        // Kills the app's own process, so nothing after this line runs; the badge must be cleared
        // before it.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    private fun onDialogCancelClicked(v: View) {
        iBaseActivity.dismissAlertDialog()
    }

    private fun getValidPhone(): String {
        // Spaces are removed before the length check, so "138 0013 8000" becomes "13800138000"
        // with 11 digits, inside the accepted 4 to 15.
        val phone = binding.phoneInput.getText().toString().trim().replace(" ", "")
        if (phone.length < 4 || phone.length > 15) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResources.phone_input_alert)))
            return ""
        }
        val countryCode = AppConfigManager.getInstance().countryCode
        val ret = AkeyChatUtils.isValidPhoneNumberLength(countryCode, phone, true)
        // A non-empty result from the length check counts as a failure, and the empty string is
        // returned just as for a bad length; trySendSmsCode then stops without a request.
        return if (ret.isNotEmpty()) "" else AkeyChatUtils.getWholePhone(countryCode, phone)
    }

    private fun sendSmsCode(phone: String) {
        // Disposes any earlier request still running, so only the latest reply can update the
        // screen or the stored data.
        sendCodeDisposable?.dispose()
        sendCodeDisposable = AppConfigManager.getInstance().getRequestAndSMSCodeForResetPwd(phone, smsSendCount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data: ResetPwdData ->
                iBaseActivity.dismissPGDialog()
                if (data.returnCode == 0) {
                    // The phone is copied into the result before it is stored, so the later submit
                    // step uses the number that the code was actually sent to.
                    data.phone = phone
                    AppConfigManager.getInstance().mReqsetPwdData = data
                    if (AppConfigManager.isSupportSmsService()) {
                        // stopCountdown(false) only disposes the old timer and resets the seconds
                        // without changing the button text, because startCountdown sets the text
                        // right after.
                        stopCountdown(false)
                        startCountdown()
                        changeCodeBtnColor(false)
                    } else {
                        Log.d("AddBoxActivity", "dont support register")
                    }
                } else {
                    val desc = data.description
                    // One known description gets a localized message; any other server description
                    // is shown as it came.
                    if (desc == "sign_up_user_exist") {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResources.message_existed_username)))
                    } else {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(data.description))
                    }
                }
            }) { throwable: Throwable ->
                AkeyChatUtils.logException(throwable)
                smsSendCount += 1
                iBaseActivity.dismissPGDialog()
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResources.net_err_op_failed)))
                // Re-enables the code button, since no countdown was started for a failed send.
                changeCodeBtnColor(true)
            }
    }

    private fun trySendSmsCode(phone: String?) {
        if (phone.isNullOrEmpty()) {
            Log.i("AddBoxActivity", "phone is empty")

            return
        }

        val curClickTime = System.currentTimeMillis()
        // Debounce: a click at 1300 ms after one accepted at 1000 ms is ignored, and lastClickTime
        // stays at 1000, so the window counts from the last accepted click.
        if (curClickTime - lastClickTime < 500) return
        lastClickTime = curClickTime
        // The progress dialog shown here is closed in both result branches of sendSmsCode.
        iBaseActivity.showPGDialog(StringResources.please_wait)
        sendSmsCode(phone)
    }

    //重置
    private fun doResetPassword(reqId: String, data: ResetPwdData): Publisher<ResetPwdData> {
        Log.i("AddBoxActivity", "submitFun check code result is " + JSON.toJSONString(data))
        // When code verification fails, the verification result itself is passed on, so
        // onResetPwdResult shows its description and no reset is attempted.
        return if (data.returnCode == 0) {
            AppConfigManager.getInstance().doResetPwd(reqId, binding.newPwd1Input.getText().toString().trim())
        } else {
            Flowable.just(data)
        }
    }

    private fun onResetPwdResult(srr: ResetPwdData) {
        Log.i("AddBoxActivity", "submitFun set pwd result is " + JSON.toJSONString(srr))
        iBaseActivity.dismissPGDialog()
        // The confirm button was disabled in submitFun; both the result and the error path enable
        // it again.
        binding.confirmBtn.setEnabled(true)
        changeBtnColor()
        if (srr.returnCode != 0) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(srr.description))
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context,
                StringResources.bonchat_reset_pwd_success
            )))
            // The screen closes only after the server confirms the reset with return code 0.
            finish()
        }
    }

    private fun onResetPwdError(e: Throwable) {
        iBaseActivity.dismissPGDialog()
        binding.confirmBtn.setEnabled(true)
        changeBtnColor()
        AkeyChatUtils.logException(e)
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResources.net_err_op_failed)))
    }

    fun submitFun() {
        // checkData returns true when something is missing, so true here means stop.
        if (checkData()) {
            /*用户名或密码为空*/
            return
        }
        if (!isPasswordValid()) {
            return
        }

        binding.confirmBtn.setEnabled(false)
        changeBtnColor()
        //获取上一个请求返回的值
        val reqId = AppConfigManager.getInstance().mReqsetPwdData.reqId
        AppConfigManager.getInstance().verifySMSCodeForResetPwd(reqId, binding.codeInput.getText().toString().trim())
            .subscribeOn(Schedulers.io())
            .flatMap<ResetPwdData> { data -> doResetPassword(reqId, data) }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({
                onResetPwdResult(it)
            }) { onResetPwdError(it) }
    }

    fun checkData(): Boolean {
        val data = AppConfigManager.getInstance().mReqsetPwdData
        // Fails if no code request has succeeded yet (no data or empty reqId) or if any of the
        // four fields is blank after trimming.
        return (data?.reqId.isNullOrEmpty()
                || binding.phoneInput.getText().trim().isEmpty()
                || binding.codeInput.getText().trim().isEmpty()
                || binding.newPwd1Input.getText().trim().isEmpty()
                || binding.newPwd2Input.getText().trim().isEmpty())
    }

    /**
     * 密码验证并提示
     * @return true: 符合
     */
    private fun isPasswordValid(): Boolean {

        // 验证两次密码是否相同
        if (binding.newPwd1Input.getText().toString()
                .trim() != binding.newPwd2Input.getText().toString().trim()
        ) {
            Log.i("AddBoxActivity", "password is different")
            EventBusHelper.sendEvent(
                ToastEvent.newToastEvent(
                    ResourceUtils.getString(
                        context,
                        StringResources.twice_password_is_different
                    )
                )
            )
            return false
        }
        // 验证密码格式是否符合标准
        val nameHint =
            AKTools.checkAKPwd(binding.newPwd1Input.getText().toString().trim())
        // A positive value is a string resource id naming the failed password rule; it is only
        // logged, and the user sees a general hint.
        if (nameHint > 0) {
            Log.w("AddBoxActivity", "check password filed:" + getString(nameHint))
            EventBusHelper.sendEvent(
                ToastEvent.newToastEvent(
                    ResourceUtils.getString(
                        context,
                        StringResources.boxtalk_chech_phone_hint
                    )
                )
            )
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 25 that carries data is handled; every other
        // result is ignored here.
        if (resultCode == RESULT_OK && requestCode == 25 && data != null) {

            val codeNum = data.getStringExtra("countryNumber")
            val codeName = data.getStringExtra("countryName")
            val codeRegion = data.getStringExtra("countryRegion")

            // Country data is saved and the label refreshed only when a country number came back;
            // name and region may still be null.
            if (codeNum != null) {

                Log.d("xyzcode", codeNum)
                AppConfigManager.getInstance().setCountryDate(codeNum, codeName, codeRegion)
                showCountryName()
            }
        }
    }

    fun changeCodeBtnColor(canClick: Boolean, txt: String = "") {
        with(binding.getCodeBtn) {
            // The enabled state is written only when it actually changes, and an empty txt leaves
            // the current label as it is.
            if (isEnabled != canClick) isEnabled = canClick
            if (txt.isNotEmpty()) text = txt
        }
    }

    fun changeBtnColor() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requesting the window feature has to come before any content is set, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        binding = ForgetPwdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 关闭当前页面
        binding.backImage.setOnClickListener { v -> onBackClicked(v) }
        /*打开声音设置*/
        binding.beepSetBtn.setOnClickListener { v -> onSettingClicked(v) }

        binding.countryCodeNameText.setOnClickListener { v -> onCountryClicked(v) }

        binding.chooseServerLayout.setOnClickListener { v -> onEnterpriseClicked(v) }

        binding.getCodeBtn.setOnClickListener { v -> onSendCodeClicked(v) }

        binding.confirmBtn.setOnClickListener { v -> onSubmitClicked(v) }

        AKTools.addClickListenerForPasswordSwitch(binding.newPwd1Input, binding.displayHideServerSwitch)
        AKTools.addClickListenerForPasswordSwitch(binding.newPwd2Input, binding.displayHideCodeSwitch)

        showCountryName()

        val phone = this.intent.getStringExtra("phone")
        binding.phoneInput.setText(phone)

        changeCodeBtnColor(binding.phoneInput.getText().length > 0)

        // One watcher serves all four fields, so editing any of them rechecks the whole form.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                if(editable!=null){
                    //判断是否输入了手机号和验证码
                    val canClick = binding.phoneInput.getText().length > 0 &&
                            binding.codeInput.getText().length > 0 &&
                            binding.newPwd1Input.getText().length > 0 &&
                            binding.newPwd2Input.getText().length > 0 &&
                            null != AppConfigManager.getInstance().mReqsetPwdData
                    binding.confirmBtn.setEnabled(canClick)
                    changeBtnColor()
                    // While a countdown runs, the watcher leaves the code button alone, so typing
                    // cannot re-enable it early.
                    if (countdownSeconds == 60){
                        changeCodeBtnColor(binding.phoneInput.getText().length > 0)
                    }
                }
            }
        }

        binding.phoneInput.addTextChangedListener(textWatcher)
        binding.codeInput.addTextChangedListener(textWatcher)
        binding.newPwd2Input.addTextChangedListener(textWatcher)
        binding.newPwd1Input.addTextChangedListener(textWatcher)


    }

    override fun onDestroy() {
        getCaptchaFlowManager().destroy()
        // Both subscriptions are disposed so their callbacks cannot touch the binding after the
        // activity is gone.
        sendCodeDisposable?.dispose()
        countdownTimer?.dispose()
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the server name and logo update after returning from the server
        // chooser.
        val serverInfo: Server? = AppConfigManager.getInstance().server
        if (null != serverInfo) {
            binding.serverNameText.setText(serverInfo.enterpriseId)
            Log.i("AddBoxActivity", "serverInfo.enterpriseLogo ${serverInfo.enterpriseLogo}")
            GlideImageManager.getInstance().displayLogoImage(
                serverInfo.enterpriseLogo, DrawableResources2.ic_default_server, binding.serverNameImage)
        }
    }

    fun quiteFeedbackRestart() {
        iBaseActivity.showAlertDialog(ResourceUtils.getString(context, StringResources.feedback_restart),
            ResourceUtils.getString(context, StringResources.know),
            ResourceUtils.getString(context, StringResources.cancel),
            { v -> onRestartClicked(v) },
            { v -> onDialogCancelClicked(v) })
    }

    fun showCountryName() {
        AkeyChatUtils.showCountryName(binding.countryCodeNameText, null)
    }

    /**
     * With resetText true (the default), the button is enabled again and labelled for a second
     * send.
     */
    private fun stopCountdown(resetText: Boolean = true) {
        countdownTimer?.dispose()
        if (resetText) {
            changeCodeBtnColor(true, ResourceUtils.getString(context, StringResources.bonchat_register_send_sms_again))
        }
        countdownSeconds = 60
    }

    private fun startCountdown() {
        countdownSeconds = 60
        changeCodeBtnColor(false)
        // interval emits at once and then every second; each tick then sleeps 1000 ms on an io
        // thread before reaching the main thread.
        countdownTimer = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .map {
                Thread.sleep(1000)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map { --countdownSeconds }
            .subscribe { counter ->
                if (null == counter || counter != 0) {
                    changeCodeBtnColor(false, "$counter")

                } else {
                    changeCodeBtnColor(true, ResourceUtils.getString(context, StringResources.bonchat_register_send_sms_again))
                    // Disposes the timer and resets countdownSeconds to 60, which lets the text
                    // watcher control the code button again.
                    stopCountdown()
                }
            }
    }

    private fun getCaptchaFlowManager(): CaptchaFlowManager {
        return captchaFlowManagerLazy
    }

    companion object
}
