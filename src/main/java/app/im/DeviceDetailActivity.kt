/*
 * Shows the details of one device, read from the "deviceBean" parcelable extra, and lets the user
 * cancel that device's authorization or force it offline. onCreate inflates the binding, reads the
 * bean and then calls init, which fills the views and wires both buttons. Each button opens an
 * alert dialog, and its confirm callback first dismisses the dialog. The callback then calls
 * AppConfigManager with the device id on the io scheduler. Results come back on the main thread,
 * where handlers show a success or failure toast. When the master device's cancel succeeds, the
 * screen shows a progress dialog and starts SecurityExitThread instead of finishing.
 */
package app.im

import ak.im.module.DeviceBean
import im.sdk.manager.AppConfigManager
import ak.im.ui.activity.SwipeBackActivity
import app.im.ui.view.LanButton
import im.utils.Log
import im.utils.ResourceUtils
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import app.binding.DeviceDetailBinding
import app.callback.SecurityExitThread
import app.ui.util.ViewUtils
import com.asim.protobuf.Akeychat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeviceDetailActivity : SwipeBackActivity() {

    private lateinit var binding: DeviceDetailBinding
    var deviceBean: DeviceBean? = null

    /**
     * The request runs on the io scheduler and the result is observed on the main thread, so the
     * handlers can show toasts and call finish.
     */
    private fun removeOfflineDevice(did: String) {
        AppConfigManager.getInstance().offLineDevice(did)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(::onOfflineResult) { onOfflineError(it) }
    }

    /**
     * Only returnCode 0 counts as success and closes the screen; any other code keeps the screen
     * open with a failure toast.
     */
    private fun onOfflineResult(result: Akeychat.OfflienTrustDeviceResponse) {
        if (result.result.returnCode == 0) {
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.success))
            finish()
        } else {
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.failed))
        }
    }

    /**
     * An error in the stream lands here rather than in onOfflineResult and gives the same failure
     * toast.
     */
    private fun onOfflineError(ex: Throwable) {
        ex.printStackTrace()
        iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.failed))
    }

    /**
     * Needs binding inflated and deviceBean read first. A null bean makes master and online both
     * false, so the cancel button shows the authorization text and the force-out button is hidden.
     */
    private fun init() {
        val bean = deviceBean

        binding.tvTitleBackText.setOnClickListener(::closeOnClick)

        binding.deviceNameText.text = deviceBean?.deviceName
        val master = bean?.isMaster() ?: false
        if (master) ViewUtils.visible(binding.masterLayout) else ViewUtils.gone(binding.masterLayout)
        val online = bean?.isOnline() ?: false
        if (online) ViewUtils.visible(binding.onlineText) else ViewUtils.gone(binding.onlineText)
        binding.deviceTimeText.text = deviceBean?.deviceTime
        binding.deviceIpText.text = deviceBean?.deviceIp
        binding.deviceVersionText.text = deviceBean?.appVersion
        val cancel = binding.cancelBtn
        // For example, master = true gives the cancel_master_device label and the master hint in
        // the dialog.
        cancel.text = if (master) ResourceUtils.getString(
            cancel.context,
            StringResourceIds.cancel_master_device
        ) else ResourceUtils.getString(
            cancel.context,
            StringResourceIds.cancel_authorization_device
        )
        cancel.setOnClickListener { v -> showCancelDialog(master, v, cancel) }
        val force = binding.loginOutBtn
        // Force-out appears only for an online device that is not the master. Master = false with
        // online = true gives VISIBLE; master = true, or online = false, gives GONE.
        force.visibility = if (master || !online)  View.GONE else  View.VISIBLE
        force.setOnClickListener { v -> showForceOutDialog(force,  v) }

    }


    /**
     * The flag b is the master flag from init, passed through so that onCancelResult can choose
     * between exiting and finishing.
     */
    private fun cancelAuthorization(deviceId: String, b: Boolean) {
        AppConfigManager.getInstance().cancelDevice(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onCancelResult(b, it) }) { onCancelError(it) }


    }

    /**
     * With returnCode 0 and b true, the activity is not finished here; a progress dialog is shown
     * and SecurityExitThread(this, 1) is started. With b false, the screen just closes.
     */
    private fun onCancelResult(b: Boolean, result: Akeychat.CancelAuthDeviceResponse) {
        if (result.result.returnCode == 0) {
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.success))
            if (b) {
                iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.exiting_mixin))
                val thread = SecurityExitThread(this, 1)
                thread.start()
            } else finish()
        } else iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.failed))
    }

    private fun onCancelError(ex: Throwable) {
        ex.printStackTrace()
        iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.failed))
    }

    private fun closeOnClick(view: View) = finish()
    /**
     * The master flag picks the hint text. The dialog's confirm callback passes its View? on to
     * confirmCancel.
     */
    private fun showCancelDialog(b: Boolean, view: View, cancel: Button) {
        val dialogContent = if (b) ResourceUtils.getString(cancel.context, StringResourceIds.cancel_master_device_hint)
        else ResourceUtils.getString(cancel.context, StringResourceIds.cancel_authorization_device_hint)
        iBaseActivity.showAlertDialog(dialogContent) { confirmCancel(b, it) }
    }

    /**
     * The dialog is dismissed before any other step, so it closes whatever happens next. A null
     * bean is logged and the screen finishes without a request.
     */
    private fun confirmCancel(b: Boolean, view: View?) {
        iBaseActivity.dismissAlertDialog()
        val bean = deviceBean
        if (bean == null) {
            Log.e("DeviceDetailActivity", "deviceBean is null,finish it")
            finish()
            return
        }
        // This catch covers only what is thrown while building and subscribing; errors in the
        // stream go to onCancelError.
        try {
            val deviceId = bean.deviceId
            cancelAuthorization(deviceId, b)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            Log.e("DeviceDetailActivity", ex.message)
        }

    }

    private fun showForceOutDialog(force: LanButton,view: View?) {
        iBaseActivity.showAlertDialog(ResourceUtils.getString(
            force.context,
            StringResourceIds.device_detail_force_out
        )) { forceOut(it) }
    }

    /**
     * The alert is dismissed first, then the device id is sent to removeOfflineDevice.
     */
    private fun forceOut(view: View?) {
        iBaseActivity.dismissAlertDialog()
        val deviceId = deviceBean!!.deviceId
        removeOfflineDevice(deviceId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = DeviceDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Read before init, since init builds every label and visibility from this value.
        deviceBean = intent.getParcelableExtra("deviceBean")
        init()

    }
}
