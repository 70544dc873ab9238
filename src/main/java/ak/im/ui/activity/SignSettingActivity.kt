/*
 * Edits a group's sign-in settings: an on/off switch, a public flag, an auto flag and a message of
 * at most 500 characters. onCreate copies the intent extras into companion-object fields. The
 * toggles and the text watcher then change those fields, and submit compares them with the cached
 * group so that only changed keys go to the server. Because the fields live in the companion
 * object, every instance shares them and they keep their values after the screen closes.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import ak.im.module.Group
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GroupManager
import im.sdk.manager.GroupSignManager
import im.utils.Log
import im.utils.ResourceUtils

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window

import app.binding.SignSettingBinding

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SignSettingActivity : SlideBaseActivity() {
    private lateinit var binding: SignSettingBinding

    /**
     * Builds key and value lists in the same order, one pair for each setting that differs from
     * the cached group, or every pair when no group is cached. Nothing is sent when no group is
     * found. When nothing changed, empty arrays are still sent.
     */
    private fun submitSignSettings() {
        var keys: ArrayList<String> = arrayListOf()
        var values: ArrayList<String> = arrayListOf()
        val group = GroupManager.getInstance().getGroupBySimpleName(simpleName)
        if (group == null || group.isOpenOfSign != switch) {
            keys.add("sign_in_switch")
            values.add(switch.toString())
        }
        if (group == null || group.isPublicOfSign != `public`) {
            keys.add("sign_in_public")
            values.add(`public`.toString())
        }
        if (group == null || group.isAutoOfSign != auto) {
            keys.add("sign_in_auto")
            values.add(auto.toString())
        }
        // An empty message is replaced by the default text before the sensitive-word check, so the
        // default text is what gets checked and compared.
        if (binding.messageView.text.isNullOrEmpty()) {
            binding.messageView.setText(ResourceUtils.getString(context, StringResourceIds.setting_sign_three))
        }
        // A message with sensitive words stops the submit with a toast, and no request is made.
        if (AppConfigManager.getInstance().checkSensitive(binding.messageView.text.toString())){
            getIBaseActivity().showToast(StringResourceIds.lng_sensitive_signin_fobid_send_info)
            return
        }
        // The message is compared with the group's passwordOfSign value.
        if (group?.passwordOfSign != binding.messageView.text.toString()) {
            keys.add("sign_in_message")
            values.add(binding.messageView.text.toString())
        }

        if (group != null) {
            updateGroupInfo(keys.toTypedArray(), values.toTypedArray(), group)
        }
    }

    @SuppressLint("CheckResult")
    private fun updateGroupInfo(keys: Array<String>, values: Array<String>, group: Group) {
        //将群组更新到服务器
        val changeInfo = ResourceUtils.getString(context, StringResourceIds.changeing_group)
        getIBaseActivity().showPGDialog(null, changeInfo, true)
        // The update runs on the io scheduler and its result is handled on the main thread. A
        // "success" string shows a toast, writes only the switch value back into the cached group
        // and closes the screen. Any other string is shown as the toast text. The progress dialog
        // is dismissed on error or on completion.
        GroupManager.getInstance().updateGroupInfoToServerWithRx(group, keys, values)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == "success") {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.setting_sign_success))
                        GroupManager.getInstance().getGroupBySimpleName(simpleName)?.isOpenOfSign = switch
                        finish()
                    } else {
                        getIBaseActivity().showToast(it)
                    }
                }, {
                    getIBaseActivity().dismissPGDialog()
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.modify_failed))
                    it.printStackTrace()
                    Log.w("SignSettingActivity", "update group info error")
                }, {
                    getIBaseActivity().dismissPGDialog()
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = SignSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Extras missing from the intent fall back to false or an empty string.
        switch = intent.getBooleanExtra("sign_in_switch",false)
        `public` = intent.getBooleanExtra("sign_in_public",false)
        auto = intent.getBooleanExtra("sign_in_auto",false)
        message = intent.getStringExtra("sign_in_message")?: ""
        simpleName = intent.getStringExtra("aim_group") ?: ""
        updateSignViews(switch)
        binding.backView.setOnClickListener { finish() }
        // The flag is flipped, not read from isChecked. When the switch is turned off, the current
        // text is kept in message, so turning it back on restores the text through
        // updateSignViews.
        binding.switchView.setOnCheckedChangeListener { _, _ ->
            switch = !switch
            if (!binding.switchView.isChecked) message = binding.messageView.text.toString()
            updateSignViews(binding.switchView.isChecked)
        }
        binding.publicView.setOnClickListener { `public` = !`public` }
        binding.autoView.setOnClickListener { auto = !auto }
        binding.submitView.setOnClickListener { submitSignSettings() }
        binding.resetView.setOnClickListener {
            GroupSignManager.getInstance().handleResetSignData(this, ResourceUtils.getString(context, StringResourceIds.reset_sign_dialog), simpleName)
        }
        binding.messageView.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 超过500字时截断，并限制提示的频率
                if (binding.messageView.text.toString().length > 500) {

                    // The first overflow sets oldTime and shows one toast. Each later overflow
                    // moves the previous newTime into oldTime, so the second toast appears only
                    // when two overflows are at least 800 ms apart. For example, overflows at
                    // 1000, 1500 and 2500 ms show it only at 2500. oldTime is never reset.
                    if (oldTime == 0L) {
                        oldTime = System.currentTimeMillis()
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.lng_error_20502))
                    } else {
                        oldTime = newTime
                    }
                    newTime = System.currentTimeMillis()
                    if (newTime - oldTime >= 800) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.sign_setting_message))
                    }
                    // Truncating calls onTextChanged again, but at exactly 500 characters the
                    // length check fails, so it goes no deeper. The cursor is then moved to the
                    // end.
                    binding.messageView.setText(binding.messageView.text.toString().substring(0, 500))
                    binding.messageView.setSelection(binding.messageView.text.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Shows or hides the settings block. When it is shown, the toggles and the text are refilled
     * from the companion fields, overwriting whatever the views held.
     */
    private fun updateSignViews(isOpen: Boolean) {
        if (isOpen) {
            visible(binding.isOpen)
            binding.switchView.setCheckedImmediately(switch)
            binding.autoView.setCheckedImmediately(auto)
            binding.publicView.setCheckedImmediately(`public`)
            binding.messageView.setText(message)
        } else {
            gone(binding.isOpen)
        }
    }

    companion object {
        var switch = false
        var `public` = false
        var auto = false
        /**
         * Set in onCreate before updateSignViews reads it; reading it earlier throws.
         */
        lateinit var message: String
        /** 时间 **/
        var oldTime: Long = 0L
        var newTime: Long = 0L
        /** 群组简单名称 **/
        var simpleName = ""
    }
}
