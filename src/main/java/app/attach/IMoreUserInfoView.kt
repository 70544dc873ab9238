package app.attach

import ak.im.ui.activity.BaseActivityDelegate

/**
 * The "more" page of a contact's profile as its presenter drives it; its IBaseActivity comes
 * from BaseActivityDelegate.
 */
interface IMoreUserInfoView : BaseActivityDelegate {

    /** Whether the switch for receiving this contact's messages is on. */
    val isChecked4ReceiveMessage: Boolean

    /** Sets that switch without calling its change listener. */
    fun setCheckedImmediatelyNoEvent(b: Boolean)
}
