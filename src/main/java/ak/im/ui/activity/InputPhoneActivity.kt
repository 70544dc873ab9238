package ak.im.ui.activity

import ak.event.FindBoxFailedEvent
import app.im.R
import ak.im.captcha.CaptchaFlowManager
import ak.im.module.AKHttpException
import ak.im.module.RequestSignUpResult
import ak.im.module.ResetPwdData
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import api.ApiResponse
import app.binding.InputPhoneBinding
import app.config.NetworkUtils
import app.ui.callback.PhoneNumberFormatter
import app.ui.util.ViewUtils
import app.ui.util.gone
import app.ui.util.visible
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class InputPhoneActivity : BaseInputActivity() {

    /**
     * Inflated in onCreate before anything else touches views; SignUpResultHandler also reaches
     * into it through the activity reference.
     */
    private lateinit var binding: InputPhoneBinding

    companion object

    /**
     * Lazy, so onDestroy's destroy() call builds the manager if nothing used it earlier.
     */
    private val captchaManager: CaptchaFlowManager by lazy { CaptchaFlowManager(this) }

    private fun handleRequestError(e: Throwable) {
        iBaseActivity.closeInput()
        binding.nextStep.isEnabled = true
        when (e) {
            is AKHttpException ->
                hintError(e.message!!)
            else -> hintErrorResource(R.string.net_err_op_failed)
        }
    }

    /**
     * Only updateCountryCodeText assigns this, and refreshView calls that before attaching the
     * watcher that reads it.
     */
    private lateinit var currentCountryCode: String

    /**
     * For example, a stored code "86" is shown as "+86".
     */
    private fun updateCountryCodeText() {
        currentCountryCode = AppConfigManager.getInstance().countryCode
        binding.countryCodeTV.text = "+$currentCountryCode"
    }

    private fun refreshView() {
        binding.hintTV.gone()

        updateCountryCodeText()

        binding.countryCodeTV.setOnClickListener { AkeyChatUtils.startSelectCountry(this) }
        // Added before the enable watcher, so on each edit the formatter runs first.
        val phoneNumberFormatter = PhoneNumberFormatter(binding.accountInput)
        binding.accountInput.addTextChangedListener(phoneNumberFormatter)
        binding.accountInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For China, spaces are stripped, so input of only spaces keeps the button
                // disabled. Elsewhere, any non-empty text, even " ", enables it.
                if (AkeyChatUtils.isChina(currentCountryCode)) {
                    if (s != null) {
                        binding.nextStep.isEnabled = s.toString().replace(" ", "").isNotEmpty()
                    }
                } else {
                    binding.nextStep.isEnabled = (s != null) && s.isNotEmpty()
                }
                // Clears the hint on every edit; an empty description does not close the keyboard.
                hintError("")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        binding.nextStep.setOnClickListener { toDo() }
        // throttleFirst drops repeated editor actions inside the default click window. Only
        // IME_ACTION_NEXT is forwarded, as a click on the next-step button.
        addDisposable(RxTextView.editorActionEvents(binding.accountInput)
                .throttleFirst(iBaseActivity.defaultClickEventResponseTime().toLong(), TimeUnit.MILLISECONDS)
                .subscribe {
                    if (it.actionId() == EditorInfo.IME_ACTION_NEXT) {
                        binding.nextStep.performClick()
                    }
                })
    }

    /**
     * An empty description still calls visible(), leaving an empty but visible hint view.
     */
    override fun hintError(description: String) {
        if (!description.isEmpty()) {
            iBaseActivity.closeInput()
        }
        binding.hintTV.let {
            it.text = description
            it.visible()
        }
    }

    override fun hintErrorResource(resId: Int) {
        hintError(ResourceUtils.getString(this, resId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 25, RESULT_OK and non-null data are handled. The three
        // extras are saved, then the code text and currentCountryCode are refreshed so later
        // validation uses the new country.
        if (resultCode == RESULT_OK && requestCode == 25 && data != null) {
            val number = data.getStringExtra("countryNumber")
            val name = data.getStringExtra("countryName")
            val region = data.getStringExtra("countryRegion")
            AppConfigManager.getInstance().setCountryDate(number, name, region)
            updateCountryCodeText()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InputPhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without a register_phone extra, the button reads "get verify code" and the field is
        // prefilled from the phone extra. Otherwise the field is prefilled from register_phone.
        if (intent.getStringExtra("register_phone").isNullOrEmpty()) {
            binding.nextStep.text = ResourceUtils.getString(context, R.string.get_verify_code)
            val phone = intent.getStringExtra("phone")
            binding.accountInput.setText(phone)
            binding.tvTitleBack.text = ""
        } else {
            binding.accountInput.setText(intent.getStringExtra("register_phone"))
        }
        // Runs after the prefill, so setText does not fire the watchers added here.
        refreshView()
        if (isForSignUp) {
            // Both links share one Intent; each click overwrites its purpose extra before starting
            // WebViewActivity.
            val intent = Intent(this, WebViewActivity::class.java)
            binding.llLoginPolicy.visible()
            binding.tvPolicy.setOnClickListener {
                intent.putExtra("purpose", "62c151646774c20e")
                startActivity(intent)
            }
            binding.tvPrivacy.setOnClickListener {
                intent.putExtra("purpose", "234fr56gce5gc5t5")
                startActivity(intent)
            }
        } else {
            binding.llLoginPolicy.gone()
        }
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        captchaManager.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The privacy box is unticked on every resume, so a sign-up user must tick it again after
        // coming back.
        if (isForSignUp) {
            binding.checkPrivacy.isChecked = false
        }
        hintError("")
    }

    /**
     * Shows the message in an alert whose button just dismisses it.
     */
    fun queryEnterpriseFail(string: String) {
        iBaseActivity.showAlertDialog(string) { iBaseActivity.dismissAlertDialog() }
    }

    /**
     * Created on the first showPrivacyPopupwindow call and reused afterwards.
     */
    var privacyPopupwindow: PopupWindow? = null

    fun showPrivacyPopupwindow() {
        val popupWindowView = View.inflate(this, R.layout.popuwindow_privacy_layout, RelativeLayout(this))
        if (privacyPopupwindow == null) {
            privacyPopupwindow = PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            privacyPopupwindow!!.isTouchable = true
            privacyPopupwindow?.setBackgroundDrawable(ColorDrawable(0x00000000))
        }
        // Anchored under the checkbox and shifted 46dp to the left.
        privacyPopupwindow?.showAsDropDown(binding.checkPrivacy, -ViewUtils.dp2px(46f, this), 0, Gravity.START)
        // hide the hint again after two seconds
        doAsync {
            // Sleeps on a background thread so the UI is not blocked; the dismiss is posted back
            // to the UI thread.
            Thread.sleep(2000)
            uiThread {
                privacyPopupwindow?.dismiss()
            }
        }
    }

    @SuppressLint("CheckResult")
    fun toDo() {
        hintError("")
        // For example, "138 0013 8000" becomes "13800138000", which has 11 digits.
        var enteredPhoneNumber = binding.accountInput.text.toString().trim().replace(" ", "")
        if (!enteredPhoneNumber.isEmpty()) {
            val currentCountryCode = AppConfigManager.getInstance().countryCode
            // A China code requires exactly 11 digits; other countries accept any non-empty
            // number.
            if (!AkeyChatUtils.isChina(currentCountryCode) || enteredPhoneNumber.length == 11) {
                // The privacy check happens before any network work, so an unticked box only shows
                // the popup.
                if (isForSignUp && !binding.checkPrivacy.isChecked) {
                    showPrivacyPopupwindow()
                    return
                }
                // Leading zeros are removed before getWholePhone joins the number with the country
                // code.
                val wholePhoneNum = AkeyChatUtils.getWholePhone(currentCountryCode, AKTools.removeLeadingZeros(enteredPhoneNumber))
                // Disabled to block repeat submissions; re-enabled in the success handler or in
                // the error paths that stop.
                binding.nextStep.isEnabled = false
                // Set true in both the success and error paths.
                val isCancelTimer = Ref.BooleanRef()
                iBaseActivity.showPGDialog(null, ResourceUtils.getString(context, R.string.querying_pls_wait))
                var serverID = AppConfigManager.getInstance().serverId
                // When the response error code equals -1, the returned server is saved before the
                // request below is built.
                AKCDiscoverManager.getInstance().getServer(serverID, 2, { smartBoxResp ->
                    if (smartBoxResp.error.code == -1) {
                        AppConfigManager.getInstance().setAndSaveServerInfo(smartBoxResp.server)
                    }
                    // Sign-up asks for a request id; otherwise a password-reset SMS code is
                    // requested.
                    var resetPwdData: Flowable<out ApiResponse>?
                    resetPwdData =
                            if (isForSignUp)
                                AppConfigManager.getInstance().getRequestIdBeforeSign(wholePhoneNum, 0, enteredPhoneNumber)
                            else
                                AppConfigManager.getInstance().getRequestAndSMSCodeForResetPwd(wholePhoneNum, 0)
                    // Work runs on the io scheduler and results arrive on the main thread, where
                    // the handlers touch views.
                    resetPwdData.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SignUpResultHandler(isCancelTimer, this, wholePhoneNum), { throwable ->
                                isCancelTimer.element = true
                                binding.nextStep.isEnabled = true
                                throwable.printStackTrace()
                                // FindBoxFailedEvent ends the attempt without retry. Type -1 opens
                                // BoxTalkActivitedActivity; any other type shows the event's
                                // error.
                                if (throwable is FindBoxFailedEvent) {
                                    iBaseActivity.dismissPGDialog()
                                    val event = throwable
                                    if (event.type == -1) {
                                        val intent = Intent(this, BoxTalkActivitedActivity::class.java)
                                        intent.putExtra("isScan", AppConfigManager.getInstance().server.isScan)
                                        startActivity(intent)
                                    } else {
                                        iBaseActivity.showAlertDialog(event.error) { iBaseActivity.dismissAlertDialog() }
                                    }
                                    return@subscribe
                                }
                                if (NetworkUtils.isNetWorkAvailableInPhysical() && retryTimes < 3) {
                                    Log.i("InputPhoneActivity", "toDo() times is $retryTimes")
                                    retryTimes++
                                    AKCDiscoverManager.getInstance().getServer(serverID, 1, { toDo() }, true)
                                    return@subscribe
                                }
                                // Reset once retries are used up, so the next tap starts a fresh
                                // count.
                                retryTimes = 0
                                iBaseActivity.dismissPGDialog()

                                // Certificate failures get their own alert; everything else goes
                                // through handleRequestError.
                                if (AkeyChatUtils.IsOrContainCertificateException(throwable))
                                    iBaseActivity.showAlertDialog(ResourceUtils.getString(context, R.string.certificate_verify_failed)) { iBaseActivity.dismissAlertDialog() }
                                else
                                    handleRequestError(throwable)
                            })
                })
            } else hintErrorResource(R.string.illegal_phone_number)
        } else hintErrorResource(R.string.phone_should_not_be_null)
    }

    var retryTimes = 0

    /**
     * A function type, so it can be passed straight to subscribe as the onNext callback.
     */
    private class SignUpResultHandler(private val isCancelTimer: Ref.BooleanRef,
                                      private val activity: InputPhoneActivity,
                                      private val phone: String) : (ApiResponse?) -> Unit {
        /**
         * Cleanup shared by every outcome runs before the response type is inspected.
         */
        override fun invoke(apiR: ApiResponse?) {
            isCancelTimer.element = true
            activity.iBaseActivity.dismissPGDialog()
            activity.binding.nextStep.isEnabled = true
            activity.iBaseActivity.closeInput()
            if (apiR is RequestSignUpResult) {
                val signUpResult = apiR
                // On returnCode 0, the phone is stored on the result and the result is kept in
                // AppConfigManager. The next screen is SMS entry if SMS is supported, otherwise
                // password entry.
                if (signUpResult.returnCode == 0) {
                    signUpResult.phone = phone
                    AppConfigManager.getInstance().reqSignUpResult = signUpResult
                    if (AppConfigManager.isSupportSmsService())
                        AkeyChatUtils.startInputSMSCodeActivity(activity.iBaseActivity, activity.mPurpose)
                    else
                        AkeyChatUtils.startInputPasswordActivity(activity.iBaseActivity, activity.mPurpose)
                } else {
                    // This one server code maps to a localized message; any other description is
                    // shown raw.
                    if (signUpResult.description == "sign_up_user_exist") {
                        activity.hintErrorResource(R.string.message_existed_username)
                    } else {
                        val des = signUpResult.description
                        activity.hintError(des)
                    }
                }
            } else {
                // Any response that is not a RequestSignUpResult is treated as reset-password
                // data.
                activity.handleResetPwdResult(apiR as ResetPwdData)
            }
        }
    }
}
