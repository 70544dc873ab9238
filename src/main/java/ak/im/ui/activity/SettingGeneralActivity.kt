/*
 * Builds the general settings screen: language, font size, pinned chats, message retention, cloud
 * storage usage, clearing all messages and app theme. onCreate inflates the binding, initView
 * wires every row, and restartMainActivity then runs. A theme change uses a flag kept in
 * AppConfigManager across a recreate. changeTheme sets notificationShown and recreates the
 * activity after 200 ms. The new instance's onCreate sees the flag, clears it and switches to the
 * main activity. Cloud capacity is queried on an IO thread and shown on the main thread, bound to
 * this activity's lifecycle.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.ResourceIds
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import im.sdk.manager.MessageManager
import im.sdk.manager.SyncManager
import im.sdk.manager.UserManager
import app.im.ui.view.CapacityUtils
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import ak.view.AKeyDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import app.ui.util.gone
import app.ui.util.visible
import app.talbevo.ui.ChangeThemeFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.binding.GeneralSettingBinding
import org.jetbrains.anko.doAsync
import java.util.concurrent.TimeUnit

class SettingGeneralActivity : SwipeBackActivity() {
    private lateinit var binding: GeneralSettingBinding

    private fun initView() {
        binding.backIcon.setOnClickListener { finish() }
        // The language row opens LanguageManagerActivity when AI translation is supported and
        // ChangeLanguageActivity otherwise.
        binding.lanLayout.setOnClickListener {
            startActivity(
                    Intent(
                            this,
                            if (UserManager.getInstance().isSupportAiTranslate()) LanguageManagerActivity::class.java else ChangeLanguageActivity::class.java
                    )
            )
        }
        // The label is left blank in the AI translation case, since the chosen-language name only
        // applies to the plain language screen.
        binding.lanText.text = if (UserManager.getInstance().isSupportAiTranslate()) ""
        else AKTools.getChoseLanName(this, AppConfigManager.getInstance().chooseLan)
        binding.fontLayout.setOnClickListener { startActivity(Intent(this, FontSizeActivity::class.java)) }
        // The stored state is applied before the listener is attached, so opening the screen does
        // not write the setting back.
        binding.sessionStickSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isFixedTopChat)
        // Each toggle updates the in-memory setting and also persists it as the string "true" or
        // "false" under the simple_fixed_top_chat key.
        binding.sessionStickSwitch.setOnCheckedChangeListener { _, p1 ->
            AppConfigManager.getInstance().setFixedTopChat(p1)
            AppConfigManager.getInstance().updateSimpleData("simple_fixed_top_chat", p1.toString())
        }
        val chatLongTime = AppConfigManager.getInstance().getChatLongTime(false, false, null)
        binding.storageDayText.text = chatLongTime

        // If the retention text contains the group_speak_no string, the retention row is hidden
        // entirely.
        if (chatLongTime.contains(ResourceUtils.getString(context, StringResourceIds.group_speak_no))) {
            binding.storageDayLayout.gone()
        }

        // Tapping the retention row only shows an informational dialog; nothing here changes
        // retention.
        binding.storageDayLayout.setOnClickListener {
            val aKeyDialog = AKeyDialog(this)
            aKeyDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.know)) {
                aKeyDialog.dismiss()
            }
            aKeyDialog.setTip(ResourceUtils.getString(context, StringResourceIds.chat_set_5))
            aKeyDialog.show()
        }
        loadCapacity()
        binding.storageLayout.setOnClickListener {
            val me = UserManager.getInstance().getUserMe()
            // The cloud drive opens only when both the current user and its jid exist; otherwise
            // the tap just logs a warning.
            if (me != null && me.jid != null) {
                AkeyChatUtils.startCloudDriverActivity(iBaseActivity, "single_ak_cloud_manage", me.jid,
                        0, false)
            } else {
                Log.w(TAG, "me or jid is null:$me")
            }
        }
        binding.clearMsgBtn.setOnClickListener {
            val aKeyDialog = AKeyDialog(this)
            aKeyDialog.setTip(ResourceUtils.getString(context, StringResourceIds.delete_all_message))
            aKeyDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.confirm)) {
                aKeyDialog.dismiss()
                val progressDialog = ProgressDialog(this)
                progressDialog.show()
                // clearAllMsg runs off the main thread, and its result comes back to the UI
                // thread. A result of 0 or more counts as success and a negative result as
                // failure, and the progress dialog is dismissed before the toast either way.
                doAsync {
                    val result = MessageManager.getInstance().clearAllMsg()
                    Log.i(TAG, "delete all message,result:$result")
                    runOnUiThread {
                        progressDialog.dismiss()
                        if (result >= 0) {
                            iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.delete_all_message_success))
                        } else {
                            iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.delete_all_message_failed))
                        }
                    }
                }
            }
            aKeyDialog.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel)) {
                aKeyDialog.dismiss()
            }
            aKeyDialog.show()
        }
        // These views are kept in fields so that changeTheme and closeFragment can reach the
        // container later.
        fragmentView = findViewById(ResourceIds.fragment_container)
        themeLayout = findViewById(ResourceIds.layout_theme)
        themeLayout?.setOnClickListener {
            fragmentView?.visible()
            changeThemeFragment = ChangeThemeFragment()
            // replace, rather than add, keeps a single fragment in the container when the row is
            // tapped repeatedly.
            supportFragmentManager.beginTransaction().replace(ResourceIds.fragment_container, changeThemeFragment!!).commit()
        }
        // The theme row is hidden below Android 10 (API 29).
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            themeLayout.gone()
        }
        // When user folders are supported, the pinned-chat toggle is hidden.
        if(AppConfigManager.getInstance().supportUserFolder()){
            binding.sessionStickLayout.gone()
        }
    }

    private fun loadCapacity() {
        // The empty item only starts the chain, and the query runs in map on the IO scheduler. Any
        // exception thrown there reaches the error callback and is logged.
        Observable.just("")
                .map { SyncManager.getSingleton().queryAkeyCloudCapacity(UserManager.getInstance().getUserMe().name) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({
                    showCapacity(it)
                }, { AkeyChatUtils.logException(it) })

    }

    /**
     * The entry key is the used capacity and the value is the maximum. Only when both are negative
     * is "no limit" shown. Otherwise both are formatted, so key 500 and value -1 still produce a
     * "used/max" pair.
     */
    private fun showCapacity(entry: Map.Entry<Long, Long>) {
        Log.i(TAG, "curr capacity:${entry} max cap:${entry.value}")

        if (entry.key < 0 && entry.value < 0) {
            binding.storageText.text = ResourceUtils.getString(context, StringResourceIds.no_limit)
        } else {
            val curr = CapacityUtils.getShowCapacity(entry.key)
            val max = CapacityUtils.getShowCapacity(entry.value)
            binding.storageText.text = String.format("%1\$s/%2\$s", curr, max)
        }

    }

    var fragmentView: View? = null
    var changeThemeFragment: Fragment? = null
    var themeLayout: View? = null

    fun changeTheme(fragment: Fragment) {
        // The order matters: remove the picker, then finish every other activity in the list,
        // skipping references that are already cleared. Next the flag is set so the recreated
        // instance reopens the main activity.
        closeFragment(fragment)
        AKApplication.getActivityList().forEach {
            if (it.get() !is SettingGeneralActivity) {
                it.get()?.finish()
            }
        }
        // main activity is reopened by restartMainActivity after recreate
        AppConfigManager.getInstance().notificationShown = true
        // Theme modes map as follows: 0 follows the system, 2 forces night, and any other value,
        // such as 1, forces day.
        val themeModel = AppConfigManager.getInstance().appThemeMode
        AppCompatDelegate.setDefaultNightMode(
                when (themeModel) {
                    0 -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    2 -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_NO
                })
        // The 200 ms delay runs before recreate, and errors from the timer are ignored.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ recreate() }, {})
    }

    /**
     * Besides removing the fragment, the field is cleared and the container hidden, so the next
     * theme tap starts fresh.
     */
    fun closeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commit()
        changeThemeFragment = null
        fragmentView?.gone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        binding = GeneralSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        doNotRefreshTitle = true
        restartMainActivity()
    }

    fun restartMainActivity() {
        // The flag is cleared before switching, so the main activity is reopened only once per
        // theme change.
        if (AppConfigManager.getInstance().notificationShown) {
            AppConfigManager.getInstance().notificationShown = false
            AkeyChatUtils.switchToMainActivity(this)
        }
    }

    companion object {
        private const val TAG = "SettingGeneralActivity"
    }
}
