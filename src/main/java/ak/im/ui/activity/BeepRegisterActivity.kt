/*
 * Runs phone-number sign-up. The user picks a country and a server, types a number, and requests
 * an SMS code. The request goes through CaptchaFlowManager, with a fallback to
 * getRequestIdBeforeSign, and handleSignUpResult stores the result in AppConfigManager. Once a
 * result is stored and both inputs are filled, Continue verifies the code and opens
 * BeepInputDataActivity. The flags hadGetCode and hadResult make back presses show a terminate
 * alert. The countdown field drives the get-code button. EventBus subscriptions are registered in
 * onCreate and removed in onDestroy.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.AppContextHolder
import app.im.BeepInputDataActivity
import app.im.BeepSettingActivity
import app.im.ColorRes2
import app.im.DrawableResources2
import app.im.LayoutResources
import app.im.ResourceIds
import app.im.StringResources
import ak.im.captcha.CaptchaFailureReason
import ak.im.captcha.CaptchaFlowManager
import ak.im.module.RequestSignUpResult
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import app.captcha.CaptchaRequest
import app.binding.BeepRegisterBinding
import app.event.InputEvent
import app.event.LoginType
import app.event.ToastEvent
import app.event.TypeEvent

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.util.gone
import app.ui.util.visible

/**
 * The base class consults shouldInterceptBack; the back and hasAccount buttons here also call it,
 * showing showTerminateAlert instead of finishing when it returns true.
 */
class BeepRegisterActivity : ForbiddenBackActivity() {
    private lateinit var binding:BeepRegisterBinding
    /**
     * Set only after a sign-up request returns returnCode 0 and is never cleared here, so from
     * then on back is intercepted.
     */
    var hadResult = false
    /**
     * True while the resend countdown runs; resetCodeButton clears it.
     */
    var hadGetCode = false
    /**
     * Passed to both the captcha flow and getRequestIdBeforeSign; it rises by one on each failed
     * code request and never drops.
     */
    var smsSendCount = 0
    /**
     * Recomputed on every onResume; verifySmsCode and fetchServerInfo refuse to proceed while it
     * is false.
     */
    var hasServer = false
    /**
     * Holds the enterprise name last drawn, so refreshServerInfo reloads the logo and label only
     * when the name changes.
     */
    private var cacheEnterpriseNameString = ""
    private val captchaFlowManager by lazy {
        CaptchaFlowManager(this)
    }

