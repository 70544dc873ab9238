/*
 * Screen for changing the signed-in account's password, with a link to start an SMS reset when the
 * old password is forgotten. Pressing modify runs the local checks in validateInputs, then checks
 * the old password on an io thread. If the server accepts it, the trimmed new password is sent
 * over the XMPP connection, and gotChangeResult turns the integer code into a toast. Each async
 * step shows the progress dialog first, and each result or error handler dismisses it. The title
 * bar colours follow AKeyManager's secMode. They are refreshed on resume and by a broadcast while
 * the screen is in the foreground.
 */
package ak.im.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.im.AppConstants
import app.im.ColorRes2
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.captcha.CaptchaFlowManager
import ak.im.module.IQException
import ak.im.module.ResetPwdData
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ConnectionManager
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import app.binding.ModifyPasswordBinding
import codec.Md5Util
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.config.NetworkUtils
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smackx.iqregister.AccountManager
import app.ui.util.visible

@SuppressLint("CheckResult")
class ModifyPasswordActivity : SwipeBackActivity() {

    companion object

    private lateinit var binding: ModifyPasswordBinding

    private var context: Context? = null
    private var titleBackView: TextView? = null
    private var modifyButton: Button? = null
    private var oldPwdInput: EditText? = null
    private var newPwdInput: EditText? = null
    private var confirmPwdInput: EditText? = null

    /**
     * Created on first access, so the destroy call in onDestroy creates it there if nothing used
     * it earlier.
     */
    private val captchaManager: CaptchaFlowManager by lazy { CaptchaFlowManager(this) }

