/*
 * Lets the user edit how many days a group's messages are kept and sends the new value to the
 * server. onCreate reads the group's simple name from the intent, looks the group up in
 * GroupManager, fills the day field and closes the screen if either step fails. The save button
 * shows a progress dialog, runs the update on an io thread and handles the reply on the main
 * thread. Both the success and the error path dismiss that dialog.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import ak.im.module.Group
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GroupManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import app.binding.SetStorageDayBinding
import app.event.ToastEvent
import app.ui.util.gone
import app.ui.util.visible
import android.os.Bundle
import android.view.View
import android.view.Window
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 群消息存储天数设置界面
 */
class SetGroupStorageDayActivity : SwipeBackActivity() {
    private lateinit var binding: SetStorageDayBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature is requested before super.onCreate and setContentView, because
        // Android rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding= SetStorageDayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        doNotRefreshTitle = false
        val name = intent.getStringExtra("group_info_storage_day_type")
        // A missing or empty extra closes the screen before the group lookup or any view setup.
        if (name.isNullOrEmpty()) {
            Log.d("SetGroupStorageDayActivity", "name is null ,finish")
            finish()
            return
        }
        val group = GroupManager.getInstance().getGroupBySimpleName(name)
        if (null == group) {
            Log.d("SetGroupStorageDayActivity", "group is null ,finish:$name")
            finish()
            return
        }

        val storageDay = group.groupMessageStoreDay
        // A negative stored value shows an empty field. For example, -1 shows "" and 30 shows
        // "30".
        binding.dayText.setText(if (storageDay < 0) "" else storageDay.toString())
        // The tip text is visible only when the group's storageDaySetType is 0.
        if (group.storageDaySetType == 0) binding.tipsText.visible() else binding.tipsText.gone()
        initView(group)
    }

    private fun initView(group: Group) {
        binding.backImage.setOnClickListener { onBackClick(it) }
        binding.saveButton.setOnClickListener { onSaveClick(group, it) }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onSaveClick(group: Group, v: View) {
        // In off-server mode only a dialog is shown and no request is made.
        if (AppConfigManager.getInstance().isOffServerModel) AkeyChatUtils.showServerOffDialog(this) else {
            getIBaseActivity().showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting))
            //用户填写的，因此用-1
            val keys = arrayOf("group_info_storage_day_type", "group_message_store_day")
            val dayString = binding.dayText.text.toString()
            // Text that does not parse becomes -1 and passes the check. For example, "40000"
            // parses to 40000, which is above 32767, so the dialog is dismissed and an
            // invalid-days toast is shown.
            val day = dayString.toIntOrNull() ?: -1
            if (day > Short.MAX_VALUE) {
                getIBaseActivity().dismissPGDialog()
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this, StringResourceIds.lng_group_message_storage_days_edit_invalid)))
                return
            }
            // The raw text is sent, not the parsed number, and an empty field is sent as "-1". The
            // "1" is paired with the type key.
            val values = arrayOf("1", dayString.ifEmpty { "-1" })
            val disposable = GroupManager.getInstance()
                .updateGroupInfoToServerWithRx(group, keys, values)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<String>())
            disposable.subscribe({
                updateInfoResult(it)
            }, {
                handleUpdateError(it)
            })
        }
    }

    private fun updateInfoResult(result: String?) {
        getIBaseActivity().dismissPGDialog()
        // Only the exact string "success" closes the screen. Any other non-null reply is itself
        // shown as the toast, and a null reply falls back to modify_failed.
        if (result != null && "success" == result) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this, StringResourceIds.modify_success)))
            finish()
        } else {
            EventBusHelper.sendEvent(
                ToastEvent.newToastEvent(result ?: ResourceUtils.getString(this, StringResourceIds.modify_failed))
            )
        }
    }

    /**
     * On failure the screen stays open so the user can retry.
     */
    private fun handleUpdateError(e: Throwable) {
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this, StringResourceIds.modify_failed)))
        getIBaseActivity().dismissPGDialog()
    }

    companion object
}
