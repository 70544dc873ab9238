/*
 * Opens the whole-group member list for the activity's group when the observed call finishes,
 * whether it emitted an item or failed. In both cases the progress dialog is dismissed first, then
 * the intent passes the group's simpleName as aim_group.
 */
package ak.im.ui.activity

import android.content.Intent
import rx.RxObserver

class GroupMemberListOpener(private val activity: NewGroupInfoActivity) : RxObserver<Any>() {

    override fun onNext(o: Any) {
        activity.iBaseActivity.dismissPGDialog()
        val intent = Intent()
        intent.setClass(activity.activityContext, NewGroupMemberListActivity::class.java)
        intent.putExtra("display_whole_group_member", true)
        // Throws NullPointerException if the activity's mGroup is still null here.
        intent.putExtra("aim_group", activity.mGroup!!.simpleName)
        activity.startActivity(intent)
    }

    override fun onError(e: Throwable) {
        activity.iBaseActivity.dismissPGDialog()
        val intent = Intent()
        intent.setClass(activity.activityContext, NewGroupMemberListActivity::class.java)
        intent.putExtra("display_whole_group_member", true)
        intent.putExtra("aim_group", activity.mGroup!!.simpleName)
        activity.startActivity(intent)
    }
}
