/*
 * Sets a nickname remark through AddNickNameTask. On a true result it stores the remark on the
 * activity's user, saves the user via UserManager's worker, sends a refresh and posts a UserFlag
 * event. A false result changes nothing.
 */
package ak.im.ui.activity

import app.im.AppContextHolder
import im.sdk.manager.UserManager
import im.utils.EventBusHelper
import android.content.Context
import app.event.UserFlag
import app.task.AddNickNameTask

internal class NicknameRemarkTask(private val nickName: String, private val activity:
NewUserInfoActivity, context: Context, progressMessage: String?) : AddNickNameTask(context, progressMessage, nickName) {

    protected override fun onUpdateResult(b: Boolean?) {
        // b!! throws NullPointerException if the task reports a null result.
        if (b!!) {
            activity.mUser?.remarkNickName = nickName
            UserManager.getInstance().saveOrUpdateUserInfoInDBWithWorker(activity.mUser)
            AppContextHolder.sendRefreshUserInfo(activity.mUser, "REQCODE_MOD_NICKNAMEREMARK")
            EventBusHelper.sendEvent(UserFlag(true, activity.mUser))
        }
    }

}
