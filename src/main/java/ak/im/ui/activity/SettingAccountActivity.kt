/*
 * Shows the current user's account id, phone, email and password-keeping period, and sends taps to
 * the screens that edit them. The displayed values are reloaded from UserManager on every onResume
 * and on every UserHolder event delivered on the main thread. The event subscription is registered
 * in onCreate and removed in onDestroy. The phone, account-id and email editors stop when
 * basic-info edits are forbidden and show a dialog in off-server mode. The id and email editors
 * are started for a result, and onActivityResult writes what they return into the user object and
 * posts events.
 */
package ak.im.ui.activity

import app.im.ResourceIds
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.settings.CancellationSettingActivity
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import app.config.AppConfig
import app.binding.AccountSettingBinding
import app.event.PresenceStatusEvent
import app.event.UserHolder
import app.event.UserUpdateEvent
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *　账户设置
 */
class SettingAccountActivity : SwipeBackActivity() {
    private lateinit var binding: AccountSettingBinding
    private fun initView() {
        binding.backIcon.setOnClickListener { onBackClick(it) }
        binding.phoneLayout.setOnClickListener { onModifyPhoneClick(it) }
        binding.durationLayout.setOnClickListener { onPwdValidDateClick(it) }
        // The deactivate row is looked up by resource id instead of through the binding.
        findViewById<View>(ResourceIds.deactivate_layout).setOnClickListener { onDeactivateClick(it) }
        binding.passwordLayout.setOnClickListener { onModifyPasswordClick(it) }
        binding.accountLayout.setOnClickListener { onModifyAsimIdClick(it) }
        binding.emailLayout.setOnClickListener { onModifyUserInfoClick(it) }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onModifyPhoneClick(v: View) {
        // The forbidden check comes first, so a blocked tap returns silently without the SMS log
        // line.
        if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) return
        if (!AppConfigManager.isSupportSmsService()) {
            Log.w("SettingAccountActivity", "sms service is off")
            return
        }
        if (AppConfigManager.getInstance().isOffServerModel) AkeyChatUtils.showServerOffDialog(this) else startActivity(
            Intent(this, ModifyPhoneActivity::class.java)
        )
    }

    private fun onPwdValidDateClick(v: View) {
        val intent = Intent()
        // context!! throws if the context is null at tap time.
        intent.setClass(context!!, PwdValidDateActivity::class.java)
        startActivity(intent)
    }

    private fun onDeactivateClick(v: View) {
        val intent = Intent()
        // The self-destruction flag chooses between the auto-deactivate settings screen and the
        // cancellation screen.
        if (AppConfig.supportAccountSelfDestruction()) intent.setClass(
            context!!,
            AutoDeactivateAccountSettingActivity::class.java
        ) else intent.setClass(context!!, CancellationSettingActivity::class.java)
        startActivity(intent)
    }

    private fun onModifyPasswordClick(v: View) {
        val intent = Intent()
        intent.setClass(context!!, ModifyPasswordActivity::class.java)
        startActivity(intent)
    }

    private fun onModifyAsimIdClick(v: View) {
        if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) return
        if (AppConfigManager.getInstance().isOffServerModel) AkeyChatUtils.showServerOffDialog(this) else {
            val intent = Intent(context, ModifyAsimIdActivity::class.java)
            intent.putExtra("user_jid", UserManager.getInstance().getUserMe().jid)
            // The returned id is handled under request code 52 in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_MODIFY_ASIM_ID)
        }
    }


    private fun onModifyUserInfoClick(v: View) {
        if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) return
        if (AppConfigManager.getInstance().isOffServerModel) AkeyChatUtils.showServerOffDialog(this) else {
            val intent = Intent(context, ModifyUserInfoActivity::class.java)
            intent.putExtra("user_jid", REQUEST_CODE_UPDATE_USER_INFO)
            // The returned email is handled under request code 26 in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_UPDATE_USER_INFO)
        }
    }

    private fun refreshAccountInfo() {
        val me = UserManager.getInstance().getUserMe()
        binding.accountTxt.text = me.akeyId
        val phone = me.phone
        val phoneCountryCode =
            AppConfigManager.getInstance().getCountryBeanByPhone(phone)
        binding.phoneTxt.text = AkeyChatUtils.newShowPhone(phone, phoneCountryCode)
        binding.emailTxt.text = me.emailAddress
        binding.durationTxt.text =
            when (AppConfigManager.getInstance().pwdSaveValidDate) {
                30 -> {
                    ResourceUtils.getString(context, StringResourceIds.save_30)
                }
                7 -> {
                    ResourceUtils.getString(context, StringResourceIds.save_7)
                }
                0 -> {
                    ResourceUtils.getString(context, StringResourceIds.never_save)
                }
                -1 -> {
                    ResourceUtils.getString(context, StringResourceIds.forever)
                }
                else -> ""
            }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The email is taken only from a confirmed edit; the id branch acts on the returned data
        // alone.
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            REQUEST_CODE_UPDATE_USER_INFO->{
                // Leaving the edit screen without confirming keeps the email.
                if (resultCode != RESULT_OK) return
                val email =
                    data?.getStringExtra("extra_default_content")
                // A confirmed result without the extra sets the email to null.
                UserManager.getInstance().getUserMe().emailAddress = email
                Log.d("SettingAccountActivity", "mod email:" + UserManager.getInstance().getUserMe())
                // The updated user object is posted on the default EventBus with the value 24.
                EventBus.getDefault().post(UserUpdateEvent(UserManager.getInstance().getUserMe(), 24))
            }
            REQUEST_CODE_MODIFY_ASIM_ID->{
                // If the data or its extra is absent, the id stays empty, so nothing changes and
                // no toast appears.
                var akeyId = ""
                data?.let {
                    akeyId = data.getStringExtra("modify_asim_id") ?: ""
                }
                if (!TextUtils.isEmpty(akeyId)) {
                    Log.d("SettingAccountActivity","asim_id :$akeyId")
                    // The presence event is posted before the new id is stored on the user object.
                    EventBus.getDefault().post(PresenceStatusEvent("update.akeyid"))
                    UserManager.getInstance().getUserMe().akeyId = akeyId
                    getIBaseActivity().showToast(StringResourceIds.set_asimid_ok)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This is called before super.onCreate, together with the no-title request, so both apply
        // before content is set.
        getIBaseActivity().requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        binding=AccountSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        doNotRefreshTitle = true
        // Registration is required for onEventMainThread to receive events and is paired with the
        // unregister in onDestroy.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserHolder) {
        // Any UserHolder event triggers a full reload, whatever it carries.
        refreshAccountInfo()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows values changed by the child editing screens, including
        // the password-period screen, which returns no result.
        refreshAccountInfo()
    }


    companion object {
        /**
         * The two request codes keep the email and id results apart in onActivityResult.
         */
        private const val REQUEST_CODE_UPDATE_USER_INFO = 26
        private const val REQUEST_CODE_MODIFY_ASIM_ID = 52
    }
}
