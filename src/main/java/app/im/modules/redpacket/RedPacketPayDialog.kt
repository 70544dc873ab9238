/*
 * Shows a fixed-size, centered, dimmed popup that asks for a payment password to send a red
 * packet, and it appears as soon as an instance is built. The private constructor runs init, which
 * calls showPopup. showPopup creates the AKPopup and stores it in popup, binds the views, then
 * shows the popup over the activity's root view. bindViews has to run after popup is assigned
 * because it reads popup's content view. When the password view reports completion, the keyboard
 * is hidden and the password goes to the given callback. The caller closes the popup later through
 * dismiss or handleResult(true).
 */
package app.im.modules.redpacket

import app.im.ColorRes2
import app.im.ResourceIds2
import app.im.StringResourceIds
import app.im.ui.view.PasswordView
import im.utils.ResourceUtils
import android.app.Activity
import android.content.Context
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import app.binding.PopSendRedPackageBinding
import com.akpopup.AKPopup
import redpacket.CheckRedPocket
import redpacket.RedPacketPayView
import app.ui.util.ViewUtils

/**
 * Building an instance through newInstance shows the popup at once, because there is no separate
 * show step.
 */
class RedPacketPayDialog private constructor(
    private val activity: Activity,
    private val sum: String,
    private val payData: CheckRedPocket,
    private val passwordCallback: (String) -> Unit
) : RedPacketPayView {
    /**
     * Stays null until showPopup assigns it, and every later method reaches the views through it.
     */
    private var popup: AKPopup? = null

    /**
     * A returnCode of 0 reveals the continue-payment layout, and any other code reveals the
     * stop-payment layout. The other layout keeps whatever visibility the layout file gives it.
     */
    private fun updateVisibility() {
        val contentView = popup?.contentView!!
        val binding =
                PopSendRedPackageBinding.bind(contentView)
        if (payData.returnCode == 0) {
            ViewUtils.visible(binding.mLayoutContinuePay)
            binding.mTVBalance.text
        } else {
            ViewUtils.visible(binding.mLayoutStopPay)
        }
    }

    /**
     * A null token, for example from a view that is not attached to a window, skips the hide call.
     */
    private fun hideKeyboard(binder: IBinder?) {
        if (binder != null) {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                binder!!, InputMethodManager.HIDE_NOT_ALWAYS
            )

        }
    }

    private fun bindViews() {
        val contentView = popup?.contentView!!
        val binding =
                PopSendRedPackageBinding.bind(contentView)
        updateVisibility()
        binding.mIVClosePay.setOnClickListener { view -> onCloseClick(view) }
        binding.mBtnConfirm.setOnClickListener { view -> onCancelClick(view) }
        // Only completion is acted on, and the key-press and change callbacks do nothing.
        binding.mETPWD.setPasswordListener(object : PasswordView.PasswordListener {
            override fun passwordComplete() {
                hideKeyboard(binding.mETPWD.windowToken)
                val password = binding.mETPWD.password
                passwordCallback.invoke(password)
            }

            override fun keyEnterPress(password: String?, pressed: Boolean) {}

            override fun passwordChange(password: String?) {}
        })
        // sum is parsed with toFloat before formatting, so "5" is passed as 5.0, and a non-numeric
        // sum throws NumberFormatException here.
        binding.mTVSum.text = ResourceUtils.getString(activity, StringResourceIds.x_yuan, sum.toFloat())
        // A null data or dcnAmount gives a null format argument. The same text fills both balance
        // labels, so the balance shows in whichever layout updateVisibility revealed.
        val string = ResourceUtils.getString(
            activity, StringResourceIds.ylt_account_balance, payData?.data?.dcnAmount?.toFloat()
        )

        binding.mTVBalance.text = string
        binding.mTVBalancePoor.text = string
    }



    private fun onCancelClick(view: View) {
        popup?.dismiss()
    }

    private fun onCloseClick(view: View) {
        popup?.dismiss()
    }



    private fun showPopup() {
        // 288 by 500 dp, converted to pixels for the activity's screen density.
        val width = ViewUtils.dp2px(288f, activity)
        val height = ViewUtils.dp2px(500f, activity)
        val color = ContextCompat.getColor(activity, ColorRes2.black_33)

        popup = AKPopup.create(activity)
            .setContentView(ResourceIds2.pop_send_red_package)
            .setSize(width, height)
            .setOutsideTouchable(false)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimColor(color)
            .setDimValue(0.5f)
            .setOnRealWHAlreadyListener { _, _, _, _, _ -> }
            .setOnDismissListener { }
            .apply()


        bindViews()

        // The root view only serves as the anchor, and Gravity.CENTER with zero offsets puts the
        // popup in the middle of the window.
        val view = activity.window.decorView.rootView
        popup?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    override fun dismiss() {
        popup?.dismiss()
    }

    /**
     * A false result leaves the popup showing, and only true dismisses it.
     */
    override fun handleResult(result: Boolean) {
        if (result) {
            popup?.dismiss()
        }
    }

    init {

        showPopup()

    }

    companion object {

        @JvmStatic
        fun newInstance(
            activity: Activity,
            sum: String,
            checkRedPocket: CheckRedPocket,
            doPay: (String) -> Unit
        ): RedPacketPayDialog {
            return RedPacketPayDialog(
                activity,
                sum,
                checkRedPocket,
                doPay
            )
        }
    }


}
