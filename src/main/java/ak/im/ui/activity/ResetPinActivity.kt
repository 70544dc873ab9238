/*
 * Collects an account password and a PIN, checks them on the device and then opens a progress
 * dialog. onCreate looks up the views and hides the secondary icon. It also limits the PIN field
 * to 10 characters through an input filter from AKTextInputFilter, and registers on the event bus
 * so that a CloseEvent finishes the screen. onDestroy removes that registration. gotoNext runs
 * from a click or from the keyboard's Done action and shows the first failing check as an error
 * hint. switchPin and switchPwd toggle whether their fields are masked.
 */
package ak.im.ui.activity

import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.AKTextInputFilter
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import app.event.CloseEvent
import app.ui.util.ViewUtils

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResetPinActivity : SlideBaseActivity() {
    private var titleBackText: TextView? = null
    private lateinit var mErrorHintTV: TextView
    private lateinit var mPasswordText: EditText
    private lateinit var mPinText: EditText
    private lateinit var otherOpIcon: ImageView
    /**
     * Trimmed on every read, so input made only of spaces counts as empty and surrounding spaces
     * never count toward the PIN length.
     */
    private val password: String
        get() = mPasswordText.text.toString().trim()
    private val pin: String
        get() = mPinText.text.toString().trim()

    /**
     * The hint text is replaced and the view made visible, and nothing here hides it again.
     */
    private fun showError(hint: String) {
        mErrorHintTV.text = hint
        ViewUtils.visible(mErrorHintTV)
    }

    fun gotoNext(view: View) {
        val passwordPwd = password
        val pin = pin
        // The checks run in a fixed order and stop at the first failure. With an empty password
        // and a short PIN, for example, only the password hint appears.
        if (TextUtils.isEmpty(passwordPwd)) {
            showError(ResourceUtils.getString(context, StringResourceIds.login_pwd_empty_hint))
            return
        }
        if (TextUtils.isEmpty(pin)) {
            showError(ResourceUtils.getString(context, StringResourceIds.pin_code_empty_hint))
            return
        }
        // The length is measured after trimming, so "12345" fails and "123456" passes. Together
        // with the 10-character filter, an accepted PIN is 6 to 10 characters long.
        if (pin.length < 6) {
            showError(ResourceUtils.getString(context, StringResourceIds.pin_code_short_hint))
            return
        }
        // When every check passes, the only step taken here is showing the verifying-password
        // progress dialog.
        iBaseActivity.showPGDialog(StringResourceIds.verifying_password)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before the content view is set, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.activity_reset_pin)
        titleBackText = find<TextView>(ResourceIds.tv_title_back)
        mErrorHintTV = find<TextView>(ResourceIds.tv_error_hint)
        // INVISIBLE rather than GONE keeps the hint's space reserved, so the layout does not shift
        // when an error appears.
        mErrorHintTV.visibility = View.INVISIBLE
        mPasswordText = find<EditText>(ResourceIds.et_pwd)
        mPinText = find<EditText>(ResourceIds.et_pin)
        mPinText.filters = arrayOf(
            InputFilter.LengthFilter(10),
            AKTextInputFilter.numberAlphaBetFilter()
        )
        otherOpIcon = find<ImageView>(ResourceIds.iv_other_op)
        ViewUtils.gone(otherOpIcon)
        titleBackText?.text =
            ResourceUtils.getString(context, StringResourceIds.ca_repeat_pin)
        titleBackText?.setOnClickListener { finish() }
        // "Done" on the keyboard submits the form
        mPinText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The view passed in is the PIN field, and returning true consumes the Done
                // action.
                gotoNext(v!!)
                true
            } else {
                false
            }
        }
        // Paired with the unregister call in onDestroy, so CloseEvent reaches this screen only
        // while it exists.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: CloseEvent) {
        finish()
    }

    fun switchPin(view: View) {
        val pin = pin
        // The toggle compares against the exact masked-text inputType. Any other value, including
        // a layout default that differs, falls into the else branch and masks the field.
        if (mPinText.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT) {
            mPinText.inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            (view as ImageView).setImageResource(DrawableResources2.ic_gray_open_eye)
        } else {
            (view as ImageView).setImageResource(DrawableResources2.ic_gray_close_eye)
            mPinText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
        // After the inputType changes, the cursor is placed at the end of the trimmed text.
        if (!TextUtils.isEmpty(pin)) {
            mPinText.setSelection(pin.length, pin.length)
        }
    }

    /**
     * Same toggle as switchPin, applied to the password field and its eye icon.
     */
    fun switchPwd(view: View) {
        val pwd = password
        if (mPasswordText.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT) {
            mPasswordText.inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            (view as ImageView).setImageResource(DrawableResources2.ic_gray_open_eye)
        } else {
            (view as ImageView).setImageResource(DrawableResources2.ic_gray_close_eye)
            mPasswordText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
        if (!TextUtils.isEmpty(pwd)) {
            mPasswordText.setSelection(pwd.length, pwd.length)
        }
    }
}
