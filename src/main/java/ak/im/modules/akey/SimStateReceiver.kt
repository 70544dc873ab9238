/*
 * Listens for SIM state changes and, once the user has logged in, posts a SimStateChangedEvent and
 * starts a new status refresh. Each broadcast builds a fresh SimStateListener and
 * ASCKeyStatusManager, so no status is kept between broadcasts.
 */
package ak.im.modules.akey

import ak.application.AKApplication
import binding.SimStateChangedEvent
import im.utils.EventBusHelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * SIM卡状态改变
 */
class SimStateReceiver : BroadcastReceiver() {
    private val simStateAction: String = "android.intent.action.SIM_STATE_CHANGED"

    val filter: IntentFilter
        get() {
            val filter = IntentFilter()
            filter.addAction(simStateAction)
            return filter
        }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (!AKApplication.isAppHadLogin()) {
            return
        }
        if (intent?.action == simStateAction) {
            EventBusHelper.sendEvent(SimStateChangedEvent())
            val listener = SimStateListener()
            val manager = ASCKeyStatusManager.newInstance(listener)
            manager.refreshCurrentStatus()
        }
    }
}
