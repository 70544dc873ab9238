/*
 * Collects a name, phone number, ID number and PIN for a certificate and checks them before an
 * install. init looks up the views, caps and filters each field, and wires the title back button
 * and the PIN field's Done/Enter action to install. install reads the four trimmed fields through
 * the getters and hands them to validateInput, which shows at most one error hint. update, revoke
 * and gotoRepeatPin are View extensions declared inside the activity, so they can only be called
 * in its scope and ignore their receiver.
 */
package ak.im.ui.activity

import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResources
import ak.im.module.AKTextInputFilter
import ak.im.module.CAData
import im.utils.Log
import im.utils.ResourceUtils
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.config.IdCardUtils
import app.ui.util.gone
import app.ui.util.visible

class CertManageActivity : SlideBaseActivity() {
    companion object {
        private const val TAG = "CertManageActivity"
    }

    private var caData: CAData? = null
    private var resumed = false
    private var titleBackView: TextView? = null
    private lateinit var mainHeadView: View
    private lateinit var otherOpView: View
    private lateinit var installView: View
    private lateinit var caInfoView: View
    private fun init() {
        titleBackView = findViewById(ResourceIds.tv_title_back)
        titleBackView?.text = ResourceUtils.getString(context, StringResources.my_ca)
        mainHeadView = findViewById(ResourceIds.main_head)
        titleBackView!!.setOnClickListener {
            onTitleBackClicked(it)
        }
        otherOpView = findViewById(ResourceIds.iv_other_op)
        otherOpView.gone()
        (findViewById<EditText>(ResourceIds.et_phone)).filters = arrayOf(InputFilter.LengthFilter(11), AKTextInputFilter.numberFilter())
        (findViewById<EditText>(ResourceIds.et_name)).filters = arrayOf(InputFilter.LengthFilter(4), AKTextInputFilter.chineseWordFilter())
        (findViewById<EditText>(ResourceIds.et_id_no)).filters = arrayOf(InputFilter.LengthFilter(18), AKTextInputFilter.idNumberFilter())
        (findViewById<EditText>(ResourceIds.et_pin)).filters = arrayOf(InputFilter.LengthFilter(10), AKTextInputFilter.numberAlphaBetFilter())
        installView = findViewById(ResourceIds.ll_install)
        caInfoView = findViewById(ResourceIds.ll_ca_info)
        findViewById<EditText>(ResourceIds.et_pin).setOnEditorActionListener { v, actionID, event ->
            val handled = if (actionID == EditorInfo.IME_ACTION_DONE || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                v!!.install()
                true
            } else false
            handled
        }
        updateState(true)
    }

    private fun updateState(init: Boolean) {
    }

    private fun getID(): String {
        return (findViewById<EditText>(ResourceIds.et_id_no)).text.toString().trim()
    }

    private fun getName(): String {
        return (findViewById<EditText>(ResourceIds.et_name)).text.toString().trim()
    }

    private fun getPhone(): String {
        return (findViewById<EditText>(ResourceIds.et_phone)).text.toString().trim()
    }

    private fun getPin(): String {
        return (findViewById<EditText>(ResourceIds.et_pin)).text.toString().trim()
    }

    private fun onTitleBackClicked(view: View) {
        finish()
    }


    /**
     * The checks run in a fixed order and stop at the first failure, so only one hint shows: with
     * name and phone both empty, only the name hint appears. The IdCardUtils ID check runs only
     * after all four fields are non-empty. On success the hint is cleared and hidden, and the
     * method returns true.
     */
    private fun validateInput(name: String, phone: String, id: String, pin: String): Boolean {
        val hintView = findViewById<TextView>(ResourceIds.tv_error_hint)
        var valid = false
        if (name.isEmpty()) {
            hintView.text = ResourceUtils.getString(context, StringResources.name_code_empty_hint)
            hintView.visible()
        } else if (phone.isEmpty()) {
            hintView.text = ResourceUtils.getString(context, StringResources.phone_code_empty_hint)
            hintView.visible()
        } else if (id.isEmpty()) {
            hintView.text = ResourceUtils.getString(context, StringResources.id_code_empty_hint)
            hintView.visible()
        } else if (pin.isEmpty()) {
            hintView.text = ResourceUtils.getString(context, StringResources.pin_code_empty_hint)
            hintView.visible()
        } else if (!IdCardUtils.checkIDNo(id)) {
            hintView.text = ResourceUtils.getString(context, StringResources.id_code_error_hint)
            hintView.visible()
        } else {
            hintView.text = ""
            hintView.gone()
            valid = true
        }
        return valid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception during window setup, inflation or init is printed instead of propagating
        // out of onCreate.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(ResourceIds2.activity_cert_manage)
            init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun View.gotoRepeatPin() {
        startActivity(Intent(this@CertManageActivity, ResetPinActivity::class.java))
    }

    fun View.update() {
        // Only logs a warning when no certificate data is loaded.
        caData ?: Log.w(TAG, "ca data is null")
    }

    fun View.revoke() {
        caData ?: Log.w(TAG, "ca data is null")
    }

    fun View.install() {
        if (!validateInput(getName(), getPhone(), getID(), getPin())) {
            Log.w(TAG, "illegal data do not continue")
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }
}
