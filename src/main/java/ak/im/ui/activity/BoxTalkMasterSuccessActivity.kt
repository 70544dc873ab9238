/*
 * Shows a success screen whose back button just closes it. Its check button restarts the app's
 * launcher: it finishes every live AKeyLauncherActivity found in the application's activity list,
 * then starts a fresh one with restoreBackupPurpose under the "purpose" extra and closes itself.
 */
package ak.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import ak.application.AKApplication
import app.im.AppConstants
import app.binding.CheckMasterSuccessBinding
import android.app.Activity
import java.lang.ref.Reference

class BoxTalkMasterSuccessActivity : SwipeBackActivity() {
    private lateinit var binding: CheckMasterSuccessBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = CheckMasterSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.setOnClickListener(::finishOnClick)
        binding.check.setOnClickListener(::restartToLauncher)
    }

    private fun finishOnClick(view: View) {
        finish()
    }

    private fun restartToLauncher(view: View) {
        // The list entries are cast unchecked to Reference; any throwable during the scan is only
        // printed, and the new launcher is still started.
        try {
            val iterator: Iterator<*> = AKApplication.getActivityList().iterator()
            while (iterator.hasNext()) {
                val reference = iterator.next() as Reference<Activity?>
                val next = reference.get()
                // A cleared reference returns null, which fails the type check, so such entries
                // are skipped.
                if (next is AKeyLauncherActivity) {
                    reference.get()!!.finish()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        val intent = Intent(this, AKeyLauncherActivity::class.java)
        intent.putExtra("purpose", AppConstants.restoreBackupPurpose)
        startActivity(intent)
        finish()
    }
}
