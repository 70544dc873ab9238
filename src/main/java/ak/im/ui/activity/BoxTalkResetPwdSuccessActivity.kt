/*
 * Shows the confirmation screen after a password reset, where the back and go buttons share one
 * listener.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.StringResourceIds
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import app.binding.BoxResetPwdSuccessBinding
import app.callback.SecurityExitThread
import app.event.ClearPwdEvent
import android.os.Bundle
import android.view.View
import android.view.Window

class BoxTalkResetPwdSuccessActivity : SwipeBackActivity() {
    private lateinit var binding: BoxResetPwdSuccessBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxResetPwdSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val listener = View.OnClickListener {
            // When a user is logged in, a waiting dialog is shown and SecurityExitThread is
            // started with this activity and its flags; otherwise the screen closes and a
            // ClearPwdEvent is posted.
            if (AKApplication.isAppHadLogin()) {
                iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
                SecurityExitThread(this, 6, false, true).start()
            } else {
                finish()
                EventBusHelper.sendEvent(ClearPwdEvent())
            }
        }
        binding.back.setOnClickListener(listener)
        binding.go.setOnClickListener(listener)
    }
}
