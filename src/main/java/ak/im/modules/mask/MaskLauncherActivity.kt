/*
 * Launches the disguise app: on creation it records a timestamp extra, starts a background fetch
 * of discover nodes, sets up the shared MaskManager with this activity and the application, enters
 * the mask app, and then finishes itself. Pressing back sends the user to the home screen instead.
 */
package ak.im.modules.mask

import ak.application.AKApplication
import app.im.AppContextHolder
import im.sdk.manager.AKCDiscoverManager
import ak.im.ui.activity.OldActivity
import im.utils.Log

import android.content.Intent
import android.os.Bundle

import io.reactivex.schedulers.Schedulers

class MaskLauncherActivity : OldActivity() {
    var timestamp = 0L

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, the home screen is started as a new task, so leaving
        // the app lands on the device launcher.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "mask launcher created ${hashCode()}")
        AppContextHolder.getInstance().init(AKApplication.appContext)
        // This is 0 when the extra is absent.
        timestamp = intent.getLongExtra("anVtcF9pbnRlbnQ=time", 0L)
        Log.i(TAG, "1set time is $timestamp")
        val multiObservable = AKCDiscoverManager.getInstance().getDiscoverNodes(0)
        multiObservable.subscribeOn(Schedulers.io()).subscribe()

        val app = application
                as AKApplication
        // init must run before enterApp, because enterApp reads maskApp and the context that init
        // sets.
        MaskManager.instance.init(this@MaskLauncherActivity, app)
        MaskManager.instance.enterApp()
        // Close the launcher shortly after the mask app has been entered
        val activity = this
        // Finishing 100 ms later gives the mask app's first screen time to start before this
        // activity closes.
        window.decorView.postDelayed({ activity.finish() }, 100L)
    }

    companion object {
        private const val TAG = "MaskLauncherActivity"
    }
}
