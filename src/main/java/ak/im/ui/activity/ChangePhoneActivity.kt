/*
 * Runs the screen where the user replaces the account phone number by SMS verification. onCreate
 * reads the token from the intent and the country from AppConfigManager, falling back to
 * AKApplication.getCountryDate when the stored name or region is empty. getSMSCodeFromServer
 * validates the number and calls requestPhoneChange, whose response stores reqId and starts a
 * 60-second countdown on the code button. doVerify then needs phone, code, token and reqId before
 * calling changePhone. On success the country and phone are saved, UserHolder and CloseEvent are
 * posted, and CloseEvent finishes this activity.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResources
import ak.im.captcha.CaptchaFlowManager
import ak.im.module.AKTextInputFilter
import ak.im.module.IQException
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.asim.protobuf.Akeychat
import app.event.CloseEvent
import app.event.UserHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.RxObserver
import app.ui.util.ViewUtils

class ChangePhoneActivity : SlideBaseActivity() {
    /**
     * Timestamp of the last accepted tap on the code button; getSMSCodeFromServer ignores taps
     * that come less than 500 ms after it.
     */
    private var lastClickTime: Long = 0

    private var titleBackTV: TextView? = null
    private var countryTV: TextView? = null
    private lateinit var errorHintTV: TextView
    private lateinit var phoneEditText: EditText
    private lateinit var smsEditText: EditText
    private lateinit var getSMSCodeTV: TextView
    private lateinit var otherOpIV: ImageView

    /**
     * Taken from the "token_key" extra, or empty when that extra is absent; it is sent with the
     * SMS request, and doVerify refuses to submit while it is empty.
     */
    private lateinit var token: String
    /**
     * The country used for requests and saved on success; set in onCreate and replaced in
     * onActivityResult, together with countryName and countryRegion.
     */
    private lateinit var countryCode: String
    private lateinit var countryName: String
    private lateinit var countryRegion: String
    private var counting = false
    private var reqId: String? = null

    /**
     * Created on first access through createCaptchaFlowManager and destroyed in onDestroy.
     */
    private val captchaFlowManager by lazy {
        createCaptchaFlowManager(this)
    }

    /**
     * Current selection handed back to the country selector, so it opens on the country last
     * chosen; kept equal to the working country fields.
     */
    private var selectedCountryCode = ""
    private var selectedCountryName = ""
    private var selectedCountryRegion = ""

    private val smsCode get() = smsEditText.text.toString().trim()

    /**
     * True only when the server setting allow_cc_list_type equals "partial"; with no server
     * setting loaded it is false.
     */
    private val isPartialCountryList: Boolean get() {
        return AppConfigManager.getInstance().server?.let { serverSetting ->
            serverSetting.allow_cc_list_type == "partial"
        } ?: false
    }

    private val smsCountdownSeconds = 60L

    private fun openCountrySelector(view: View) {
        AkeyChatUtils.startSelectCountry(
            this,
            selectedCountryCode,
            selectedCountryName,
            isPartialCountryList
        )
    }

    private fun closeOnClick(view: View) {
        finish()
    }

    /**
     * Only the Done action triggers verification and is consumed; any other action returns false
     * so the default handling runs.
     */
    private fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doVerify(view!!)
            return true
        }
        return false
    }

    /**
     * The request runs on the io scheduler and its result is observed on the main thread, because
     * both handlers update views.
     */
    private fun requestPhoneChange(phone: String) {
        AppConfigManager.getInstance()
            .requestChangePhone(phone, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer(this::handleSmsRequestResponse), Consumer(this::handleSmsRequestError))
    }

    /**
     * reqId is stored whatever the return code is. Code 0 starts the countdown, which disables the
     * button again on its first tick. Code 100102 shows a toast asking for the login password
     * again and closes the screen. Any other code shows the server's description.
     */
    private fun handleSmsRequestResponse(response: Akeychat.PhoneNumberChangeReqResponse) {
        val result = response.result
        reqId = response.reqid
        getSMSCodeTV.isEnabled = true
        when {
            result.returnCode == 0 -> startCountdown()
            result.returnCode == 100102 -> {
                iBaseActivity.showToast(StringResources.input_login_password_again)
                finish()
            }
            else -> {
                val resMsg = result.description
                showError(resMsg)
            }
        }
    }

    /**
     * reqId becomes empty rather than null; doVerify's "request a code first" check treats an empty
     * reqId as missing.
     */
    private fun handleSmsRequestError(e: Throwable) {
        reqId = ""
        // Re-enables the button that getSMSCodeFromServer disabled before sending, so the user can
        // try again.
        getSMSCodeTV.isEnabled = true
        if (e is IQException) {
            AkeyChatUtils.handleIQException(e)
        } else {
            showError(e.message ?: "")
        }
    }

    /**
     * Shows the message twice: as a transient toast and in the hint label, which stays visible.
     */
    private fun showError(errStr: String) {
        iBaseActivity.showToast(errStr)
        errorHintTV.text = errStr
        ViewUtils.visible(errorHintTV)
    }

    /**
     * Passes each countdown tick to setTimerContent; startCountdown disposes it before subscribing
     * again, and onDestroy disposes it at teardown.
     */
    private val timerObserver = object : RxObserver<Long>() {
        override fun onNext(aLong: Long) {
            setTimerContent(aLong)
        }
    }

    private fun startCountdown() {
        timerObserver.dispose()
        counting = true
        // Emits 0 to 59, the first at once and then one per second; the map turns them into 59
        // down to 0 (60 - 0 - 1 = 59, 60 - 59 - 1 = 0), so the last tick, 0, re-enables the
        // button.
        Observable.intervalRange(0, smsCountdownSeconds, 0, 1, TimeUnit.SECONDS)
            .map { smsCountdownSeconds - it - 1 }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(timerObserver)
    }

    private val phone: String get() {
        // Leading zeros are removed first, so input "0123" becomes "123". Chinese numbers are kept
        // local; numbers for any other country are combined with the country code by
        // getWholePhone.
        val localPhone = AKTools.removeLeadingZeros(phoneEditText.text.toString().trim())
        return if (AkeyChatUtils.isChina(countryCode))
            localPhone
        else
            AkeyChatUtils.getWholePhone(countryCode, localPhone)!!
    }

    private val isSamePhoneAsSecurity: Boolean get(): Boolean {
        // Compares the computed phone, which includes the country code for countries other than
        // China, with the security phone stored on the current user.
        return UserManager.getInstance().userMe.securityPhone == phone
    }

    /**
     * Returns true when it has already shown an error and the caller must stop. The length test
     * uses the trimmed input before zero stripping: 3 characters are rejected, while both 4 and 15
     * are accepted.
     */
    private fun validatePhoneInput(
        view: View,
        localPhone: String
    ): Boolean {
        if (isSamePhoneAsSecurity) {
            val samePhoneTip = ResourceUtils.getString(
                view.context,
                StringResources.user_phone_same_with_security_phone
            )
            //新手机号不能与安全手机号相同
            showError(samePhoneTip)
            return true
        }
        if ((localPhone.length < 4) || (localPhone.length > 15)) {
            val illegalTip = ResourceUtils.getString(
                    view.context,
                    StringResources.phone_input_alert
                )
            showError(illegalTip)
            return true
        }
        return false
    }

    private fun handleChangeResponse(response: Akeychat.PhoneNumberChangeSubResponse) {
        val result = response.result
        // The progress dialog opened in doVerify is dismissed first, on both outcomes.
        iBaseActivity.dismissPGDialog()
        if (result.returnCode != 0) {
            val resMsg = result.description
            showError(resMsg)
        } else {
            // The chosen country and the new phone (in the app's form) are stored only after the
            // server accepts the change. CloseEvent also reaches this activity, which finishes
            // itself in onEventMainThread.
            AppConfigManager.getInstance().setCountryDate(countryCode, countryName, countryRegion)
            UserManager.getInstance().getUserMe()?.let { it.phone = phone; UserManager.getInstance().setUserMe(it) }
            EventBusHelper.sendEvent(UserHolder())
            EventBusHelper.sendEvent(CloseEvent())
        }
    }

    private fun handleChangeError(e: Throwable) {
        // IQException goes to the shared handler; any other error shows its message, or an empty
        // string when the message is null.
        iBaseActivity.dismissPGDialog()
        if (e is IQException) {
            AkeyChatUtils.handleIQException(e)
        } else {
            showError(e.message ?: "")
        }
    }

    /**
     * The checks run in a fixed order and each shows one hint and stops. changePhone gets the raw
     * trimmed input together with region and code, not the computed phone.
     */
    fun doVerify(v: View) {
        val phone = phone
        val smsCode = smsCode
        if (TextUtils.isEmpty(phone)) { //输入手机号
            val tip = ResourceUtils.getString(
                context,
                StringResources.phone_code_empty_hint
            )
            showError(tip)
            return
        }
        if (TextUtils.isEmpty(smsCode)) { //输入短信验证码
            val tip = ResourceUtils.getString(
                context,
                StringResources.sms_code_empty_hint
            )
            showError(tip)
            return
        }
        if (TextUtils.isEmpty(token)) { //重新输入短信验证码
            val tip = ResourceUtils.getString(
                context,
                StringResources.error_sms_code_input_again
            )
            showError(tip)
            return
        }
        // reqId is null until the first SMS request returns and empty after a failed one; both mean
        // no code was requested.
        if (reqId.isNullOrEmpty()) { //获取手机验证码
            val tip = ResourceUtils.getString(
                context,
                StringResources.pls_get_sms_ver_code
            )
            showError(tip)
            return
        }

        iBaseActivity.showPGDialog(StringResources.verifying)
        AppConfigManager.getInstance()
            .changePhone(reqId!!, smsCode, phoneEditText.text.toString().trim(), countryRegion, countryCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer(this::handleChangeResponse), Consumer(this::handleChangeError))
    }

    @SuppressLint("CheckResult")
    fun getSMSCodeFromServer(view: View) {
        // Debounce example: taps at 1000 ms and 1300 ms differ by 300, which is below 500, so the
        // second is ignored. The timestamp is updated before validation, so a tap that fails
        // validation also counts.
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime < 500) {
            return
        }
        lastClickTime = currentTimeMillis
        val tmpPhone = phone
        if (TextUtils.isEmpty(tmpPhone)) {//输入手机号
            val tip = ResourceUtils.getString(
                view.context,
                StringResources.phone_code_empty_hint
            )
            showError(tip)
            return
        }
        val localPhone = phoneEditText.text.toString().trim()
        // An empty string from isValidPhoneNumberLength means the length is acceptable for this
        // country code.
        val phoneLengthErrMsg = AkeyChatUtils.isValidPhoneNumberLength(countryCode, localPhone, false)!!
        if ((phoneLengthErrMsg.isNotEmpty())) {
            showError(phoneLengthErrMsg)
            return
        }
        if (validatePhoneInput(view, localPhone)) {
            return
        }
        // Disabled until handleSmsRequestResponse or handleSmsRequestError enables it again, which
        // blocks duplicate requests while one is pending.
        getSMSCodeTV.isEnabled = false
        requestPhoneChange(tmpPhone)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful result for request code 25. Missing extras become empty
        // strings, and both the working and the selected country fields are replaced along with
        // the label.
        if (RESULT_OK == resultCode && requestCode == 25) {
            if (data == null) {
                Log.w(TAG, "null data-country-select")
                return
            }
            val tmpCountryName = data.getStringExtra("countryName") ?: ""
            val tmpCountryCode = data.getStringExtra("countryNumber") ?: ""
            val tmpCountryRegion = data.getStringExtra("countryRegion") ?: ""
            countryCode = tmpCountryCode
            countryName = tmpCountryName
            countryRegion = tmpCountryRegion
            countryTV?.text = ResourceUtils.getString(
                context,
                StringResources.country_code_format,
                tmpCountryName,
                tmpCountryCode
            )
            selectedCountryName = tmpCountryName
            selectedCountryCode = tmpCountryCode
            selectedCountryRegion = tmpCountryRegion
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val extraToken = intent.getStringExtra("token_key")
        token = extraToken ?: ""
        setContentView(ResourceIds2.activity_change_phone)
        titleBackTV = find<TextView>(ResourceIds.tv_title_back)
        countryTV = find<TextView>(ResourceIds.tv_country)
        phoneEditText = find<EditText>(ResourceIds.et_phone)
        errorHintTV = find<TextView>(ResourceIds.tv_error_hint)
        smsEditText = find<EditText>(ResourceIds.et_sms_code)
        getSMSCodeTV = find<TextView>(ResourceIds.tv_sms_code)
        otherOpIV = find<ImageView>(ResourceIds.iv_other_op)
        ViewUtils.gone(otherOpIV)
        ViewUtils.invisible(errorHintTV)
        countryCode = AppConfigManager.getInstance().countryCode
        var name = AppConfigManager.getInstance().countryName
        // When no name is stored, it takes element 0 of the getCountryDate array for this code;
        // the region fallback below uses element 2.
        if (name.isNullOrEmpty()) {
            name = AKApplication.getCountryDate(countryCode)[0] as String
        }
        var region = AppConfigManager.getInstance().countryRegion
        if (region.isNullOrEmpty()) {
            region = AKApplication.getCountryDate(countryCode)[2] as String
        }

        selectedCountryCode = countryCode
        selectedCountryName = name
        selectedCountryRegion = region

        countryName = name
        countryRegion = region
        countryTV?.let {
            it.text = ResourceUtils.getString(
                it.context,
                StringResources.country_code_format,
                name,
                countryCode
            )
            it.setOnClickListener { view -> openCountrySelector(view) }
        }
        titleBackTV?.text = ResourceUtils.getString(context, StringResources.change_phone)
        titleBackTV?.setOnClickListener { closeOnClick(it) }
        // Caps the SMS code at 6 characters and also applies AKTextInputFilter.numberFilter.
        smsEditText.filters = arrayOf(AKTextInputFilter.numberFilter(), InputFilter.LengthFilter(6))
        smsEditText.setOnEditorActionListener { view, i, keyEvent ->
            onEditorAction(view, i, keyEvent)
        }
        // Registered so that CloseEvent reaches onEventMainThread; onDestroy unregisters it.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        captchaFlowManager.destroy()
        // Disposing the timer stops further ticks from calling setTimerContent after the views are
        // gone.
        timerObserver.dispose()
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: CloseEvent) {
        finish()
    }

    /**
     * At 0 it restores the enabled "get code" label and clears counting. Any other value keeps the
     * button disabled and shows the remaining seconds, for example 59 on the first tick.
     */
    fun setTimerContent(secondDown: Long) {
        if (secondDown == 0L) {
            getSMSCodeTV.isEnabled = true
            getSMSCodeTV.text = ResourceUtils.getString(
                context,
                StringResources.get_verify_code
            )
            counting = false
        } else {
            getSMSCodeTV.isEnabled = false
            counting = true
            getSMSCodeTV.text = ResourceUtils.getString(
                context,
                StringResources.get_sms_again,
                secondDown
            )
        }
    }

    private fun createCaptchaFlowManager(activity: ChangePhoneActivity): CaptchaFlowManager {
        return CaptchaFlowManager(activity)
    }

    companion object {
        private const val TAG = "ChangePhoneActivity"
    }
}
