/*
 * Reacts to a refreshed status: when the card is bound but offline, or answers with a different
 * suffix, it sets the AKeyManager secMode to "stop"; the other callbacks do nothing.
 */
package ak.im.modules.akey

import im.sdk.manager.AKeyManager
import app.binding2.BindingListener

//用于刷新成功后的状态变换
class SimStateListener internal constructor() : BindingListener {


    override fun bindingOnline() {
    }

    override fun bindingOffline() {
        AKeyManager.getInstance().secMode = "stop"
    }

    override fun bindingOnLineDiff() {
        AKeyManager.getInstance().secMode = "stop"
    }

    override fun unBindingOnline() {
    }

    override fun unBindingOffline() {

    }

}
