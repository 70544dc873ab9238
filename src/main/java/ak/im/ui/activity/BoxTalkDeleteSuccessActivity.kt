/*
 * Shows a confirmation screen after a box talk deletion. It fills a formatted string with the
 * "name" extra from the launching intent, and both the back and the go buttons simply finish the
 * activity.
 */
package ak.im.ui.activity

import app.binding.BoxDeleteSuccessBinding
import app.im.StringResourceIds
import android.os.Bundle
import android.view.View
import android.view.Window
import im.utils.ResourceUtils

class BoxTalkDeleteSuccessActivity : BoxTalkManagerBaseActivity() {


    private lateinit var binding: BoxDeleteSuccessBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title window feature has to be requested before any content is set, so it runs
        // ahead of super.onCreate and the binding inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding= BoxDeleteSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.nameText.text =
            ResourceUtils.getString(context, StringResourceIds.boxtalk_manage_18,
                intent.getStringExtra("name"))
        binding.backText.setOnClickListener { onCloseClick(it) }
        binding.goText.setOnClickListener { onDoneClick(it) }
    }

    private fun onCloseClick(v: View?) {
        finish()
    }

    private fun onDoneClick(v: View?) {
        finish()
    }
}
