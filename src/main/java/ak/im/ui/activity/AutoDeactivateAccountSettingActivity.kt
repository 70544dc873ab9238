/*
 * Shows and edits the account's auto-deactivation setting, an on/off switch plus an interval
 * option. initData fills the screen from UserManager. Switch toggles and intervals returned from
 * the picker (request 101) both go through updateAutoCancelSetting. That method refuses in
 * off-server mode or when app config enforces auto-deactivation. Otherwise it sends
 * setUserPrivateInfo, and on success stores the values in PrivateInfoManager and posts
 * AutoCancelChangedEvent. This activity receives that event itself and reloads. On any failure
 * initData is rerun so the controls fall back to the stored state. EventBus registration is paired
 * between onCreate and onDestroy.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import im.sdk.manager.PrivateInfoManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.settings.CancellationSettingActivity
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import app.binding.DeactivateBinding
import com.asim.protobuf.Akeychat
import app.event.AutoCancelChangedEvent
import app.event.ToastEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AutoDeactivateAccountSettingActivity : SwipeBackActivity() {
    private lateinit var binding: DeactivateBinding
    private fun initData() {
        // Rerun after every blocked or failed change to put the switch and label back to stored
        // values, and again whenever AutoCancelChangedEvent arrives.
        binding.autoLogoutTimeTxt.text = showAutoLogoutTime(UserManager.getInstance().autoCancelTime())
        binding.switchAccountAutoLogout.setCheckedImmediatelyNoEvent(UserManager.getInstance().isAutoCancelBtn)
        // When app config enforces auto-deactivation the switch is disabled, so the user cannot
        // toggle it.
        binding.switchAccountAutoLogout.isEnabled = !AppConfigManager.getInstance().isAutoCancel
        setLogoutTimeVisible(binding.switchAccountAutoLogout.isChecked)
    }

    private fun initView() {
        binding.backBtn.setOnClickListener { finish() }
        binding.deactivateBtn.setOnClickListener {
            val intent = Intent()
            intent.setClass(context!!, CancellationSettingActivity::class.java)
            startActivity(intent)
        }
        binding.switchAccountAutoLogout.setOnCheckedChangeListener { _, isChecked ->
            updateAutoCancelSetting(isChecked, PrivateInfoManager.instance.getUserAutoCancelTime())
        }
        binding.autoLogoutTimeBtn.setOnClickListener {
            val intent = Intent()
            intent.setClass(context!!, AutoLogoutTimeActivity::class.java)
            startActivityForResult(intent, 101)
        }
    }

    private fun updateAutoCancelSetting(autoCancel: Boolean, time: Int) {
        // Off-server mode shows a dialog and reloads stored values, undoing the toggle before any
        // request is made.
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            initData()
            return
        }
        if (AppConfigManager.getInstance().isAutoCancel) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this, StringResourceIds.lng_deactivate_account_auto_set_error_alert)))
            return
        }
        iBaseActivity.showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting))
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the progress dialog is dismissed on both paths.
        UserManager.getInstance().setUserPrivateInfo(autoCancel, time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<Akeychat.UserPrivateInfoSetResponse>())
                .subscribe({ response ->
                    iBaseActivity.dismissPGDialog()
                    // A nonzero returnCode counts as rejection: the server's description is
                    // toasted and the controls are reverted to stored values.
                    if (response.result.returnCode != 0) {
                        Log.i("AutoDeactivateAccountSettingActivity", "setUserPrivateInfo failed," + response)
                        EventBusHelper.sendEvent(
                                ToastEvent.newToastEvent(response.result.description)
                        )
                        initData()
                    } else {
                        // Accepted: kept as the login's sync keeps it, and shown at once.
                        PrivateInfoManager.instance.setUserAutoCancelBtn(autoCancel, true)
                        PrivateInfoManager.instance.setUserAutoCancelTime(time, true)
                        // This activity also subscribes to the event, so its own initData shows
                        // the newly stored values.
                        EventBusHelper.sendEvent(AutoCancelChangedEvent())
                    }
                }, {
                    iBaseActivity.dismissPGDialog()
                    Log.i("AutoDeactivateAccountSettingActivity", "setUserPrivateInfo error," + it.message)
                    EventBusHelper.sendEvent(
                            ToastEvent.newToastEvent(ResourceUtils.getString(this, StringResourceIds.add_new_user_failure))
                    )
                    initData()
                })
    }

    private fun setLogoutTimeVisible(visible: Boolean) {
        binding.autoLogoutTimeBtn.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                101 -> {
                    // -1 is the default for a missing extra and null data gives null; both fail
                    // the check below and are ignored.
                    val extra = data?.getIntExtra("time_option", -1)
                    if (extra != null && extra >= 0) {
                        // Choosing an interval always sends auto-deactivation as on, whatever the
                        // switch showed before.
                        updateAutoCancelSetting(true, extra)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)

        binding = DeactivateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        doNotRefreshTitle = true
        // Registered before initData and released in onDestroy, so onEventMainThread only fires
        // while the screen exists.
        EventBusHelper.register(this)
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: AutoCancelChangedEvent) {
        initData()
    }

    companion object

    /**
     * Maps the stored option index 0 to 4 onto a string resource, e.g. 2 gives the interval_6
     * string; any other value gives an empty label.
     */
    fun showAutoLogoutTime(time: Int): String =
            when (time) {
                0 -> ResourceUtils.getString(this, StringResourceIds.lng_deactivate_account_auto_interval_1)
                1 -> ResourceUtils.getString(this, StringResourceIds.lng_deactivate_account_auto_interval_3)
                2 -> ResourceUtils.getString(this, StringResourceIds.lng_deactivate_account_auto_interval_6)
                3 -> ResourceUtils.getString(this, StringResourceIds.lng_deactivate_account_auto_interval_12)
                4 -> ResourceUtils.getString(this, StringResourceIds.lng_deactivate_account_auto_interval_24)
                else -> ""
            }
}
