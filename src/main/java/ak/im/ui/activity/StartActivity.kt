/*
 * Gates app startup on privacy consent, then runs one-time process and library initialisation
 * before handing off to the launcher screen. onResume moves on at once when the "agree_privacy"
 * preference is already true. Otherwise, onWindowFocusChanged shows a popup with linked policy
 * terms. Agree records consent and starts background setup through startInstantiate; cancel opens
 * a confirm dialog that either exits or shows the popup again. The privacy preference, the
 * AKApplication.privacyState flag and the shared popup field are the state these handlers pass
 * between them, and the background path ends by posting gotoLauncher back to the UI thread.
 */
package ak.im.ui.activity

import com.bumptech.glide.request.target.ViewTarget
import ak.application.AKApplication
import app.im.AppContextHolder
import app.im.ColorRes2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.AppInitializer
import im.utils.LogcatHelper
import im.utils.ResourceUtils
import im.utils.WeChatShareHelper
import ak.view.AKeyDialog
import app.binding.StartLayoutBinding
import app.ui.callback.StartupCrashHandler
import app.ui.util.ViewUtils
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import codec.SystemUtils
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.weishu.reflection.Reflection
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import flavor.AppFlavor
import app.push.PushManager
import app.config.AppConfig
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * Entry screen whose handlers run on the UI thread, except initAppInBackground (on a doAsync
 * worker) and the two Rx timer callbacks it schedules.
 */
class StartActivity: OldActivity() {

    /**
     * Assigned in onCreate, so it must not be read before super.onCreate and inflate have run.
     */
    private lateinit var binding: StartLayoutBinding

    /** 防止重復彈窗 */
    private var privacyPopupShown: Boolean = false

    /**
     * Formats the guide string with the app name and four term strings, then makes each term a
     * link that opens its URL through a chooser. Each term must appear in the formatted text,
     * because indexOf gives only the first match. For example, with text "Read Terms then Policy"
     * and term "Terms", indexOf is 5 and the span covers 5 to 10.
     */
    private fun buildPrivacyText(): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val privacyUserAgreement = ResourceUtils.getString(activityContext, StringResourceIds.privacy_user_agreement)
        val privacyTitle = ResourceUtils.getString(activityContext, StringResourceIds.privacy_privacy)
        val infoSelf = ResourceUtils.getString(activityContext, StringResourceIds.information_self)
        val infoOther = ResourceUtils.getString(activityContext, StringResourceIds.information_other)
        val appName = ResourceUtils.getString(activityContext, StringResourceIds.app_name)
        // The order of these five format arguments must match the placeholders in
        // new_privacy_guide, or terms land in the wrong places.
        val fullText = ResourceUtils.getString(activityContext, StringResourceIds.new_privacy_guide, appName, privacyUserAgreement, privacyTitle, infoSelf, infoOther)
        builder.append(fullText)

