/*
 * Decides whether a forward or share action needs a confirmation dialog, and builds that dialog's
 * text. forwardConfirm matches the purpose against two fixed lists and
 * AkeyChatUtils.isOutsideSend. On a match it shows an alert whose confirm button runs the action
 * and then dismisses it, while cancel only dismisses. Otherwise the action runs at once.
 * getConfirmTip prefers a per-message tip resource cached in ForwardTipCache, and falls back to a
 * text chosen by purpose and by whether the activity is a UserListActivity. getBroadcastName joins
 * contact nicknames into a shortened display name.
 */
package im.sdk.manager

import app.im.AppContextHolder
import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.UserListActivity
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import android.app.Activity
import android.view.View

abstract class ForwardHelper{

    companion object {
        /**
         * Purposes treated as forwards. They are matched by exact string equality against the
         * purpose argument.
         */
        private val forwardPurposes = listOf(
            "dHJhbnNtaXQtbmV3LW1zZw==",
            "dHJhbnNtaXRfbXNncw==",
            "dHJhbnNtaXQtYQ=="
        )

        /**
         * Purposes treated as shares. getConfirmTip gives them the same texts as outside-send
         * purposes.
         */
        private val shareActionPurposes = listOf(
            "outside_send",
            "com.zc.rxl.ak_share_action"
        )

        private fun onConfirmClick(
            forwardOrDoOtherThings: () -> Unit,
            iBaseActivity: IBaseActivity,
            view: View
        ) {
            // The action runs before the dialog is dismissed.
            forwardOrDoOtherThings.invoke()
            iBaseActivity.dismissAlertDialog()
        }

        private fun onCancelClick(
            iBaseActivity: IBaseActivity,
            view: View
        ) {
            iBaseActivity.dismissAlertDialog()
        }

        private fun needsForwardConfirm(purpose: String?): Boolean {
            // A null purpose matches neither list, and the result then depends on isOutsideSend
            // alone.
            if ((forwardPurposes + shareActionPurposes).contains(purpose)) {
                return true
            }
            if (AkeyChatUtils.isOutsideSend(purpose)) {
                return true
            }
            Log.i("ForwardHelper", "not in list, so no need show forward confirm purpose is $purpose")
            return false
        }

        @JvmStatic
        fun forwardConfirm(
            iBaseActivity: IBaseActivity,
            nickName: String,
            purpose: String?,
            message: ChatMessage?,
            forwardOrDoOtherThings: () -> Unit
        ) {
            if (needsForwardConfirm(purpose)) {
                val activity = iBaseActivity.activity
                // The text comes from getConfirmTip with forwardOnly left false.
                iBaseActivity.showAlertDialog(getConfirmTip(activity, purpose, message, nickName),
                        {
                            view -> onConfirmClick(
                            forwardOrDoOtherThings,
                            iBaseActivity,
                            view
                        )
                        },
                        {
                            view -> onCancelClick(
                            iBaseActivity,
                            view
                        )
                        })
                Log.i("ForwardHelper", "show forward confirm  purpose is $purpose")
            } else {
                // No dialog is shown; the action runs synchronously on the caller's thread.
                forwardOrDoOtherThings.invoke()
                Log.i("ForwardHelper", "not need show forward confirm, purpose is $purpose")
            }
        }

        @JvmStatic
        fun getBroadcastName(users: List<String>): String {
            val size = users.size
            var nickName = ""
            var sessionCount = 0
            for (user in users) {
                // A user missing from contacts adds no name but still gets a separator, e.g. with
                // two users of whom only the first is known, the result is that name followed by
                // the separator.
                val userIncontacters = UserManager.getInstance().getUserIncontacters(user)
                if (userIncontacters != null) {
                    nickName += userIncontacters.nickName
                }
                sessionCount++
                if (sessionCount < size) {
                    nickName += ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.splitflag)
                }
            }
            // Anything over 15 characters is cut to its first 12 plus "...", so a 20-character
            // string becomes 15 characters.
            if (nickName.length > 15) {
                nickName = nickName.substring(0, 12) + "..."
            }
            return nickName
        }

        @JvmStatic
        fun getConfirmTip(
            activity: Activity,
            purpose: String?,
            message: ChatMessage?,
            nickName: String,
            forwardOnly: Boolean = false
        ): String {
            var confirmMessage = ""
            if (message != null) {
                val uniqueId = message.uniqueId
                val forwardTip = ForwardTipCache.getForwardTip(uniqueId)
                // -1 marks "no cached tip". A cached tip is formatted with nickName.
                val resId = forwardTip ?: -1
                if (resId != -1) {
                    confirmMessage = ResourceUtils.getString(activity, resId, nickName)
                }
            }
            // With forwardOnly, the nickname itself is returned, whatever the cached tip produced.
            if (forwardOnly) {
                return nickName
            }
            // The purpose-based text is used only when no cached tip gave text.
            if (confirmMessage.isEmpty()) {
                when (purpose) {
                    in forwardPurposes -> {
                        // In a UserListActivity, a name containing "、" gets the current user's
                        // nickname prepended. The result is then shortened by the same 15/12 rule
                        // as getBroadcastName.
                        confirmMessage = if (activity is UserListActivity && nickName.contains("、")) {
                            var newName =
                                    UserManager.getInstance().userMe.nickName + "、" + nickName
                            if (newName.length > 15) {
                                newName = newName.substring(0, 12) + "..."
                            }
                            ResourceUtils.getString(activity, StringResourceIds.new_transform_6, newName)
                        } else {
                            ResourceUtils.getString(activity, StringResourceIds.dialog_forward_message, nickName)
                        }
                    }
                    in shareActionPurposes -> {
                        confirmMessage = if (activity is UserListActivity) {
                            ResourceUtils.getString(activity, StringResourceIds.new_transform_6, nickName)
                        } else {
                            ResourceUtils.getString(activity, StringResourceIds.dialog_share_content, nickName)
                        }

                    }
                    else -> if (AkeyChatUtils.isOutsideSend(purpose)) {
                        confirmMessage = if (activity is UserListActivity) {
                            ResourceUtils.getString(activity, StringResourceIds.new_transform_6, nickName)
                        } else {
                            ResourceUtils.getString(activity, StringResourceIds.dialog_share_content, nickName)
                        }
                    } else {
                        // An unmatched purpose leaves the text empty, so an empty string is
                        // returned.
                        Log.e("ForwardHelper", "purpose not find, purpose is $purpose")
                    }
                }
            }
            return confirmMessage
        }
    }
}
