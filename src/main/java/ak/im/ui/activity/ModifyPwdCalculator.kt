/*
 * Lets the user change the calculator passcode kept in Flutter's shared preferences file. onCreate
 * reads the calculator name, builds the per-name passcode key and loads the stored passcode. The
 * modify button runs validateInputs against that value; on success it writes the new passcode with
 * a synchronous commit and closes. The characters "*" and "÷" become "x" and "/" on every read of
 * stored and typed values, so both are compared in one form. While the screen is resumed, a
 * broadcast receiver repaints the title bar whenever the key status changes.
 */
package ak.im.ui.activity

import app.im.AppConstants
import app.im.ColorRes2
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import im.sdk.manager.AKeyManager
import im.utils.AkeyChatUtils
import im.utils.ResourceUtils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class ModifyPwdCalculator : SwipeBackActivity() {

    private var oldPwdInput: EditText? = null
    private var newPwdInput: EditText? = null
    private var confirmPwdInput: EditText? = null
    private var modifyButton: Button? = null
    private var titleView: TextView? = null

    private var calculatorName = ""
    private var prefs: SharedPreferences? = null
    /**
     * Built as flutter.axt_calculator_<name>_passcode, so each calculator name has its own
     * passcode entry.
     */
    private var passcodeKey = ""
    /**
     * Normalized form of the saved passcode, or of 123456 when none is saved; the old-password
     * check compares against it.
     */
    private var storedPasscode = ""
    private var activityContext: Context? = null

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false: an
     * empty field, an old passcode mismatch, new and confirm differing, new shorter than four
     * characters, a bad format, then new equal to old.
     */
    private fun validateInputs(): Boolean {
        if (AkeyChatUtils.isEmpty(oldPwdInput!!, ResourceUtils.getString(context, StringResourceIds.old_pwd)) ||
            AkeyChatUtils.isEmpty(newPwdInput!!, ResourceUtils.getString(context, StringResourceIds.new_pwd)) ||
            AkeyChatUtils.isEmpty(
                confirmPwdInput!!,
                ResourceUtils.getString(context, StringResourceIds.input_new_pwd_again)
            )
        ) {
            return false
        }

        val oldPwd = oldPwdInput!!.text.toString()
            .replace("*", "x").replace("÷", "/")
        val newPwd = newPwdInput!!.text.toString()
            .replace("*", "x").replace("÷", "/")
        val confirmPwd = confirmPwdInput!!.text.toString()
            .replace("*", "x").replace("÷", "/")

        if (oldPwd != storedPasscode) {
            iBaseActivity.showToast(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.old_pwd_mismatch
                )
            )
            return false
        }
        if (newPwd != confirmPwd) {
            iBaseActivity.showToast(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.new_pwd_mismatch
                )
            )
            return false
        }

        // Length is counted after normalization, and operator characters count, so 12x3 is long
        // enough.
        if (newPwd.length < 4) {
            iBaseActivity.showToast(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.axt_pwd_calculator
                )
            )
            return false
        }

        // The whole string must be digits, then at most one operator or dot, then optional digits.
        // For example 1234 and 12x34 pass, and 123+ passes because the trailing digits may be
        // empty. x123 fails because it must start with a digit, and 1+2+3 fails because only one
        // operator is allowed.
        val regex = Regex("^[0-9]+[+\\-x/.]?\\d*")
        if (!regex.matches(newPwd)) {
            iBaseActivity.showToast(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.axt_pwd_matcher
                )
            )
            return false
        }

        if (oldPwd == newPwd) {
            iBaseActivity.showToast(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.new_pwd_old_same
                )
            )
            return false
        }

        return true
    }

    private fun onTitleBackClick(activity: ModifyPwdCalculator, view: View) {
        activity.finish()
    }

    private fun onModifyClick(activity: ModifyPwdCalculator, view: View) {
        if (activity.validateInputs()) {
            // Rebuilds the passcode key from the saved calculator name in the same form onCreate
            // uses, so the write goes to the entry the old passcode was read from.
            val name = activity.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE
            ).getString("flutter.axt_calculator_name", "")

            val passcodeKey = "flutter.axt_calculator_$name" + "_passcode"
            val newPwd = activity.newPwdInput?.text.toString().replace("*", "x")
                .replace("÷", "/")

            // commit writes synchronously and returns whether the write succeeded, which picks the
            // success or failure toast; only success closes the screen.
            val isSuccess = activity.prefs!!.edit().putString(passcodeKey, newPwd).commit()
            if (isSuccess) {
                AkeyChatUtils.showToast(
                    ResourceUtils.getString(
                        activity.context,
                        StringResourceIds.modify_success
                    )
                )
                activity.finish()
            } else {
                AkeyChatUtils.showToast(
                    ResourceUtils.getString(
                        activity.context,
                        StringResourceIds.modify_failed
                    )
                )
            }
        }
    }

    private fun updateTitleBarColor() {
        val main_head_axt = findViewById<View>(ResourceIds.main_head_axt)
        // The security mode string selects the sec or unsec title colours; main_head_axt is
        // null-checked before its background is set.
        if ("running_switch_on" == AKeyManager.getInstance().secMode) {
            if (null != main_head_axt) {
                main_head_axt.setBackgroundColor(resources.getColor(ColorRes2.sec_title_unpress))
            }
            titleView?.setBackgroundResource(DrawableResources2.sec_title_selector)
        } else {
            if (null != main_head_axt) {
                main_head_axt.setBackgroundColor(resources.getColor(ColorRes2.unsec_title_unpress))
            }

            titleView?.setBackgroundResource(DrawableResources2.unsec_title_selector)
        }
    }

    /**
     * Must run after setContentView, since it looks up and casts views from the inflated layout;
     * it also wires the back and modify clicks.
     */
    private fun init() {
        activityContext = this
        titleView = findViewById<View>(ResourceIds.tv_title_back) as TextView
        titleView!!.setOnClickListener { onTitleBackClick(this, it) }

        modifyButton = findViewById<View>(ResourceIds.modify_btn) as Button
        modifyButton!!.setOnClickListener { onModifyClick(this, it) }

        oldPwdInput = findViewById<View>(ResourceIds.old_password_input_txt) as EditText
        newPwdInput = findViewById<View>(ResourceIds.new_pwd_1) as EditText
        confirmPwdInput = findViewById<View>(ResourceIds.new_pwd_2) as EditText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.activity_modify_pwd_calculator)

        init()

        prefs = getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE
        )

        calculatorName = prefs?.getString("flutter.axt_calculator_name", "").toString()
        passcodeKey = "flutter.axt_calculator_$calculatorName" + "_passcode"

        // Defaults to 123456 when no passcode is saved for this name, and is normalized the same
        // way as typed input.
        storedPasscode = prefs?.getString(
            passcodeKey, "123456"
        ).toString().replace("*", "x")
            .replace("÷", "/")
    }

    public override fun onDestroy() {
        iBaseActivity.dismissPGDialog()
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the receiver is only active while the screen
        // is in the foreground.
        unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction)
        AkeyChatUtils.registerNewReceiver(
            this,
            receiver,
            intentFilter
        )
        // Repaints on each resume, so a mode change made while another screen was shown is picked
        // up.
        updateTitleBarColor()
    }

    /**
     * Reacts only to the key status update action and reapplies the title colours for the current
     * security mode.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (AppConstants.auKeyStatusUpdateAction == action) {
                updateTitleBarColor()
            }
        }
    }
}
