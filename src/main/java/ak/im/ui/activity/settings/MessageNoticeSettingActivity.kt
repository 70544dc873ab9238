/*
 * Settings screen for message notifications: a SIP message switch, a normal message switch, a
 * notice sound switch and a link to a notification check page. initData wires every control once
 * from onCreate. onResume calls refreshNormalMessageButton again, which rebinds the normal switch
 * to fit whether the app may post notifications. Each switch change stores the new state in
 * AppConfigManager or sends it through a task, then logs an app action with "true" or "false". The
 * two switch handlers also refresh the hint rows through refreshGreyView and ask PushManager to
 * register push again.
 */
package ak.im.ui.activity.settings

import ak.application.AKApplication
import app.im.StringResourceIds
import ak.im.module.AppAction
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.SwipeBackActivity
import im.utils.AkeyChatUtils
import im.utils.ResourceUtils
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import app.binding.MessageNoticeSettingsBinding
import app.config.AppConfig
import app.config.DeviceHelper
import app.push.PushManager
import app.task.SetMessageNoticeSoundTask

class MessageNoticeSettingActivity : SwipeBackActivity() {
    private lateinit var binding: MessageNoticeSettingsBinding

    private fun onDialogCancel(view: View){
        iBaseActivity.dismissAlertDialog()
    }

    private fun initData(){
        binding.titleBackText.setOnClickListener { onBackClick(it) }
        val appConfig = AppConfigManager.getInstance()
        if (AppConfig.canNotificationSetting())
        {
            binding.notificationSettingLayout.visibility = View.VISIBLE
            // The stored state is applied before the listener is attached, so setting up the
            // screen does not run onSipSwitchChanged.
            binding.sipMessageSwitch.setCheckedImmediately(appConfig.isSipMessageSwitch)
            // This also runs from onResume, so the normal switch follows a permission change made
            // in system settings.
            refreshNormalMessageButton()
            binding.sipMessageSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onSipSwitchChanged(appConfig,buttonView,isChecked) }
        } else
        {
            binding.notificationSettingLayout.visibility = View.GONE
        }

        //铃声设置
        binding.messageNoticeVoiceSwitch.setCheckedImmediately(AppConfigManager.getInstance().privacyMessageNoticeVoiceSwitch)
        // Unlike the two message switches, the sound switch is wired even when the notification
        // section is hidden.
        binding.messageNoticeVoiceSwitch.setOnCheckedChangeListener{buttonView, isChecked ->
            onVoiceSwitchChanged(buttonView,isChecked) }
        binding.divider.setOnClickListener {onEmptyItemClick(it)}
        binding.hintDivider.setOnClickListener { onEmptyRowClick(it) }
        binding.setPushText.setOnClickListener { onNotifyCheckClick(it) }
    }

    private fun onBackClick(v: View){
        finish()
    }

    private fun onSipSwitchChanged(appConfig: AppConfigManager,buttonView: CompoundButton,isChecked: Boolean){
        appConfig.isSipMessageSwitch = isChecked
        refreshGreyView()
        PushManager.getInstance().maybeRegisterPushToServer()
        AkeyChatUtils.logNormalAppAction(false,"", AppAction.APP_ACTION_46,""+isChecked,0L)
    }

    private fun onVoiceSwitchChanged(buttonView: CompoundButton,isChecked: Boolean){
        val jid = UserManager.getInstance().userMe.getJID()
        // The requested state is sent as "open" or "close", and the task is given the switch view
        // along with it.
        SetMessageNoticeSoundTask(jid,if(isChecked) "open"else "close", binding.messageNoticeVoiceSwitch).execute()
        AkeyChatUtils.logNormalAppAction(false,"", AppAction.APP_ACTION_43,""+isChecked,0L)
    }

    private fun onEmptyItemClick(v: View){
        //do nothing
    }

    private fun onEmptyRowClick(v: View){
        //do nothing
    }

    private fun onNotifyCheckClick(v: View){
        // The view stays disabled only while startWebActivity runs and is enabled again as soon as
        // that call returns.
        v.isEnabled = false
        AkeyChatUtils.startWebActivity(AppConfig.getNotifyCheck(),this)
        v.isEnabled = true
    }

    private fun onEmptyButtonClick(v: View){
        //do nothing
    }

    private fun onNormalSwitchChanged(buttonView: CompoundButton,isChecked: Boolean){
        AppConfigManager.getInstance().setNormalMessageSwitch(isChecked)
        refreshGreyView()

        //需要调用在线更新normal message notice
        PushManager.getInstance().maybeRegisterPushToServer()
        AkeyChatUtils.logNormalAppAction(false,"", AppAction.APP_ACTION_45,""+isChecked,0L)
    }

    private fun onEnableNotificationClick(v: View){
        // The tap has just toggled the switch on screen, so it is forced back to off without
        // firing a listener, and the user is then asked to open system settings.
        binding.normalMessageSwitch.setCheckedImmediatelyNoEvent(false)
        iBaseActivity.showAlertDialog(
            ResourceUtils.getString(context, StringResourceIds.alert_hint_open_notification,AKApplication.getAppName()),
            ResourceUtils.getString(context, StringResourceIds.okay),
            ResourceUtils.getString(context, StringResourceIds.cancel),
            {onOpenSettingsConfirm(it)},{onDialogCancel(it)})
    }

    private fun onOpenSettingsConfirm(v: View){
        iBaseActivity.dismissAlertDialog()
        // The callback result is cast to Int and ignored. The switch is refreshed when onResume
        // runs on return.
        DeviceHelper.toSet(6, 0, this) { toUnitValue(it as Int) }
    }

    private fun toUnitValue(result: Int){
        //do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = MessageNoticeSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initData()
    }

    override fun onResume() {
        super.onResume()
        refreshNormalMessageButton()
    }

    // The hint rows are shown only while both message switches are off
    fun refreshGreyView(){
        val visibility: Int
        visibility = if (binding.sipMessageSwitch.isChecked) View.GONE else {
            if (binding.normalMessageSwitch.isChecked) View.GONE else View.VISIBLE
        }
        // Both rows also get click listeners in initData that do nothing.
        binding.divider.setVisibility(visibility)
        binding.hintDivider.setVisibility(visibility)
    }

    fun refreshNormalMessageButton(){
        // This value decides which of two ways the normal switch is wired.
        val enable = iBaseActivity.isAllowSendNotification
        if (!enable)
        {
            // When notifications are not allowed, the switch is forced off, its change listener is
            // removed so no setting is stored, and a tap opens the prompt instead.
            binding.normalMessageSwitch.setCheckedImmediatelyNoEvent(false)
            binding.normalMessageSwitch.setOnCheckedChangeListener(null)
            binding.normalMessageSwitch.setOnClickListener {onEnableNotificationClick(it)}
        } else {
            // When notifications are allowed, the stored value is restored and the click listener
            // is replaced with a no-op, so the prompt from the other branch no longer shows.
            binding.normalMessageSwitch.setCheckedImmediately(AppConfigManager.getInstance().isNormalMessageSwitch)
            binding.normalMessageSwitch.setOnClickListener {onEmptyButtonClick(it) }
            binding.normalMessageSwitch.setOnCheckedChangeListener{buttonView, isChecked ->
                onNormalSwitchChanged(buttonView,isChecked) }
        }
        // The normal switch may have just changed, so the hint rows are recomputed from both
        // switches.
        refreshGreyView()
    }
}
