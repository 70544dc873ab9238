/*
 * Routes group review and vote messages, identified by type "muc_review" or "muc_vote", to one of
 * two paths. One path is a server-side delete through GroupManager, which posts a failure toast
 * and logs the error if the request fails. The other posts a local ReviewDestroyEvent or
 * VoteDestroyEvent carrying the item id. All working members are static in the companion object,
 * and newInstance only builds an empty instance.
 */
package chat

import app.im.StringResourceIds
import ak.im.module.ChatMessage
import im.sdk.manager.GroupManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import androidx.annotation.Nullable
import com.asim.protobuf.Akeychat
import app.event.ReviewDestroyEvent
import app.event.ToastEvent
import app.event.VoteDestroyEvent
import io.reactivex.schedulers.Schedulers

class RemoteDestroyHelper private constructor() {
	companion object {
		@JvmStatic
		fun newInstance(): RemoteDestroyHelper {
			return RemoteDestroyHelper()
		}

		@JvmStatic
		fun checkoutMsg(chatMessage: ChatMessage): Boolean {
			val msgType = chatMessage.type
			if (msgType == "muc_review"
					|| msgType == "muc_vote") {
				return true
			}
			return false
		}

		@JvmStatic
		fun deleteVoteReview(simpleName: String?, chatMessage: ChatMessage) {
			if (simpleName.isNullOrEmpty()) {
				Log.i("RemoteDestroyHelper", "simpleName is null or empty")
				return
			}
			val msgType = chatMessage.type
			if (msgType == "muc_review") {
				deleteReviewRemotely(simpleName, chatMessage)
			} else if (msgType == "muc_vote") {
				deleteVoteRemotely(simpleName, chatMessage)
			} else {
				Log.i("RemoteDestroyHelper", "remote destroy msgType =  $msgType")
			}
		}

		@JvmStatic
		fun sendRemoteDestroyEvent(@Nullable msg: ChatMessage?) {
			if (msg == null) return
			val msgType = msg.type
			if (msgType == "muc_review") {
				sendReviewDestroyEvent(msg)
			} else if (msgType == "muc_vote") {
				sendVoteDestroyEvent(msg)
			} else {
				Log.i("RemoteDestroyHelper", "remote destroy msgType =  $msgType")
			}
		}

		private fun deleteReviewRemotely(roomId: String, msg: ChatMessage) {
			val reviewInfo = msg.getmReviewInfo()
			if (reviewInfo != null) {
				// A message without review info sends no request and reports nothing; the request
				// itself is subscribed on the IO scheduler.
				val obs = GroupManager.getInstance().deleteMucReview(roomId, reviewInfo.mucReviewId).subscribeOn(Schedulers.io())
				obs.subscribe({ rep -> onReviewDeleteResponse(rep) },
						{ throwable -> onReviewDeleteError(throwable) })
			}
		}

		private fun onReviewDeleteResponse(response: Akeychat.MucReviewDeleteResponse) {
		}

		/**
		 * A failed delete reaches the user only as a toast posted through the event bus, and the
		 * throwable is then logged.
		 */
		private fun onReviewDeleteError(throwable: Throwable) {
			EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.remote_destroy_failed))
			AkeyChatUtils.logRXException(throwable)
		}

		private fun deleteVoteRemotely(roomId: String, msg: ChatMessage) {
			val chatVoteInfo = msg.getmVoteInfo()
			// A message without vote info sends no request and reports nothing.
			if (chatVoteInfo != null) {
				val obs = GroupManager.getInstance().deleteMucVote(roomId, chatVoteInfo.mucVoteId)
				obs.subscribe({ rep -> onVoteDeleteResponse(rep) },
						{ throwable -> onVoteDeleteError(throwable) })
			}
		}

		private fun onVoteDeleteResponse(response: Akeychat.MucVoteDeleteResponse) {
		}

		private fun onVoteDeleteError(throwable: Throwable) {
			EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.remote_destroy_failed))
			AkeyChatUtils.logRXException(throwable)
		}

		private fun sendReviewDestroyEvent(msg: ChatMessage) {
			val reviewInfo = msg.getmReviewInfo()
			if (reviewInfo != null) {
				// The event carries only mucReviewId, not the message itself.
				EventBusHelper.sendEvent(ReviewDestroyEvent(reviewInfo.mucReviewId))
			}
		}

		private fun sendVoteDestroyEvent(msg: ChatMessage) {
			val voteInfo = msg.getmVoteInfo()
			if (voteInfo != null) {
				// The event carries only mucVoteId, not the message itself.
				EventBusHelper.sendEvent(VoteDestroyEvent(voteInfo.mucVoteId))
			}
		}
	}

}
