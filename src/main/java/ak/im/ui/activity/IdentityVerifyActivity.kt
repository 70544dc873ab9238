/*
 * Asks the user to re-enter their password before changing the phone number. gotoNext, run by the
 * IME Done action, checks the password with AppConfigManager off the main thread. If the check
 * passes, the returned opToken goes to ChangePhoneActivity and this screen closes. If it fails, an
 * alert offers the forget-password path, which requests an SMS code for the stored phone and opens
 * the SMS input screen. Each request shows a progress dialog that its success and error handlers
 * dismiss, and a CloseEvent on the EventBus finishes the screen.
 */
package ak.im.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.config.NetworkUtils
import app.event.CloseEvent
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResources
import app.ui.util.gone
import app.ui.util.invisible
import app.ui.util.visible
import ak.im.module.IQException
import ak.im.module.ResetPwdData
import ak.im.captcha.CaptchaFlowManager
import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 修改手机号前进行的身份验证
 */
class IdentityVerifyActivity : SlideBaseActivity() {

    /**
     * Created on first access; onDestroy calls destroy on it, so it is built there if nothing read
     * it earlier.
     */
    private val captchaManager: CaptchaFlowManager by lazy { createCaptchaFlowManager(this@IdentityVerifyActivity) }

    private var titleBackTV: TextView? = null
    private lateinit var mErrorHintTV: TextView
    private lateinit var mEditText: EditText
    private lateinit var otherOpImageView: ImageView

    /**
     * Two-button alert: the forget-password button dismisses it and clicks the forget-password
     * view, while cancel only dismisses it.
     */
    fun showAlert(description: String) {
        iBaseActivity.showAlertDialog(description,
                ResourceUtils.getString(context, StringResources.forget_pwd),
                ResourceUtils.getString(context, StringResources.cancel),
                { onAlertForgetPasswordClick(it) },
                { onAlertCancelClick(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.activity_identity_verify)
        titleBackTV = find<TextView>(ResourceIds.tv_title_back)
        mErrorHintTV = find<TextView>(ResourceIds.tv_error_hint)
        // Invisible rather than gone, so the hint keeps its space until showErrorHint fills and
        // shows it.
        mErrorHintTV.invisible()
        mEditText = find<EditText>(ResourceIds.et_pwd)
        otherOpImageView = find<ImageView>(ResourceIds.iv_other_op)
        otherOpImageView.gone()
        titleBackTV?.text = ResourceUtils.getString(context, StringResources.identity_verifying)
        titleBackTV?.setOnClickListener { onBackClicked(it) }
        mEditText.setOnEditorActionListener { v, actionId, event -> onPasswordEditorAction(v, actionId, event) }
        // Needed so onEventMainThread receives CloseEvent; onDestroy unregisters it.
        EventBusHelper.register(this)

        find<TextView>(ResourceIds.forgetPassword).setOnClickListener { onForgetPasswordClick(it) }
    }

    /**
     * Consumes only IME_ACTION_DONE; any other action returns false so the default editor handling
     * still runs.
     */
    private fun onPasswordEditorAction(view: TextView, actionId: Int, action: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                gotoNext(view)
                return true
            }
        }
        return false
    }

    private fun onBackClicked(view: View?) {
        finish()
    }

