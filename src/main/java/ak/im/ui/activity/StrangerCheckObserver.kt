/*
 * Decides what happens after checking a stranger's account. A positive count checks the block list
 * and then starts a chat by role, also opening the chat directly when the user is a friend. Zero
 * or a negative count shows the logged-out toast, and an error shows the network failure toast.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import im.sdk.manager.UserManager
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import app.event.ToastEvent
import rx.RxObserver

class StrangerCheckObserver(private val activity : NewUserInfoActivity) : RxObserver<Any>() {

    override fun onNext(o: Any) {
        // Any Number type is accepted; toInt truncates, so 0.7 becomes 0 and is treated as an
        // empty result.
        onNext((o as Number).toInt())
    }

    override fun onError(e: Throwable) {
        activity.iBaseActivity.showToast(ResourceUtils.getString(activity.activityContext, StringResourceIds.net_err_op_failed))
        e.printStackTrace()
    }

    fun onNext(i: Int) {
        if(i > 0){
            Log.d("NewUserInfoActivity","the stranger is exits")
            val blockList = UserManager.getInstance().blockData.data
            // A blocked user only gets the block alert toast, and the return skips both chat paths
            // below.
            if(blockList.contains(activity.mUser?.name)){
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(activity.activityContext,StringResourceIds.lng_account_block_alert_1)))
                return
            }
            // chatByRole runs for any unblocked user; the friend check below adds a direct
            // startChatWith on top of it.
            activity.userInfoPresenterImpl!!.chatByRole(activity.mRole,activity.iBaseActivity)
            if(UserManager.getInstance().isMyFriend(activity.mUser!!.jid)){
                activity.startChatWith(activity.mUser!!.jid)
            }
        }else{
            Log.d("NewUserInfoActivity","the stranger is empty")
            activity.iBaseActivity.showToast(ResourceUtils.getString(activity.activityContext,
                    StringResourceIds.the_account_was_logout))
        }

    }
}
