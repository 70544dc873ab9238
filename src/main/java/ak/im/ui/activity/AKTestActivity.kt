/*
 * Drives two manual test runs from a layout with two buttons. One sends a batch of image messages
 * on a background thread. The other runs the text test and opens a debug screen with its result.
 * Both show a progress dialog first. The image path dismisses it itself on the UI thread, while
 * the text path leaves dismissal to openDebugScreen once the result callback fires.
 */
package ak.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.AktestLayoutBinding
import app.im.DebugActivity
import ak.im.uitls.AKCUnitTest
import im.sdk.manager.AppConfigManager
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync

/**
 * Activity for AK testing
 *
 */

class AKTestActivity : OldActivity() {
    private lateinit var binding: AktestLayoutBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        binding = AktestLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.imagesBtn.setOnClickListener { startImageTest(it) }
        binding.normalBtn.setOnClickListener { startTextTest(it) }
    }

    private fun startImageTest(view: View) {
        iBaseActivity.showPGDialog("running..")
        doAsync {
            sendTestImages(this)
            runOnUiThread { iBaseActivity.dismissPGDialog() }
        }
    }

    private fun sendTestImages(ctx: AnkoAsyncContext<AKTestActivity>) {
        val countStr = binding.imagesSize.text
        var count = 30
        // A missing or empty field keeps the default of 30 sends; non-empty text must parse as an
        // Int, so "5" gives five image sends.
        if (countStr != null && countStr.isNotEmpty()) {
            count = countStr.toString().toInt()
        }
        AppConfigManager.getInstance().setPwdValidDays(count)
        for (i in 0 until count) {
            AKCUnitTest.sendMessage(AKCUnitTest.Companion.MsgType.IMAGE, true, true)
        }
    }

    private fun startTextTest(view: View) {
        iBaseActivity.showPGDialog("running..")
        val akUnitTester = AKCUnitTest
        akUnitTester.test(resultCB = ::showTestResult)
    }

    private fun showTestResult(text: String) {
        // Posts to the UI thread because dismissing the dialog and starting an activity have to
        // happen there.
        runOnUiThread { -> openDebugScreen(text) }
    }

    private fun openDebugScreen(text: String) {
        iBaseActivity.dismissPGDialog()
        val intent = Intent(this@AKTestActivity, DebugActivity::class.java)
        intent.putExtra("text", text)
        startActivity(intent)
    }

    companion object
}
