/*
 * Abstract base for text-input screens. It reads a "purpose" extra, and that purpose decides
 * whether a SignUpFinishedEvent or a ClearPwdEvent closes the screen. It turns a password-reset
 * reply code into either the SMS-code step or an error hint. Subclasses show those hints through
 * hintErrorResource and hintError.
 */
package ak.im.ui.activity

import app.im.R
import ak.im.module.ResetPwdData
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import app.event.ClearPwdEvent
import app.event.SignUpFinishedEvent
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseInputActivity : SlideBaseActivity() {
    /**
     * Read once in onCreate; it is null when the extra is missing, and then isForResetPwd and
     * isForSignUp are both false.
     */
    private var purpose: String? = null

    protected val mPurpose: String?
        get() = purpose

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window feature must be requested before super.onCreate adds content.
        super.onCreate(savedInstanceState)
        purpose = intent.getStringExtra("purpose")
        EventBusHelper.register(this)
    }


    override fun onDestroy() {
        // Unregisters and disposes before super.onDestroy.
        EventBusHelper.unregister(this)
        disposable?.dispose()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SignUpFinishedEvent) {
        if (isForSignUp) finish()
    }

    override fun onStart() {
        super.onStart()
        // Set up in onStart, so the layout must contain tv_title_back by then; find throws
        // otherwise.
        find<TextView>(R.id.tv_title_back).setOnClickListener{
            onBackClicked(it)
        }
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    protected abstract fun hintErrorResource(id: Int)

    protected abstract fun hintError(description: String)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ClearPwdEvent) {
        if (isForResetPwd) finish()
    }

    /**
     * Code 0 stores the data in AppConfigManager and, by default, opens the SMS-code screen with
     * this screen's purpose. Code 1 shows a non-null description, or the server error text. Codes
     * 2 and 3 show fixed messages. Any other code uses the description only if it is non-empty.
     * For example, code 1 with an empty description calls hintError(""), while code 7 with an
     * empty description falls back to the server error text.
     */
    protected fun handleResetPwdResult(data: ResetPwdData, startInputSmsCode: Boolean = true) {
        if (data.returnCode == 0) {
            AppConfigManager.getInstance().setmReqsetPwdData(data)
            if (startInputSmsCode) {
                AkeyChatUtils.startInputSMSCodeActivity(iBaseActivity, purpose)
            }
        } else if (data.returnCode == 1) {
            if (data.description != null) {
                hintError(data.description)
            } else {
                hintErrorResource(R.string.server_error_try_later)
            }
        } else if (data.returnCode == 2) {
            hintErrorResource(R.string.check_connection)
        } else if (data.returnCode == 3) {
            hintErrorResource(R.string.varified_verf_code_fail)
        } else {
            if (data.description.isNullOrEmpty()) {
                hintErrorResource(R.string.server_error_try_later)
            } else {
                hintError(data.description)
            }
        }
    }


    protected val isForResetPwd: Boolean
        get() = "for_reset_pwd" == purpose

    protected val isForSignUp: Boolean
        get() = "for_sign_up" == purpose
}