    /**
     * Builds a dialog with cancel and e-mail options. E-mail opens EmailRegisterActivity under
     * request 8 with the typed number and the current country triple, and an OK result from it
     * closes this screen too.
     */
    fun showChangeMethod() {
         Log.i("BeepRegisterActivity", "test")
         val dialog_change = Dialog(this)
         val inflater = this.layoutInflater
         val dialogView = inflater.inflate(LayoutResources.change_verification_dialog, null)

         dialogView.findViewById<TextView>(ResourceIds.cancel).setOnClickListener { dialog_change.dismiss() }
         dialogView.findViewById<TextView>(ResourceIds.to_email).setOnClickListener {
             dialog_change.dismiss()
             val mIntent = Intent(this, EmailRegisterActivity::class.java)
             // Spaces are removed first, so "138 0013 8000" becomes "13800138000" before
             // removeLeadingZeros runs.
             mIntent.putExtra("phone", AKTools.removeLeadingZeros(binding.accountInput.text.toString().trim().replace(" ", "")))
             mIntent.putExtra("country_data",arrayOf(
                     AppConfigManager.getInstance().countryCode,
                     AppConfigManager.getInstance().countryName,
                     AppConfigManager.getInstance().countryRegion))

             startActivityForResult(mIntent,8)
         }

         dialog_change.setContentView(dialogView)

         dialog_change.window?.let { window ->
             window.setBackgroundDrawableResource(ColorRes2.transparent_absolute)
             val metrics = this.resources.displayMetrics
             // Holds pixels, not dp: at density 3 this is 45 px, so the dialog is the screen width
             // minus 90 px, leaving a 15 dp margin on each side.
             val widthInDp = (15 * metrics.density).toInt()
             window.attributes = window.attributes.also {
                 it.width = metrics.widthPixels - widthInDp * 2
                 it.height = WindowManager.LayoutParams.WRAP_CONTENT
                 it.gravity = Gravity.CENTER
             }
         }

         dialog_change.show()

     }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results leave the country and the screen unchanged.
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                25 -> {
                    if (data != null) {
                        val countryNumber = data.getStringExtra("countryNumber")
                        val countryName = data.getStringExtra("countryName")
                        val countryRegion = data.getStringExtra("countryRegion")
                        Log.d("lwxcode", countryNumber)
                        // Nothing happens without a country number. Since shouldSaveCountryDate
                        // returns false, the first branch runs: the choice is saved to
                        // AppConfigManager and null is passed to showCountryName.
                        countryNumber?.let {
                            Log.d("lwxcode", it)
                            val cd: Array<String>? = if (!shouldSaveCountryDate()) {
                                AppConfigManager.getInstance().setCountryDate(countryNumber, countryName, countryRegion)
                                null
                            } else {
                                tempCountryDate[0] = countryNumber
                                tempCountryDate[1] = countryName!!
                                tempCountryDate[2] = countryRegion!!
                                tempCountryDate
                            }
                            AkeyChatUtils.showCountryName(binding.countryCodeTV, cd)
                            // The privacy checkboxes follow the newly chosen country code.
                            updatePrivacyCheckboxes(countryNumber)
                        }
                    }
                }
                // Request 8 is the e-mail sign-up screen; when it finishes with OK, this screen
                // finishes as well.
                8 -> finish()
            }
    }

    private fun shouldSaveCountryDate(): Boolean {
        return false
    }
    val tempCountryDate: Array<String> = arrayOf("","","")
    var privacyPopupwindow: PopupWindow?=null

    /**
     * The binding must be inflated before initView, because every listener set there reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BeepRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EventBusHelper.register(this)
        initView()
        setDrop(true)
    }

    /**
     * The countdown subscription is disposed so its ticks stop updating the get-code button once
     * the screen is gone.
     */
    override fun onDestroy() {
        captchaFlowManager.destroy()
        disposable?.dispose()
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * Any LoginType event closes this screen, whatever it carries.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEventMainThread(e: LoginType) {
        finish()
    }

    /**
     * Refreshing on each resume makes a server chosen in BeepSettingActivity show up on return.
     */
    override fun onResume() {
        super.onResume()
        refreshServerInfo()
    }

    override fun shouldInterceptBack(): Boolean {
        return hadGetCode || hadResult
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEventMainThread(event: InputEvent) {
        // The stored input is later shown by refreshServerInfo in place of the enterprise id.
        AppConfigManager.getInstance().getServer().setUserInput(event.input)
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEventMainThread(event: TypeEvent){
        // Only the foreground instance reacts, so the web view opens only while this screen is on
        // top.
        if (AKApplication.getTopActivity() != this)
            return
        val itt = Intent(AppContextHolder.get(), WebViewActivity::class.java)
        itt.putExtra("purpose",event.type)
        startActivity(itt)
    }

    /**
     * The value 60 means idle: afterTextChanged toggles the get-code button only at this value,
     * and resetCodeButton restores it.
     */
    private var countdown = 60
    private fun startCountdown() {
        hadGetCode = true
        countdown = 60
        changeCodeBtn(false, "")
        // Each tick decrements countdown on the main thread. The first tick shows the
        // get_sms_again text with 59, and so on down. At 0 the button is re-enabled and
        // resetCodeButton disposes this subscription and sets countdown back to 60.
        disposable = Flowable.interval(0, 1, TimeUnit.SECONDS).observeOn(Schedulers.io()).map {
            Thread.sleep(1000)
        }.observeOn(AndroidSchedulers.mainThread()).map { --countdown }.subscribe {
            if (it == 0) {
                changeCodeBtn(true, ResourceUtils.getString(context, StringResources.get_verify_code))
                resetCodeButton(ResourceUtils.getString(context, StringResources.get_verify_code))
            } else{
                changeCodeBtn(false, ResourceUtils.getString(context, StringResources.get_sms_again,it))
            }
        }
    }

    /**
     * An empty string leaves the button label unchanged, because changeCodeBtn ignores empty text.
     */
    private fun resetCodeButton(string: String = "") {
        hadGetCode = false
        disposable?.dispose()
        changeCodeBtn(true, string)
        countdown = 60
    }

    private fun refreshServerInfo(){
        val server = AppConfigManager.getInstance().server
        val serVerId = AppConfigManager.getInstance().serverId
        // Both a server object and a non-empty serverId are needed; either missing blocks code
        // requests and verification.
        hasServer = (server != null && !serVerId.isNullOrEmpty())
        if (hasServer && server != null && server.enterpriseName != cacheEnterpriseNameString) {
            GlideImageManager.getInstance().displayImage(server.getEnterpriseLogo(), DrawableResources2.ic_default_server, findViewById<ImageView>(ResourceIds.server_name_img))
            // Text the user typed for the server takes priority over the enterprise id.
            binding.serverNameTxt.text = if (AppConfigManager.getInstance().server.getUserInput().isNullOrEmpty()) {
                server.getEnterpriseId()
            } else AppConfigManager.getInstance().server.getUserInput()
            cacheEnterpriseNameString = server.enterpriseName
        }
    }

    /**
     * Call this after every change to signContinue.isEnabled so the text colour matches the state.
     */
    fun changeBtnColor(){
        binding.signContinue.setTextColor(
            if (binding.signContinue.isEnabled){
                ContextCompat.getColor(this, ColorRes2.white)
            }else{
                ContextCompat.getColor(this, ColorRes2.bonchat_enable_gray)
        })
    }

    /**
     * Sends the stored result's reqId with the typed code. returnCode 0 opens
     * BeepInputDataActivity; any other code shows its description on a red background; a network
     * error shows a generic message. The only caller runs this only when a result is stored.
     */
    private fun verifySmsCode(code: String) {
        if (!hasServer) {
            binding.root.findViewById<TextView>(ResourceIds.errorCode).text = ResourceUtils.getString(context,StringResources.pls_choose_a_server)
            return
        }
        binding.root.findViewById<TextView>(ResourceIds.errorCode).text = ""
        binding.root.findViewById<TextView>(ResourceIds.errorCode).setBackgroundResource(ColorRes2.gray_d8)
        iBaseActivity.showPGDialog(StringResources.please_wait)
        AppConfigManager.getInstance().getReqSignUpResult().also {
            AppConfigManager.getInstance().verifySMSCodeForSignUp(it.reqId, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                this@BeepRegisterActivity.iBaseActivity.dismissPGDialog()
                                // Continue is re-enabled on both success and error so the user can
                                // retry.
                                binding.signContinue.isEnabled = true
                                changeBtnColor()
                                if (it.returnCode == 0) {
                                    Log.d("BeepRegisterActivity", "check code success")
                                    val mIntent = Intent(this@BeepRegisterActivity, BeepInputDataActivity::class.java)
                                    startActivity(mIntent)
                                } else {
                                    binding.root.findViewById<TextView>(ResourceIds.errorCode).text = it.description
                                    binding.root.findViewById<TextView>(ResourceIds.errorCode).setBackgroundResource(ColorRes2.red_f4)
                                }
                            }, {
                        AkeyChatUtils.logException(it)
                        this@BeepRegisterActivity.iBaseActivity.dismissPGDialog()
                        binding.signContinue.isEnabled = true
                        changeBtnColor()
                        binding.root.findViewById<TextView>(ResourceIds.errorCode).text = ResourceUtils.getString(context, StringResources.net_err_op_failed)
                        binding.root.findViewById<TextView>(ResourceIds.errorCode).setBackgroundResource(ColorRes2.red_f4)
                    }
                    )
        }
    }

    /**
     * If the phone number is not valid, show the error and return an empty string.
     * Otherwise return the whole phone number.
     */
    private fun getWholePhoneNumber():String {
        // Clears the previous phone error so only the current check's message remains.
        binding.errorCodePhone.text = ""
        var phoneNumber = binding.accountInput.text.toString().trim().replace(" ","")
        var countryId = AppConfigManager.getInstance().countryCode
        if (phoneNumber.isEmpty()){
            binding.errorCodePhone.text = ResourceUtils.getString(context,StringResources.phone_should_not_be_null)
            return ""
        }
        // Only numbers for China are length-checked: a 10-digit entry gets the illegal-number
        // error and "", while other countries accept any non-empty number.
        if (AkeyChatUtils.isChina(countryId)){
            if (phoneNumber.length!=11){
                binding.errorCodePhone.text = ResourceUtils.getString(context, StringResources.illegal_phone_number)
                return ""
            }
        }
        // Leading zeros are dropped only in the returned whole number; the raw digits are sent
        // separately later.
        return AkeyChatUtils.getWholePhone(countryId, AKTools.removeLeadingZeros(phoneNumber))
    }

    //change code btn enable and text
    fun changeCodeBtn(enabled: Boolean, txt: String) {
        val getCodeBtn = binding.getCode
        // The state is written only when it differs, and empty text keeps the current label.
        if (getCodeBtn.isEnabled != enabled)
            getCodeBtn.let { it.isEnabled = enabled }
        if (txt.isNotEmpty())
            getCodeBtn.let { it.text = txt }
    }

    /**
     * A missing server gives a toast and a false hasServer gives an inline error; either way no
     * request is made. Otherwise the server is looked up by serverId and its callback asks the
     * captcha flow for an SMS. The progress dialog stays up until handleSignUpResult or a failure
     * branch dismisses it.
     */
    private fun fetchServerInfo(phoneNumber:String, shouldSend:Boolean = true){
        if (AppConfigManager.getInstance().getServer() == null){
            val pls = StringUtils.getStrByResId(StringResources.pls_choose_a_server)
            iBaseActivity.showToast(pls)
            return
        }
        if (!hasServer) {
            binding.errorCodePhone.text = ResourceUtils.getString(context,StringResources.pls_choose_a_server)
            return
        }
        binding.errorCodePhone.text = ""
        binding.errorPhone.setBackgroundResource(ColorRes2.gray_d8)
        iBaseActivity.showPGDialog(StringResources.please_wait)
        AKCDiscoverManager.getInstance().getServer(AppConfigManager.getInstance().serverId, 2, {
            //request for the verification code
            val purePhone = binding.accountInput.text.toString().trim().replace(" ","")
            val region = AppConfigManager.getInstance().countryRegion
            val code = AppConfigManager.getInstance().countryCode
            // The request carries both the whole number and the raw digits, plus the current
            // region and country code.
            val payload = CaptchaRequest(phoneNumber, purePhone, region, code)
            captchaFlowManager.requestRegisterSms(payload, smsSendCount, { result ->
                handleSignUpResult(result as RequestSignUpResult, phoneNumber)
            }, { failure ->
                when (failure.reason) {
                    // FALLBACK_TO_V1 goes to requestSignUpId, whose result is handled the same
                    // way, so the progress dialog is still dismissed there.
                    CaptchaFailureReason.FALLBACK_TO_V1 -> {
                        requestSignUpId(phoneNumber, purePhone)
                    }
                    else -> {
                        val exception = failure.throwable ?: Throwable(failure.message)
                        AkeyChatUtils.logException(exception)
                        // Counted before the next attempt, so the retry passes the higher count to
                        // the captcha flow.
                        smsSendCount++
                        iBaseActivity.dismissPGDialog()
                        changeCodeBtn(true, "")
                        // A blank failure message is replaced with the generic network error text.
                        val message = failure.message.ifBlank { ResourceUtils.getString(context, StringResources.net_err_op_failed) }
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(message))
                    }
                }
            })
        })
    }


    /**
     * There are three outcomes: returnCode 0 stores the result and starts the countdown; the
     * sign_up_user_exist description shows the existing-user toast; otherwise code 200000003
     * offers the sign-method dialog and any other code toasts its description.
     */
    private fun handleSignUpResult(result: RequestSignUpResult, wholePhone: String) {
        Log.i("BeepRegisterActivity", "getcode result is ${JSON.toJSONString(result)}")
        iBaseActivity.dismissPGDialog()
        if(result.returnCode==0) {

            if (binding.changeSignMethod.getVisibility() != View.VISIBLE)
                binding.changeSignMethod.visible()

            // The whole number is written into the result before it is stored, so later steps read
            // the number that was actually used.
            result.phone = wholePhone
            AppConfigManager.getInstance().setReqSignUpResult(result)
            hadResult = true
            // Without SMS service the result is still stored, enabling Continue, but the get-code
            // button is not locked.
            if (AppConfigManager.isSupportSmsService()) {
                // Resetting first disposes any earlier countdown, so two timers never decrement
                // countdown together.
                resetCodeButton()
                startCountdown()
                changeCodeBtn(false, "")
            } else {
                Log.d("BeepRegisterActivity", "dont support register")
            }
        }
        else if(result.description=="sign_up_user_exist"){
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                    ResourceUtils.getString(context, StringResources.message_existed_username)))
        }

        else
        {
            // This code reveals the change-method link and opens its dialog at once.
            if(result.returnCode==200000003) {
                if (binding.changeSignMethod.getVisibility() != View.VISIBLE)
                binding.changeSignMethod.visible()
                showChangeMethod()
            }
            else{
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(result.description))
            }

        }

    }



    //request sign up id
    private fun requestSignUpId(wholePhone:String,realAcc:String){
        // Uses the same count and handles the result exactly like the captcha path; a failure also
        // raises the count and re-enables the button.
        AppConfigManager.getInstance().getRequestIdBeforeSign(wholePhone,smsSendCount,realAcc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reqSignUpResult: RequestSignUpResult ->
                    handleSignUpResult(reqSignUpResult,wholePhone)
                }) { throwable: Throwable ->
                    AkeyChatUtils.logException(throwable)
                    smsSendCount++
                    iBaseActivity.dismissPGDialog()
                    changeCodeBtn(true, "")
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                            ResourceUtils.getString(context, StringResources.net_err_op_failed)))
                }
    }

    private fun initView() {

        binding.beepSetBtn.setOnClickListener {
            startActivity(Intent(this, BeepSettingActivity::class.java))
        }
        // the country the number belongs to, changed through the country list (its result is request 25)
        AkeyChatUtils.showCountryName(binding.countryCodeTV, null)
        binding.countryCodeTV.setOnClickListener { AkeyChatUtils.startSelectCountry(this) }
        // Nothing is sent unless getWholePhoneNumber returns a non-empty, validated number.
        binding.getCode.setOnClickListener {
            if (shouldSaveCountryDate()) {
                AppConfigManager.getInstance().setCountryDate(
                    tempCountryDate[0],
                    tempCountryDate[1],
                    tempCountryDate[2]
                )
            }
            val phoneNumber = getWholePhoneNumber()
            if (phoneNumber.isNotEmpty()) {
                fetchServerInfo(phoneNumber)
            }
        }
        binding.signContinue.setOnClickListener {
            val phoneNumber = getWholePhoneNumber()
            var smsCode = binding.codeInput.text.toString().trim()
            // Continue needs a valid number, a non-empty code and a stored sign-up result before
            // verifying.
            if (phoneNumber.isEmpty()) return@setOnClickListener
            if (smsCode.isEmpty()) return@setOnClickListener
            AppConfigManager.getInstance().getReqSignUpResult()?.also {
                verifySmsCode(smsCode)
            }
        }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                binding.signContinue.isEnabled = isSubmitEnabled()
                changeBtnColor()
                // Only while idle, so typing during the countdown cannot re-enable the get-code
                // button early.
                if (countdown == 60){
                    changeCodeBtn(binding.accountInput.text.isNotEmpty(), "")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        binding.accountInput.addTextChangedListener(watcher)
        binding.codeInput.addTextChangedListener(watcher)
        // Either checkbox change re-evaluates the submit state, since both are required for
        // country code 1.
        binding.checkPrivacy.setOnCheckedChangeListener { _, _ -> binding.signContinue.isEnabled = isSubmitEnabled(); changeBtnColor() }
        binding.checkPrivacyB.setOnCheckedChangeListener { _, _ -> binding.signContinue.isEnabled = isSubmitEnabled(); changeBtnColor() }
        // shown once a code was asked for: offers the e-mail sign-up instead (showChangeMethod)
        binding.changeSignMethod.setOnClickListener { showChangeMethod() }
        binding.hasAccount.setOnClickListener {
            if (!shouldInterceptBack()) finish()
            else {
                showTerminateAlert()
            }
        }

        // One intent is shared: each click overwrites its purpose extra before starting the web
        // view.
        val intent = Intent(this, WebViewActivity::class.java)
        binding.tvPolicy.setOnClickListener {
            intent.putExtra("purpose", "62c151646774c20e")
            startActivity(intent)
        }
        binding.tvPrivacy.setOnClickListener {
            intent.putExtra("purpose", "234fr56gce5gc5t5")
            startActivity(intent)
        }
        binding.back.setOnClickListener {
            if (!shouldInterceptBack()) finish()
            else {
                showTerminateAlert()
            }
        }
    }

    private fun updatePrivacyCheckboxes(re: String) {
        // For country code "1" both boxes are shown unchecked and must be ticked. Any other code
        // hides them pre-checked, so isPrivacyAgreementMissing cannot block.
        if (re != "1") {
            binding.checkPrivacyB.gone()
            binding.checkPrivacyB.isChecked = true
            binding.checkPrivacy.gone()
            binding.checkPrivacy.isChecked = true
            binding.newAgreePrivacyTxtB.gone()
        } else {
            binding.checkPrivacyB.visible()
            binding.checkPrivacyB.isChecked = false
            binding.checkPrivacy.visible()
            binding.checkPrivacy.isChecked = false
            binding.newAgreePrivacyTxtB.visible()
        }
    }

    private fun isPrivacyAgreementMissing(): Boolean {
        // For country code 1 both privacy boxes must be checked before continuing
        return AppConfigManager.getInstance().countryCode == "1" && (
            !binding.checkPrivacy.isChecked || !binding.checkPrivacyB.isChecked
        )
    }

    /**
     * Example: number and code typed and a result stored, but country "1" with one box unticked
     * gives false, so Continue stays disabled.
     */
    private fun isSubmitEnabled(): Boolean {
        return binding.accountInput.text.isNotEmpty() &&
            binding.codeInput.text.isNotEmpty() &&
            AppConfigManager.getInstance().getReqSignUpResult() != null &&
            !isPrivacyAgreementMissing()
    }

    /**
     * Every exit, including a LoginType event and the request-8 result, closes without a
     * transition animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    companion object

}
