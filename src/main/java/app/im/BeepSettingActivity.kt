/*
 * Runs the settings screen: it shows the app version with an update badge, opens agreement,
 * privacy, feedback and debug pages, clears local data, and switches theme through a fragment and
 * language through an inline panel. onCreate inflates the binding, and initData wires every
 * listener and observes the version checker's LiveData. The checkingVersion flag links the two: a
 * tap on the version row sets it, and the next update result with upgrade set then shows the
 * dialog even for a hidden version. showHomeMenu and showDetailMenu rebind the title back action.
 * closeFragment and changeTheme take the theme fragment to remove.
 */
package app.im

import ak.application.AKApplication
import ak.im.module.AKCDiscoverInstance
import ak.im.module.ServerNetInfo
import im.sdk.manager.AppConfigManager
import im.sdk.manager.VersionChecker
import ak.im.ui.activity.ChangeLanguageActivity
import ak.im.ui.activity.SwipeBackActivity
import ak.im.ui.activity.WebViewActivity
import app.im.ui.view.UpdateDialog
import im.utils.AkeyChatUtils
import im.utils.DensityUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.LanguageManager
import im.utils.ResourceUtils
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.jakewharton.rxbinding3.view.clicks
import app.config.AppConfig
import app.binding.BeepSettingBinding
import app.talbevo.ui.ChangeThemeFragment
import event.VersionRefreshEvent
import app.ui.util.gone
import app.ui.util.visible
import flavor.AppFlavor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.RxObserver
import java.util.concurrent.TimeUnit

class BeepSettingActivity : SwipeBackActivity() {

    private lateinit var binding : BeepSettingBinding

    /**
     * Created on first access, which may be the version-row click, an observed update, or
     * onDestroy's dismissAll.
     */
    private val updateDialog by lazy {
        UpdateDialog(iBaseActivity)
    }

    /**
     * Holds the theme fragment while it is shown in fragmentContainer; closeFragment sets it back
     * to null.
     */
    var changeThemeFragment : Fragment? = null

    /**
     * Set by a tap on the version row. It is cleared only when an update with upgrade != 0
     * arrives, so it stays set after a null or upgrade 0 result.
     */
    private var checkingVersion = false

    private fun initExtra() {

    }

    private fun onAfterInit() {
    }

