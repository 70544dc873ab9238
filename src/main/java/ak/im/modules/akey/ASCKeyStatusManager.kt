/*
 * Keeps the last known safety-card status and reports each change to a BindingListener.
 * refreshCurrentStatus combines whether the user is bound with the asynchronous card check from
 * ASCKey. It routes the outcome through setStatus, which stores it and calls the matching listener
 * method. The status stays UNBINDING_OFFLINE until a refresh finishes.
 */
package ak.im.modules.akey

import app.binding2.BindingListener
import app.config.RxSchedulersUtil

class ASCKeyStatusManager private constructor(private val listener: BindingListener) {
    private var asckey: ASCKey = ASCKey.newInstance()
    private var status: ASCKeyStatus = ASCKeyStatus.UNBINDING_OFFLINE

    companion object {

        @JvmStatic
        fun newInstance(status: BindingListener): ASCKeyStatusManager {
            return ASCKeyStatusManager(status)
        }
    }

    fun getAsckeyStatus(): ASCKeyStatus {
        return status
    }

    fun refreshCurrentStatus() {
        // The binding state is read once, before the async check, so both callbacks use the same
        // value.
        val binding = ASCKey.isBindingASCKey()
        asckey.checkSafetyCard()
                .compose(RxSchedulersUtil.applyObservableAsync())
                .subscribe({
                    if (it) setStatus(ASCKeyStatus.BINDING_ONLINE)
                    else {
                        if (binding) setStatus(ASCKeyStatus.BINDING_ONLINE_DIFF)
                        else setStatus(ASCKeyStatus.UNBINDING_ONLINE)
                    }
                }, {
                    // An error, such as a failed permission step, counts as offline.
                    if (binding) setStatus(ASCKeyStatus.BINDING_OFFLINE)
                    else setStatus(ASCKeyStatus.UNBINDING_OFFLINE)
                })
    }


    fun setStatus(ascKeyStatus: ASCKeyStatus) {
        status = ascKeyStatus
        when (status) {
            ASCKeyStatus.BINDING_ONLINE -> listener.bindingOnline()
            ASCKeyStatus.BINDING_OFFLINE -> listener.bindingOffline()
            ASCKeyStatus.UNBINDING_ONLINE -> listener.unBindingOnline()
            ASCKeyStatus.UNBINDING_OFFLINE -> listener.unBindingOffline()
            ASCKeyStatus.BINDING_ONLINE_DIFF -> listener.bindingOnLineDiff()
            else -> {
                listener.unBindingOffline()
            }
        }
    }
}