    /**
     * Registered in onResume and unregistered in onPause, so title colour updates arrive only
     * while this screen is in the foreground.
     */
    private val receiver = object:BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if(AppConstants.auKeyStatusUpdateAction == intent.action) updateTitleColor()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ModifyPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        this.init()
        // One filter array is shared by all three fields, so each of them strips whitespace from
        // inserted text in the same way.
        with(arrayOf(trimInputFilter)){
            binding.oldPasswordInput.filters = this
            binding.newPassword1.filters = this
            binding.newPassword2.filters = this
        }

    }


    override fun onDestroy() {
        // Dismissed here so a progress dialog from a pending request is closed when the activity
        // is destroyed.
        this.iBaseActivity.dismissPGDialog()
        captchaManager.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; each pause undoes exactly one resume.
        unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction)
        AkeyChatUtils.registerNewReceiver(this,receiver,intentFilter)
        // Refreshed directly because any status broadcast sent while paused was not received.
        this.updateTitleColor()
    }

    private fun updateTitleColor() {
        // findViewById returns null when the layout has no such view, hence the safe calls below.
        val rl = findViewById<View>(ResourceIds.main_head)
        // A null or any other secMode fails this comparison and gets the non-secure colours.
        if ("running_switch_on" == AKeyManager.getInstance().secMode) {
            rl?.setBackgroundColor(resources.getColor(ColorRes2.sec_title_unpress))
            this.titleBackView?.setBackgroundResource(DrawableResources2.sec_title_selector)
        } else {
            rl?.setBackgroundColor(resources.getColor(ColorRes2.unsec_title_unpress))
            this.titleBackView?.setBackgroundResource(DrawableResources2.unsec_title_selector)
        }
    }

    /**
     * Shows an alert whose button callback only closes it; the reset-code paths use it to report
     * errors.
     */
    fun hintError(des: String) {
        this.iBaseActivity.showAlertDialog(des) {

                this.iBaseActivity.dismissAlertDialog()
        }
    }

    @SuppressLint("CheckResult")
    private fun init() {
        context = this
        this.titleBackView = findViewById<View>(ResourceIds.tv_title_back) as TextView
        this.titleBackView!!.setOnClickListener{ this.onBackClick(it) }
        this.modifyButton = findViewById<View>(ResourceIds.modify_btn) as Button
        this.modifyButton!!.setOnClickListener{ this.onModifyClick(it) }

        this.oldPwdInput = binding.oldPasswordInput
        this.newPwdInput = binding.newPassword1
        this.confirmPwdInput = binding.newPassword2
        // Any edit to the new or confirm field turns the rule hint back to light gray, undoing the
        // red that validateInputs sets.
        val wt = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                binding.pwdErrorHint.setTextColor(resources.getColor(ColorRes2.lightgray))
            }
        }
        this.newPwdInput?.addTextChangedListener(wt)
        this.confirmPwdInput?.addTextChangedListener(wt)

        val tvForgetPwd  = findViewById<View>(ResourceIds.forgetPassword) as TextView
        tvForgetPwd.visible()
        tvForgetPwd.setOnClickListener { this.requestResetCode(it) }
    }

    /**
     * 请求验证码
     * @param view View
     */
    private fun requestResetCode(view:View) {
        val app = AppConfigManager.getInstance()
        val phone = app.phone
        // Without a stored phone number the tap does nothing: no dialog and no request.
        if (phone == null || phone.isEmpty()) return
        this.iBaseActivity.showPGDialog(ResourceUtils.getString(context,StringResourceIds.waiting))
        // The result is observed on the main thread, so the handlers can touch views and dialogs.
        app.getRequestAndSMSCodeForResetPwd(phone, 0)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe (
            { handleResetPwdResponse(it) },
            { onResetCodeError(it) }
        )
    }

    @SuppressLint("CheckResult")
    private fun onResetCodeError(e:Throwable) {
        e.printStackTrace()
        this.iBaseActivity.dismissPGDialog()
        // Tells a server failure apart from having no network at all, and picks the message to
        // match.
        if (NetworkUtils.isNetWorkAvailableInPhysical()) {
            hintError(ResourceUtils.getString(context,StringResourceIds.server_error_try_later))
        } else {
            hintError(ResourceUtils.getString(context,StringResourceIds.check_connection))
        }
        Log.i("ModifyPasswordActivity", "getRequestAndSMSCodeForResetPwd failed .reason is " + e.message)
    }

    @SuppressLint("CheckResult")
    private fun handleResetPwdResponse(data:ResetPwdData) {
        this.iBaseActivity.dismissPGDialog()
        // Code 0 stores the response in AppConfigManager and then opens SMS entry tagged
        // "for_reset_pwd". Code 1 shows the server description, even an empty one, when it is not
        // null. Codes 2 and 3 use fixed messages. Any other code shows the description only if it
        // is non-empty, else the generic server error.
        if (data.returnCode == 0) {
            AppConfigManager.getInstance().setmReqsetPwdData(data)
            AkeyChatUtils.startInputSMSCodeActivity(
                this.iBaseActivity, "for_reset_pwd")
        } else if (data.returnCode == 1) {
            if (data.description != null) {
                hintError( data.description!!)
            } else {
                hintError( ResourceUtils.getString(context,StringResourceIds.server_error_try_later))
            }
        } else if (data.returnCode == 2) {
            hintError( ResourceUtils.getString(context,StringResourceIds.check_connection))
        } else if (data.returnCode == 3) {
            hintError( ResourceUtils.getString(context,StringResourceIds.varified_verf_code_fail))
        } else {
            if (data.description.isNullOrEmpty()) {
                hintError( ResourceUtils.getString(context,StringResourceIds.server_error_try_later))
            } else {
                hintError( data.description!!)
            }
        }
    }

    private fun onBackClick(view:View) {
        this.finish()
    }

    private fun onModifyClick(view:View) {
        submitModifyPassword()
    }

    private fun submitModifyPassword() {
        // Each isEmpty call that returns true stops the submit before any dialog or request.
        if (AkeyChatUtils.isEmpty(oldPwdInput!!, ResourceUtils.getString(context,StringResourceIds.old_pwd))) {
            return
        }

        if (AkeyChatUtils.isEmpty(newPwdInput!!, ResourceUtils.getString(context,StringResourceIds.new_pwd))) {
            return
        }

        if (AkeyChatUtils.isEmpty(confirmPwdInput!!, ResourceUtils.getString(context,StringResourceIds.input_new_pwd_again))) {
            return
        }

        // validateInputs repeats the empty checks, then checks that the two entries match, that
        // the new one differs from the old, and the password rule.
        if (!this.validateInputs()) {
            return
        }

        this.iBaseActivity.showPGDialog(StringResourceIds.verifying_password)
        // The old password is sent as typed; the input filter has already stripped whitespace from
        // each inserted chunk.
        AppConfigManager.getInstance().checkPassword(oldPwdInput!!.text.toString())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.handlePasswordCheck(it)
                }, {
                    this.onPasswordCheckError(it)
                })
    }

    private fun handlePasswordCheck(response: Akeychat.PasswordCheckResponse) {
        this.iBaseActivity.dismissPGDialog()
        val result = response.result
        if (result.returnCode == 0) {
            val msg = ResourceUtils.getString(context, StringResourceIds.please_wait)
            val newPwd = newPwdInput!!.text.toString()
            // trim with it <= ' ' removes spaces and control characters at both ends, e.g. " ab\t"
            // becomes "ab".
            val s = newPwd.trim { it <= ' ' }

            // changePasswordOnServer catches its own exceptions and returns a code, so the error
            // handler only sees throwables raised elsewhere in the chain.
            Observable.just(s)
                    .map { c -> changePasswordOnServer(c) }
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ gotChangeResult(it) },{handleChangeError(it)})
            // Calling this after subscribe still works. observeOn posts the result to the main
            // thread, which is busy running this method, so gotChangeResult cannot dismiss the
            // dialog before it is shown.
            this.iBaseActivity.showPGDialog(msg,
                    ResourceUtils.getString(context, StringResourceIds.in_modify_pwd)
                    )
        } else {
            // On a non-zero result the server's description becomes a toast and no password change
            // is tried.
            this.iBaseActivity.showToast(result.description)
        }
    }

    /**
     * 更改密码
     * @param inputPwd
     * @return
     */
    private fun changePasswordOnServer(inputPwd: String): Int {
        // Returns 0 on success, 6 when the XMPP layer throws an XMPPException, and 7 for any other
        // exception.
        try {
            AccountManager.getInstance(ConnectionManager.XmppConnectionManager.getInstance().connection).changePassword(inputPwd)
            return 0
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ModifyPasswordActivity", e.message)
            return if (e is XMPPException) {
                6
            } else {
                7
            }
        }

    }

    /**
     * Codes 5 and 6 both give the server-unavailable toast, and 7 gives the sync error. A null or
     * any other code only closes the dialog and leaves the screen open.
     */
    private fun gotChangeResult(apiReturnCode: Int?) {
        this.iBaseActivity.dismissPGDialog()
        if (apiReturnCode != null && apiReturnCode == 0) {
            this.iBaseActivity.showToast(StringResourceIds.password_alter_success)
            this.finish()
        } else if (apiReturnCode != null && apiReturnCode == 5) {
            this.iBaseActivity.showToast(StringResourceIds.message_server_unavailable)
        } else if (apiReturnCode != null && apiReturnCode == 6) {
            this.iBaseActivity.showToast(StringResourceIds.message_server_unavailable)
        } else if (apiReturnCode != null && apiReturnCode == 7) {
            this.iBaseActivity.showToast(StringResourceIds.lng_syncall_erro)
        }
    }

    /**
     * Any throwable reaching this handler shows the same sync-error toast, whatever its cause.
     */
    private fun handleChangeError(e:Throwable) {
        e.printStackTrace()
        Log.d("www", e.message)
        this.iBaseActivity.dismissPGDialog()
        this.iBaseActivity.showToast(StringResourceIds.lng_syncall_erro)
    }
    private fun onPasswordCheckError(e:Throwable) {
        this.iBaseActivity.dismissPGDialog()
        // IQExceptions go to the shared handler. Other errors show their message, or the generic
        // server error when the message is null.
        if(e is IQException) {
            AkeyChatUtils.handleIQException(e)
        } else {
            this.iBaseActivity.showToast(e.message ?: ResourceUtils.getString(context,StringResourceIds.server_error_try_later))
        }
    }
    private fun validateInputs(): Boolean {
        if (AkeyChatUtils.isEmpty(oldPwdInput!!, ResourceUtils.getString(context,StringResourceIds.old_pwd))) {
            return false
        }
        if (AkeyChatUtils.isEmpty(newPwdInput!!, ResourceUtils.getString(context,StringResourceIds.new_pwd))) {
            return false
        }
        if (AkeyChatUtils.isEmpty(confirmPwdInput!!, ResourceUtils.getString(context,StringResourceIds.input_new_pwd_again))) {
            return false
        }
        val oldPassword = oldPwdInput!!.text.toString()
        val newPassword1 = newPwdInput!!.text.toString()
        val newPassword2 = confirmPwdInput!!.text.toString()
        // Equal strings hash to equal digests, so comparing the two MD5 values rejects a new
        // password that matches the old one, e.g. "abc123" twice.
        val md5NewPass = Md5Util.MD5Encode(newPassword1)
        val md5OldPass = Md5Util.MD5Encode(oldPassword)
        // A mismatch is reported before the same-as-old check, so only one toast shows per
        // attempt.
        if (newPassword1 != newPassword2) {
            this.iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.new_pwd_mismatch))
            return false
        }
        if (md5NewPass == md5OldPass) {
            this.iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.new_pwd_old_same))
            return false
        }
        // When the rule check fails, the hint turns red and stays red until the text watcher sees
        // the next edit.
        val rightPwd = AkeyChatUtils.checkAKPwd(newPassword1)
        if (!rightPwd) {
            binding.pwdErrorHint.setTextColor(resources.getColor(ColorRes2.red))
        }
        return rightPwd
    }

    /**
     * 过滤密码输入框中的首尾空白
     */
    val trimInputFilter = InputFilter { source: CharSequence?, _: Int, _: Int, _: Spanned?, _: Int, _: Int -> source!!.trim() }

}