    private fun initData() {
        val bigVersion = AppConfigManager.getInstance().bigVersion
        binding.versionText.text = bigVersion
        binding.versionText.setCompoundDrawables(null,null,null,null)
        // The observer is tied to this activity's lifecycle. A null value or upgrade 0 shows the
        // plain version without a dot; any other upgrade value may show the new-version text and
        // dot.
        VersionChecker.instance.updateBeanLiveData.observe(this, Observer  {
            if (it == null) {
                binding.versionText.text = bigVersion
                binding.versionText.setCompoundDrawables(null,null,null,null)
            } else {
                if (it.upgrade == 0) {
                    binding.versionText.text = bigVersion
                    binding.versionText.setCompoundDrawables(null,null,null,null)
                } else {
                    //检查该版本是否被隐藏
                    val hide = AppConfigManager.getInstance().needHideUpdatePop(it)
                    // Example: hide true and no tap shows the plain version; hide true after a tap
                    // still shows the badge and opens the dialog.
                    if (!hide || checkingVersion) {
                        val hideText = ResourceUtils.getString(context, StringResources.settings_asim_new_version)
                        val format = String.format(hideText, VersionChecker.instance.getBigVersion(it.targetVersion))
                        binding.versionText.text = format

                        val drawable = resources.getDrawable(DrawableResources.shape_update_dot)
                        // setCompoundDrawables draws using the drawable's own bounds, so without
                        // setBounds the dot would have zero size.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        binding.versionText.compoundDrawablePadding = DensityUtils.dip2px(8f)
                        binding.versionText.setCompoundDrawables(drawable, null, null, null)
                        if (checkingVersion) {
                            // Reached only after a user tap. Clearing the flag keeps later
                            // LiveData emissions from reopening the dialog.
                            updateDialog.init(true, true)
                            checkingVersion = false
                            VersionChecker.instance.hasShownAuto = true
                        }

                    } else {
                        binding.versionText.text = bigVersion
                        binding.versionText.setCompoundDrawables(null,null,null,null)
                    }
                }
            }
        })
        binding.versionLayout.setOnClickListener {
            updateDialog.startCheckVersion(true, "")
            checkingVersion = true
        }
        // Both web links share this one Intent; each listener overwrites the "purpose" extra
        // before starting it.
        val intent = Intent(this, WebViewActivity::class.java)
        binding.run {


            agreement.setOnClickListener {
                intent.putExtra("purpose", "62c151646774c20e")
                startActivity(intent)
            }
            privacyText.setOnClickListener {
                intent.putExtra("purpose", "234fr56gce5gc5t5")
                startActivity(intent)
            }
            titleBackText.setOnClickListener {
                finish()
            }
            shareText.setOnClickListener {

            }
            currencyText.setOnClickListener {
                showHomeMenu()
            }
            // throttleFirst accepts a tap and drops any further taps within 500 ms, so quick
            // repeat taps open one data-clearing prompt rather than several.
            clearText.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(object : RxObserver<Any>(){
                    override fun onNext(o: Any) {
                        AkeyChatUtils.handleExitProgress(this@BeepSettingActivity, this@BeepSettingActivity.iBaseActivity,
                            ResourceUtils.getString(context,StringResources.lng_maintain_localdata_refresh_alert),true)
                    }
                })
            feedbackText.setOnClickListener {
                startActivity(Intent(this@BeepSettingActivity,FeedBackActivity::class.java))
            }
            aboutText.gone()

        }
        onAfterInit()
        // The debug row is visible and clickable only when AppConfig.canShowAccessInfo returns
        // true.
        if (AppConfig.canShowAccessInfo()) {
            binding.serverNetDebugText.visibility = View.VISIBLE
            binding.serverNetDebugText.setOnClickListener {
                val discoverInstance = AKCDiscoverInstance.queryDiscoverInstanceBy(AppConfigManager.getInstance().serverId)
                // If no discover instance matches the current serverId, the click does nothing.
                // Otherwise the entry at bestAccessServerNetInfo is cast to ServerNetInfo and its
                // text is sent to DebugActivity.
                discoverInstance?.run {
                    val serverNetInfo =
                        server_net_info.get(bestAccessServerNetInfo) as ServerNetInfo
                    val intent = Intent(this@BeepSettingActivity, DebugActivity::class.java)
                    intent.putExtra("text", serverNetInfo.toString())
                    startActivity(intent)
                }
            }
        } else {
            binding.serverNetDebugText.visibility = View.GONE
        }
        binding.codeHint.setOnClickListener {

            AkeyChatUtils.startWebActivity(ResourceUtils.getString(context,StringResources.uri_for_sms),this)
        }
        binding.layoutTheme.setOnClickListener {
            binding.fragmentContainer.visible()
            changeThemeFragment = ChangeThemeFragment()
            // replace swaps out whatever fragment the container already holds for a new
            // ChangeThemeFragment.
            supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id, changeThemeFragment!!).commit()
        }
        binding.lanSettingText.setOnClickListener {
            val languageIntent = Intent(this@BeepSettingActivity, ChangeLanguageActivity::class.java)
            startActivity(languageIntent)
        }
        binding.lanSaveText.setOnClickListener {
            // Saves currentChoose in the config and LanguageManager. It then recreates each
            // activity in the application's list so they reload with the chosen language.
            AppConfigManager.getInstance().setChooseLan(currentChoose)
            LanguageManager.getInstance(context).setCurrentLanguage(currentChoose)
            FileUtil.changeLan()
            for (ref in AKApplication.getActivityList()) {
                ref.get()!!.recreate()
            }
        }
        // The screen opens with the language panel hidden and the normal layout showing.
        switchLanguagePanel(false)
        initExtra()
    }

    /**
     * pop true hides the normal layout, shows the language panel and save button, and titles the
     * screen for languages; false restores the normal layout and the settings title.
     */
    private fun switchLanguagePanel(pop : Boolean) {
        if (pop) {
            binding.run {
                clearText.gone()
                lanSaveText.visible()
                lanSettingText.gone()
                layoutNormal.gone()
                lanLayout.root.visible()
            }
            // Re-syncs the check icons to the stored choice and rebinds the row listeners each
            // time the panel opens.
            updateLanguageIcons(currentChoose)
            binding.titleBackText.text =
                ResourceUtils.getString(context, StringResources.multilingual_title)

        } else {
            binding.run {
                clearText.visible()
                titleBackText.text = ResourceUtils.getString(context, StringResources.setting_and_help)
                lanLayout.root.gone()
                lanSaveText.gone()
                lanSettingText.visible()
                layoutNormal.visible()
            }
        }
    }

    /**
     * Shows contentCurrency in place of content. From here, back closes the language panel if it
     * is open, otherwise it returns to the detail menu.
     */
    private fun showHomeMenu() {
        binding.titleBackText.text = ResourceUtils.getString(context, StringResources.setting_and_help)
        binding.content.gone()
        binding.codeHint.gone()
        binding.contentCurrency.visible()

        binding.titleBackText.setOnClickListener {
            if (binding.lanLayout.root.visibility == View.VISIBLE) {
                switchLanguagePanel(false)
            } else {
                showDetailMenu()
            }
        }

        binding.aboutText.gone()
    }

    /**
     * Undoes showHomeMenu and makes the title back action finish the activity again.
     */
    private fun showDetailMenu() {
        binding.titleBackText.text = ResourceUtils.getString(context, StringResources.setting_and_help)
        binding.content.visible()
        binding.codeHint.visible()
        binding.contentCurrency.gone()

        binding.titleBackText.setOnClickListener { finish() }

        onAfterInit()
    }

    /**
     * Index into lanIcons: 0 system, 1 Cn, 2 Hk, 3 En, 4 Vn. The save button persists it.
     */
    var currentChoose = 0

    /**
     * 更新语言图标
     *
     * @param index
     */
    private fun updateLanguageIcons(index: Int) {
        // The array order fixes what each currentChoose index means.
        val lanIcons = arrayOf(binding.lanLayout.lanSystemIcon, binding.lanLayout.lanCnIcon, binding.lanLayout.lanHkIcon,
            binding.lanLayout.lanEnIcon, binding.lanLayout.lanVnIcon)
        currentChoose = index
        binding.lanLayout.lanSystem.setOnClickListener {
            // Only the old and new icons change. Example: with currentChoose 3, tapping lanCn
            // hides icon 3, shows icon 1 and sets currentChoose to 1.
            lanIcons[currentChoose].visibility = View.GONE
            lanIcons[0].visibility = View.VISIBLE
            currentChoose = 0
        }
        binding.lanLayout.lanCn.setOnClickListener {
            lanIcons[currentChoose].visibility = View.GONE
            lanIcons[1].visibility = View.VISIBLE
            currentChoose = 1
        }
        binding.lanLayout.lanHk.setOnClickListener {
            lanIcons[currentChoose].visibility = View.GONE
            lanIcons[2].visibility = View.VISIBLE
            currentChoose = 2
        }
        binding.lanLayout.lanEn.setOnClickListener {
            lanIcons[currentChoose].visibility = View.GONE
            lanIcons[3].visibility = View.VISIBLE
            currentChoose = 3
        }
        // The Vn row is visible only for the "enterprise" flavor. Its listener is attached either
        // way.
        binding.lanLayout.lanVn.apply {
            if (AppFlavor.isFlavor("enterprise")) {
                visible()
            } else {
                gone()
            }
        }.setOnClickListener {
            lanIcons[currentChoose].visibility = View.GONE
            lanIcons[4].visibility = View.VISIBLE
            currentChoose = 4
        }
        // Sets all five icons at once, since the row listeners only ever touch two of them.
        for (j in 0..4) {
            lanIcons[j].visibility = if (currentChoose == j) View.VISIBLE else View.GONE
        }
    }

    fun closeFragment(fragment: Fragment) {
        // Removes the fragment, drops the reference and hides the container so the settings
        // content is reachable again.
        supportFragmentManager.beginTransaction().remove(fragment).commit()
        changeThemeFragment = null

        binding.fragmentContainer.gone()
    }

    //关闭其他页面并应用主题,延迟重建当前页面
    fun changeTheme(fragment: Fragment) {
        // Closes the theme fragment before the other activities are finished and this one is
        // recreated.
        closeFragment(fragment)
        // Every other listed activity is finished. Instances of BeepSettingActivity are skipped,
        // and cleared references are ignored through the safe call.
        for (ref in AKApplication.getActivityList()) {
            if (ref.get() is BeepSettingActivity) {

            } else {
                val activity = ref.get()
                activity?.finish()
            }
        }
        AppConfigManager.getInstance().notificationShown = true
        AppConfigManager.getInstance().setFirstToShow(true)
        // Theme mode 0 follows the system, 2 forces night, and any other value, for example 1,
        // forces day.
        when(AppConfigManager.getInstance().appThemeMode) {
            0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        // Recreates this activity 200 ms later on the main thread. bindAutoDispose ends the timer
        // with the lifecycle, and errors are ignored.
        Observable.timer(200, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(this.bindAutoDispose())
            .subscribe({
                this.recreate()
            }, {
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initData runs, since every listener and view update there
        // uses it.
        binding = BeepSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initData()

        // Registered after initData so the event handler's views are already bound; onDestroy
        // unregisters it.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
        // Closes any dialogs the update dialog has open.
        updateDialog.dismissAll()
    }

    /**
     * Runs on the main thread: a VersionRefreshEvent resets the version text to the plain big
     * version and removes the update dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VersionRefreshEvent) {
        val bigVersion = AppConfigManager.getInstance().bigVersion
        binding.versionText.text = bigVersion
        binding.versionText.setCompoundDrawables(null,null,null,null)
    }
}