        val signUpIndex = fullText.indexOf(privacyUserAgreement)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_VIEW, Uri.parse(AppFlavor.getDefaultUserAgreement())),
                    ResourceUtils.getString(this@StartActivity, StringResourceIds.open)))
            }

            override fun updateDrawState(ds: TextPaint) {
                // Only the colour is set and the default underline is skipped, so links show in
                // blue without an underline.
                ds.color = ContextCompat.getColor(this@StartActivity, ColorRes2.blue_3c)
            }
        }, signUpIndex, signUpIndex + privacyUserAgreement.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        
        // Same span pattern as above, applied to the privacy-policy term with the flavor's default
        // privacy URL.
        val privacyHintIndex = fullText.indexOf(privacyTitle)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_VIEW, Uri.parse(AppFlavor.getDefaultPrivacy())),
                    ResourceUtils.getString(this@StartActivity, StringResourceIds.open)))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@StartActivity, ColorRes2.blue_3c)
            }
        }, privacyHintIndex, privacyHintIndex + privacyTitle.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        
        // Links the personal-information term to the first information URL from AppConfig.
        val infoSelfIndex = fullText.indexOf(infoSelf)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.informationOne())),
                    ResourceUtils.getString(this@StartActivity, StringResourceIds.open)))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@StartActivity, ColorRes2.blue_3c)
            }
        }, infoSelfIndex, infoSelfIndex + infoSelf.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        
        // Links the third-party information term to the second information URL from AppConfig.
        val infoOtherIndex = fullText.indexOf(infoOther)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.informationTwo())),
                    ResourceUtils.getString(this@StartActivity, StringResourceIds.open)))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@StartActivity, ColorRes2.blue_3c)
            }
        }, infoOtherIndex, infoOtherIndex + infoOther.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        return builder
    }

    private fun initAutoSize() {
        // AutoSize scales layouts against a 360x640 dp design size; sp units are excluded from
        // scaling.
        AutoSizeConfig.getInstance().setDesignWidthInDp(360).setDesignHeightInDp(640)
        AutoSizeConfig.getInstance().unitsManager.setSupportSP(false)
    }

    private fun initImageLoader() {
        // LIFO ordering serves the most recent image requests first, and denying multiple sizes
        // keeps one cached bitmap per image in memory.
        val config = ImageLoaderConfiguration.Builder(applicationContext)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
        // Verbose loader logging is enabled only in debug builds.
        if (AKApplication.isAppDebug())
            config.writeDebugLogs()
        ImageLoader.getInstance().init(config.build())
    }

    /**
     * Setting privacyState to 1 makes onWindowFocusChanged treat the choice as made from now on,
     * even before the preference write below. Background init starts before the flag is saved,
     * which is safe because startInstantiate returns at once.
     */
    private fun onAgreeClicked(activity: StartActivity, v: View) {
        with(activity) {
            AKApplication.privacyState = 1
            popup?.dismiss()
            startInstantiate()
            getSharedPreferences("agree_privacy", 0).edit {
                putBoolean("agree_privacy", true) }
        }
    }

    /**
     * Closes the popup and asks for confirmation. Declining ends the process; accepting shows the
     * same popup instance again over parentView.
     */
    private fun onCancelClicked(activity: StartActivity, parentView: View, v: View) {
        with(activity) {
            popup?.dismiss()
            val app_name: String = ResourceUtils.getString(activityContext, StringResourceIds.app_name)
            val dialog = AKeyDialog(activity)
            dialog.setTitle(getString(StringResourceIds.privacy_title1, app_name))
            dialog.setMessage(getString(StringResourceIds.privacy_content, app_name))
            dialog.setNegativeButton(ResourceUtils.getString(activityContext, StringResourceIds.privacy_cancel_btn)) { eView -> onExitConfirmed(dialog, eView) }
            dialog.setPositiveButton(ResourceUtils.getString(activityContext, StringResourceIds.privacy_ok_btn)) { eView -> onAgreeConfirmed(dialog, activity, parentView, eView) }
            // Touches outside cannot dismiss the dialog, so the user must pick one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    private fun onExitConfirmed(dialog: AKeyDialog, v: View) {
        dialog.dismiss()
        // Ends the whole process with status 0, so no activity lifecycle callbacks follow.
        exitProcess(0)
    }

    private fun onAgreeConfirmed(dialog: AKeyDialog, activity: StartActivity, parentView: View, v: View) {
        dialog.dismiss()
        // Reuses the existing popup, so its links, listeners and size set in onWindowFocusChanged
        // still apply.
        activity.popup?.showAtLocation(parentView, Gravity.CENTER, 0, 0)
    }

    /**
     * Runs on a doAsync worker thread. It sets up process-wide hooks, inspects the process name to
     * find secondary processes, schedules two Rx timer jobs and finally posts gotoLauncher to the
     * UI thread. The timer jobs run on their own threads, so the launcher can start before they
     * finish.
     */
    private fun initAppInBackground(activity: StartActivity, asyncContext: AnkoAsyncContext<StartActivity>) {
        with(activity) {
            val progressName = AKApplication.getProgressName(AKApplication.appContext)
            var time = System.currentTimeMillis()
            Reflection.unseal(AKApplication.appContext)
            // Logs how long the unseal call took, measured from the timestamp taken just before
            // it.
            Log.i("StartActivity", "check multi-dex install time,time diff:" + (System.currentTimeMillis() - time))
            // From here on, uncaught exceptions on any thread go to StartupCrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(StartupCrashHandler())
            AppContextHolder.getInstance().init(AKApplication.appContext)

            var isAppProgress = false
            if (!TextUtils.isEmpty(progressName)) {
                // A process name with a colon marks a secondary process, for example
                // "app:pushservice"; the main process name has none. A null or empty name leaves
                // both flags false.
                isAppProgress = !progressName.contains(":")
                if (!isAppProgress) {
                    Log.w("StartActivity", "other progress do not continue:$progressName")
                    // For secondary processes this only logs and calls initBugly, and execution
                    // still goes on through the remaining steps.
                    AKApplication.initBugly()
                }
            }
            AKApplication.initLocalKey(AKApplication.appContext)
            // A zero-delay timer emits once on an io thread, so root path setup and logcat capture
            // run alongside the rest of this method.
            val beginTimestamp = Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
            beginTimestamp.subscribe { l -> initRootPathAndServices(l) }

            // Installed after the first subscription, so an error from that timer before this line
            // is not routed here.
            RxJavaPlugins.setErrorHandler { throwable -> logRxError(throwable) }

            //glide的tag set
            ViewTarget.setTagId(ResourceIds.glide_tag_id)
            Log.i("StartActivity", "check cpu arch:" + AKApplication.getCPUArchecture() + ",android v:" + Build.VERSION.SDK_INT + ",version is :" + Build.VERSION.RELEASE)
            var isPushProgress = false
            if (!TextUtils.isEmpty(progressName)) {
                // For a name ending in ":pushservice", the process is killed only when the push
                // type equals the specific string compared here. Other push types keep running.
                isPushProgress = progressName.endsWith(":pushservice")
                if (isPushProgress) {
                    Log.w("StartActivity", "other progress do not continue:$progressName")
                    if ("huawei" == AKApplication.getPushType()) {
                        Process.killProcess(Process.myPid())
                    }
                }
            }
            // Only processes ending in ":pdfPreview" get AutoSize's multi-process initialisation.
            if (progressName != null && progressName.endsWith(":pdfPreview")) {
                AutoSize.initCompatMultiProcess(AKApplication.appContext)
            }
            if (progressName != null && progressName.endsWith(":leakcanary")) {
                Log.w("StartActivity", "leack cannary process")
            }

            val test: ByteArray = byteArrayOf(0xFF.toByte(), 0x30, 0x4F, 0xF0.toByte())

            Log.i("StartActivity", "we get progress name:" + progressName + ",check test bytes:" + SystemUtils
                    .bytesToBinaryString(test, true))
            // Marks startup done and logs the time elapsed since AKApplication.startTime.
            AKApplication.appStarted = true
            AkeyChatUtils.checkTimeDiff(System.currentTimeMillis() - AKApplication.startTime, "from application init and application create start")

            Log.i("StartActivity", "akcoreservice is running " + AKApplication.isCoreServiceRunning())

            AkeyChatUtils.startAKCoreService(AKApplication.appContext)

            // A zero-delay timer on a fresh thread runs initAppConfigs off this worker.
            val initApp = Observable.timer(0, TimeUnit.SECONDS, Schedulers.newThread())
            initApp.subscribe { l -> initAppConfigs(activity, l) }
            Log.setLogLevel(6)
            AkeyChatUtils.checkTimeDiff(System.currentTimeMillis() - AKApplication.startTime, "from application init and application create over")
            // Posts the launcher switch to the UI thread through the async context. It does not
            // wait for either timer job.
            asyncContext.uiThread { gotoLauncher() }
        }
    }

    /**
     * Timer callback; the emitted value l is ignored.
     */
    private fun initRootPathAndServices(l: Long) {
        AKApplication.initRootPath()
        LogcatHelper.getInstance().start()
    }

    private fun logRxError(throwable: Throwable) {
        AkeyChatUtils.logException(throwable)
    }

    /**
     * Runs on the new thread from initAppInBackground. The getInstance results at the start are
     * discarded, so those calls are kept only for what getInstance does on first use. The steps
     * then configure sizing, app config, debug mode, logging, crash reporting, image loading,
     * sharing and push in a fixed sequence.
     */
    private fun initAppConfigs(activity: StartActivity, l: Long) {
        AppInitializer.getInstance()
        with(activity) {
            initAutoSize()
            AppConfigManager.getInstance()
            AKApplication.initAppConfig()
            AKApplication.initAppDebug()
            AKApplication.initAkLogUtil()
            AKApplication.initBugly()
            initImageLoader()
            WeChatShareHelper.initSocializeSharePlatform()
            PushManager.getInstance().initPush()
            AKApplication.printMemoryInfo(AKApplication.appContext)
            Log.i("StartActivity", "application is debug :" + AKApplication.isAppDebug())
            val version = AppConfigManager.getInstance().version
            Log.i("StartActivity", "akeychat version : $version,numbercode:" + AKApplication.getAppVersionCode())
        }
    }

    /**
     * finish removes this screen, so Back from the launcher does not return here.
     */
    fun gotoLauncher() {
        startActivity(Intent(this, AKeyLauncherActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests full-screen stable layout before the content view is set.
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        binding = StartLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onResume() {
        super.onResume()
        // A stored agreement skips the popup and startInstantiate alike and goes straight to the
        // launcher.
        val setttings = getSharedPreferences("agree_privacy", 0)
        var isAgreePrivacy = setttings.getBoolean("agree_privacy", false)
        if (isAgreePrivacy) {
            gotoLauncher()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val settings = getSharedPreferences("agree_privacy", 0)
        // A non-negative privacyState decides by itself: 1 means agreed, any other value means a
        // choice is still needed. A negative state falls back to the stored preference, for
        // example -1 with a stored true needs no choice.
        val ifMakeChoice = if(AKApplication.privacyState >= 0) {
            AKApplication.privacyState != 1
        } else {
            val isPrivacyAgreed = settings.getBoolean("agree_privacy", false)
            !isPrivacyAgreed
        }
        // Needs window focus, a pending choice and no earlier attempt. The flag is never reset
        // here, so this runs at most once per activity instance.
        if (hasFocus && ifMakeChoice && !privacyPopupShown) {
            privacyPopupShown = true
            runCatching {
            val popupView = layoutInflater.inflate(ResourceIds2.pop_privacy, null)
            // The popup is built only once; a non-null popup is left as is, and the freshly
            // inflated view goes unused.
            if (popup == null) {
                popup = PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                popup?.apply {
                // The decor root is captured for the cancel path, so a re-shown popup is centred
                // on the same view.
                val topParentView = window.decorView.rootView
                isOutsideTouchable = false
                // Overrides the WRAP_CONTENT width with 320 dp converted to pixels.
                width = ViewUtils.dp2px(320f, this@StartActivity)
                isFocusable = false

                // set clickable links
                popupView.findViewById<TextView>(ResourceIds.tvPrivacyGuide).apply {
                    text = buildPrivacyText()
                    movementMethod = LinkMovementMethod.getInstance()
                }

                // click cancel btn
                popupView.findViewById<TextView>(ResourceIds.tvCancel).setOnClickListener { eView -> onCancelClicked(this@StartActivity, topParentView, eView) }

                // click agree btn
                popupView.findViewById<TextView>(ResourceIds.tvAgree).setOnClickListener { eView -> onAgreeClicked(this@StartActivity, eView) }

                // mask layout
                val alpha = 0x66
                val rootView = window.decorView.rootView
                val viewGroup = rootView as ViewGroup
                // Dims the screen behind the popup by drawing a translucent colour over the root
                // view's overlay, sized to the root's current width and height.
                val dw = ColorDrawable(ContextCompat.getColor(this@StartActivity, ColorRes2.black_33))
                dw.setBounds(0, 0, viewGroup.width, viewGroup.height)
                dw.alpha = alpha
                viewGroup.overlay.apply {
                    add(dw)
                }

                showAtLocation(rootView, Gravity.CENTER, 0, 0)
                }
            }
            }.onFailure {
            // Any exception while building or showing the popup counts as consent: privacyState
            // becomes 1, background init starts and the preference is saved, just as the agree
            // button does.
            it.printStackTrace()
            // if any ex occurs, treat the privacy policy as agreed and continue
            AKApplication.privacyState = 1
            startInstantiate()
            /** 使用上下文記住隱私政策同意狀態 */
            val mSettings = getSharedPreferences("agree_privacy", 0)
            mSettings.edit { putBoolean("agree_privacy", true) }
            }
        }
    }

    /**
     * Shared by the focus handler, both popup buttons and the confirm dialog; null until the first
     * popup is built.
     */
    var popup: PopupWindow? = null

    /**
     * Starts initAppInBackground on an Anko background thread and returns at once. The async
     * context it passes lets that method post gotoLauncher back to the UI thread.
     */
    fun startInstantiate() {
        doAsync { initAppInBackground(this@StartActivity, this) }
    }

    companion object {

    }
}
