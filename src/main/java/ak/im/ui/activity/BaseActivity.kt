/*
 * Base activity for the app. It applies the stored language to the context before attach, and for
 * some launches it blocks screenshots with FLAG_SECURE. It forwards lifecycle steps to an
 * IBaseActivity delegate and logs each lifecycle callback with a timestamp. It also provides an
 * AutoDispose converter that ends streams at ON_DESTROY. Subclasses can set doNotRefreshTitle so
 * that onResume leaves the title and status bar alone.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import im.sdk.manager.AppConfigManager
import app.im.ui.view.AutoDisposeBindable
import im.utils.LanguageManager
import im.utils.Log
import im.utils.TimeUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDisposeConverter
import io.reactivex.disposables.Disposable

/**
 * 基础 Activity：统一处理语言配置、防截屏和生命周期日志
 */
open class BaseActivity : AppCompatActivity() , BaseActivityDelegate,
    AutoDisposeBindable {
    /**
     * Fixed at construction from toString() and used as the log tag in onCreate and onStart.
     */
    private var tag: String = this.toString()
    /**
     * Null until onCreate assigns this activity; the protected context getter returns it.
     */
    private var activityContext: Context? = null
    protected var disposable: Disposable? = null
    /**
     * Set to true only when onCreate adds FLAG_SECURE.
     */
    private var screenshotBlocked:Boolean = false
    /**
     * 为 true 时 onResume 不刷新标题栏和状态栏
     */
    protected var doNotRefreshTitle = false
    /**
     * Returns the delegate built at construction; subclasses reach it through iBaseActivity.
     */
    override fun getIBaseActivity(): IBaseActivity = baseActivityDelegate
    private var contentRoot: ViewGroup? = null
    /**
     * The delegate is driven from the lifecycle overrides below: create in onCreate, initDecorView
     * and start in onStart, stop in onStop, destroy in onDestroy.
     */
    private val baseActivityDelegate: IBaseActivity = IBaseActivityImpl(this)

    /**
     * Applies LanguageManager's current locale before any resource is loaded. On API 24 and above
     * it wraps the base in a new configuration context; on older versions it updates the existing
     * Resources in place and keeps the same context.
     */
    override fun attachBaseContext(newBase: Context) {
        val res = newBase.resources
        val configuration = res.configuration
        val locale = LanguageManager.getInstance(newBase).getCurrentLocale()
        configuration.setLocale(locale)
        val context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            newBase.createConfigurationContext(configuration)
        } else {
            res.updateConfiguration(configuration, res.displayMetrics)
            newBase
        }
        super.attachBaseContext(context)
    }

    /**
     * Streams converted with this are disposed when the lifecycle reaches ON_DESTROY.
     */
    @MainThread
    override fun <X> bindAutoDispose(): AutoDisposeConverter<X> =
        AutoDispose.autoDisposable<X>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))

    protected val context
        get() = activityContext

    fun <T : View> Activity.find(@IdRes viewId: Int): T {
        // The non-null assertion throws if no view with this id exists.
        return findViewById<T>(viewId)!!
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(tag, "on activity result--" + this.localClassName)
        // Every returning result clears the application's show-app-lock flag before normal
        // handling.
        AKApplication.setIsNeedShowAppLock(false)
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so context is already non-null during the rest of
        // creation.
        activityContext = this
        val window = window
        super.onCreate(savedInstanceState)
        val intent1 = intent
        if(intent1!=null){
            val isStartMode = intent1.getBooleanExtra("start_mode_key", false)
            // Screenshots are blocked only when all three hold: the intent has start_mode_key
            // true, the build is not a debug build, and config disallows screenshots. For example,
            // start_mode_key true in a debug build leaves capture allowed.
            if(isStartMode && !AKApplication.isAppDebug() && !AppConfigManager.getInstance().supportScreenshot()){
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                screenshotBlocked = true
            }
        }
        // The delegate's create runs only after the framework's onCreate.
        iBaseActivity.create()
        Log.d(tag, "onCreate on " + TimeUtils.getCurDateStr())
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(this.toString(), "onDestroy on " + TimeUtils.getCurDateStr())
        baseActivityDelegate.destroy()
    }

    override fun onPause() {
        super.onPause()
        Log.d(this.toString(), "onPause on " + TimeUtils.getCurDateStr())
    }

    // A screen that draws its own translucent title bar: onResume leaves the title and status bar as they are.
    protected fun setTitleBarTranslucent(translucent: Boolean) {
        doNotRefreshTitle = translucent
    }

    override fun onResume() {
        super.onResume()
        if(!doNotRefreshTitle)
            // Skipped for screens that set doNotRefreshTitle, for example through
            // setTitleBarTranslucent(true).
            iBaseActivity.refreshTitleAndStatusBar1()
        Log.d(this.toString(), "onResume on " + TimeUtils.getCurDateStr())
    }

    override fun onStart() {
        super.onStart()
        Log.d(tag, "onStart on " + TimeUtils.getCurDateStr())
        // The decor view is initialized again on every start, before the delegate's start.
        baseActivityDelegate.initDecorView()
        baseActivityDelegate.start()
    }

    override fun onStop() {
        super.onStop()
        Log.d(this.toString(), "onStop on " + TimeUtils.getCurDateStr())
        baseActivityDelegate.stop()
    }

    /**
     * Only the layout-id overload is overridden. Screens that pass a View, as
     * AutoLogoutTimeActivity does, call requestFullScreenAndLayoutStable themselves.
     */
    override fun setContentView(layoutResID: Int) {
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.setContentView(layoutResID)
        contentRoot = findViewById(android.R.id.content)
    }

}
