/*
 * Applies the server's answer to a change of the iosScreenBtn switch. On success, a checked
 * iosScreenBtn forces iosFileScreenBtn on and disables it, and an unchecked one re-enables it. On
 * a non-zero code or an error, iosScreenBtn is reset to isFriendOfMe without firing its listener,
 * after any available toast.
 */
package ak.im.ui.activity

import ak.event.DefineXmppErrorEvent
import im.utils.Log
import com.asim.protobuf.Akeychat
import rx.RxObserver

class UserPublicSetObserver(private val activity: NewUserInfoActivity) : RxObserver<Any>() {

    override fun onNext(o: Any) {
        onNext(o as Akeychat.UserPublicSetResponse)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        Log.debug("修改截屏", e.message)
        if ((e is DefineXmppErrorEvent)) {
            activity.iBaseActivity.showToast(e.des)
        }
        // The reset uses isFriendOfMe rather than negating the switch, so the switch ends in that
        // state even if it was changed again meanwhile.
        activity.binding.iosScreenBtn.setCheckedImmediatelyNoEvent(activity.isFriendOfMe)
    }

    fun onNext(response: Akeychat.UserPublicSetResponse) {
        Log.debug("修改截屏", response.toString())
        val code = response.result.returnCode
        if (code == 0) {
            if (activity.binding.iosScreenBtn.isChecked) {
                activity.binding.iosFileScreenBtn.setCheckedImmediatelyNoEvent(true)
                activity.binding.iosFileScreenBtn.isEnabled = false
            } else {
                // Re-enabling leaves iosFileScreenBtn's checked state as it was when it was forced
                // on.
                activity.binding.iosFileScreenBtn.isEnabled = true
            }
        } else {
            if (response.result.hasDescription()) {
                activity.iBaseActivity.showToast(response.result.description)
            }
            activity.binding.iosScreenBtn.setCheckedImmediatelyNoEvent(activity.isFriendOfMe)
        }
    }
}