    @SuppressLint("CheckResult")
    fun gotoNext(view: View) {
        // Local copy of the trimmed text, so input made only of spaces counts as empty and shows
        // the empty-password hint.
        val password = password
        if (TextUtils.isEmpty(password)) {
            showErrorHint(ResourceUtils.getString(context, StringResources.login_pwd_empty_hint))
            return
        }

        // Dismissed by either handlePasswordCheckResponse or onPasswordCheckError, whichever the
        // stream delivers.
        iBaseActivity.showPGDialog(StringResources.verifying_password)

        // The check runs on the io scheduler, and results come back on the main thread because
        // both handlers touch views and dialogs.
        AppConfigManager.getInstance().checkPassword(password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handlePasswordCheckResponse(view, it) }, { onPasswordCheckError(it) })
    }

    /**
     * A returnCode of 0 passes opToken as the "token_key" extra and finishes this screen, so back
     * does not return here. Any other code hides the keyboard and shows the server description in
     * the forget-password alert.
     */
    private fun handlePasswordCheckResponse(v: View, response: Akeychat.PasswordCheckResponse) {
        iBaseActivity.dismissPGDialog()
        val result = response.result
        if (result.returnCode == 0) {
            val intent = Intent(this@IdentityVerifyActivity, ChangePhoneActivity::class.java)
            intent.putExtra("token_key", response.opToken)
            startActivity(intent)
            finish()
        } else {
            iBaseActivity.closeInput(v)
            val description = result.description
            showAlert(description)
        }
    }

    private fun onPasswordCheckError(e: Throwable) {
        iBaseActivity.dismissPGDialog()
        // IQException goes to the shared handler; other errors show inline, using the exception
        // message or a server-error fallback when the message is null.
        if (e is IQException) {
            AkeyChatUtils.handleIQException(e)
        } else
            showErrorHint(e.message ?: ResourceUtils.getString(context, StringResources.server_error_try_later))
    }

    private fun showErrorHint(hint: String) {
        mErrorHintTV.text = hint
        mErrorHintTV.visible()
    }

    private fun onForgetPasswordClick(view: View?) {
        val core = AppConfigManager.getInstance()
        var phone = core.phone
        // With no stored phone the click does nothing, and no dialog is shown.
        if (phone.isNullOrEmpty()) {
            return
        }

        iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResources.waiting))
        // phone is smart-cast to String here because isNullOrEmpty returned false.
        requestSmsCode(core, phone)
    }

    private fun requestSmsCode(core: AppConfigManager, phone: String) {
        // The SMS request runs on io and delivers to handleResetResponse or onResetRequestError on
        // the main thread.
        core.getRequestAndSMSCodeForResetPwd(phone, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleResetResponse(it) }, { onResetRequestError(it) })
    }

    private fun onResetRequestError(error: Throwable) {
        iBaseActivity.dismissPGDialog()
        // The alert text depends on the network: a server-error message while a physical network
        // is available, otherwise a check-connection message.
        if (NetworkUtils.isNetWorkAvailableInPhysical()) {
            hintError(ResourceUtils.getString(context, StringResources.server_error_try_later))
        } else {
            hintError(ResourceUtils.getString(context, StringResources.check_connection))
        }
        Log.i("ModifyPasswordActivity", "getRequestAndSMSCodeForResetPwd failed .reason is " + error.message)
    }


    /**
     * Maps returnCode to an outcome. 0 stores the response in AppConfigManager and opens SMS input
     * with "for_reset_pwd". 1 shows the description or a fallback, 2 shows check-connection, and 3
     * shows verification-failed. For example, code 5 with description "x" shows "x", and code 5
     * with no description shows the server-error text.
     */
    private fun handleResetResponse(response: ResetPwdData) {
        iBaseActivity.dismissPGDialog()
        when {
            response.returnCode == 0 -> {
                AppConfigManager.getInstance().setmReqsetPwdData(response)
                AkeyChatUtils.startInputSMSCodeActivity(iBaseActivity, "for_reset_pwd")
            }
            response.returnCode == 1 -> {
                val description = response.description
                if (description == null) {
                    hintError(ResourceUtils.getString(context, StringResources.server_error_try_later))
                } else {
                    hintError(description)
                }
            }

            response.returnCode == 2 -> hintError(ResourceUtils.getString(context, StringResources.check_connection))

            response.returnCode == 3 -> hintError(ResourceUtils.getString(context, StringResources.varified_verf_code_fail))


            // Branches run in order, so the description only decides the message for codes outside
            // 0 to 3.
            response.description.isNullOrEmpty() -> {
                hintError(ResourceUtils.getString(context, StringResources.server_error_try_later))
            }

            else -> {
                // Non-null here because the previous branch already caught null and empty
                // descriptions.
                hintError(response.description!!)
            }
        }
    }

    override fun onDestroy() {
        // The captcha manager is destroyed before super.onDestroy, and the EventBus registration
        // is removed after it.
        captchaManager.destroy()
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: CloseEvent) {
        finish()
    }

    private fun onAlertForgetPasswordClick(view: View?) {
        iBaseActivity.dismissAlertDialog()
        // Reuses onForgetPasswordClick through the view's own listener instead of calling it
        // directly.
        find<TextView>(ResourceIds.forgetPassword).performClick()
    }

    private fun onAlertCancelClick(view: View?) {
        iBaseActivity.dismissAlertDialog()
    }

    private fun createCaptchaFlowManager(activity: IdentityVerifyActivity) = CaptchaFlowManager(activity)


    /**
     * Single-button alert, unlike showErrorHint, which writes to the inline hint view.
     */
    fun hintError(des: String) {
        iBaseActivity.showAlertDialog(des) { onDismissAlertClick(it) }
    }

    private fun onDismissAlertClick(view: View?) {
        iBaseActivity.dismissAlertDialog()
    }

    /**
     * Reads and trims the field on every access.
     */
    val password: String
        get() = mEditText.text.toString().trim()

    fun switchPwd(view: View) {
        val password = password
        val inputType = mEditText.inputType
        // 129：密码隐藏，145：密码可见
        if (inputType == 129) {
            mEditText.inputType = 145
            (view as ImageView).setImageResource(DrawableResources2.ic_gray_open_eye)
        } else {
            (view as ImageView).setImageResource(DrawableResources2.ic_gray_close_eye)
            mEditText.inputType = 129
        }
        // Puts the cursor at the end of the trimmed text after the type change. For "ab " the
        // length is 2, so the cursor lands before the trailing space.
        if (!TextUtils.isEmpty(password)) {
            mEditText.setSelection(password.length, password.length)
        }
    }

}
