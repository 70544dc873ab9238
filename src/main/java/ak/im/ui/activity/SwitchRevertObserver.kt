/*
 * Reverts the iosFileScreenBtn switch when the server rejects a change. A non-zero returnCode or
 * any error flips it back without firing its listener. A toast is shown first when the response
 * carries a description or the error is a DefineXmppErrorEvent.
 */
package ak.im.ui.activity

import ak.event.DefineXmppErrorEvent
import com.asim.protobuf.Akeychat
import rx.RxObserver

class SwitchRevertObserver(private val activity: NewUserInfoActivity): RxObserver<Any>() {
    override fun onNext(o: Any){
        onNext(o as Akeychat.UserPublicSetResponse)
    }
    override fun onError(e: Throwable) {
        super.onError(e)
        if ((e is DefineXmppErrorEvent)) {
            activity.iBaseActivity.showToast(e.des)
        }
        // The switch is reverted by negating its current state, so a switch now checked becomes
        // unchecked.
        activity.binding.iosFileScreenBtn.setCheckedImmediatelyNoEvent(!activity.binding.iosFileScreenBtn.isChecked)
    }

    fun onNext(response: Akeychat.UserPublicSetResponse) {
        val code = response.result.returnCode
        if (code != 0) {
            if (response.result.hasDescription()) {
                activity.iBaseActivity.showToast(response.result.description)
            }
            activity.binding.iosFileScreenBtn.setCheckedImmediatelyNoEvent(!activity.binding.iosFileScreenBtn.isChecked)
        }
    }
}
