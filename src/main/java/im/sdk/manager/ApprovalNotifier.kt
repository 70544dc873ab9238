/*
 * Reads approval-notice chat messages from the local message history and turns approval notice
 * info into hint strings. queryApprovalNotificationListWithRx wraps a paged SQL query in an
 * Observable that emits one list per subscription. parseApprovalNotificationBean2Hint looks up the
 * workflow title and user nicknames, and also asks the server about any author or operator who is
 * not a friend so that later lookups can find them. One shared instance comes from getInstance.
 */
package im.sdk.manager

import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.module.IMMessage
import ak.im.module.User
import im.utils.Log
import im.utils.StringUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class ApprovalNotifier private constructor() {
    companion object {
        /**
         * The holder object builds the instance on first access and lazy caches it, so every
         * getInstance call returns the same object.
         */
        private val instanceLazy = lazy { SingletonHolder.INSTANCE }

        fun getInstance() = instanceLazy.value
    }

    private object SingletonHolder {
        val INSTANCE = ApprovalNotifier()
    }

    /**
     * The stranger lookup is asynchronous, so the hint built in the same call still reads whatever
     * user info is cached at that moment; the fetched users only help later calls.
     */
    private fun queryUnknownStrangers(author: String?) {
        if (author == null) return
        //查询是否存在于自己的好友列表
        val emptyList = mutableListOf<String>()
        val friend = UserManager.getInstance().isMyFriend(author)
        // The list holds at most one name, and only when the author is not a friend, so the server
        // is queried only for non-friends.
        if (!friend) {
            emptyList.add(author)
        }
        if (emptyList.isNotEmpty()) {
            //未知用户
            val strangerUsers = UserManager.getInstance().queryStrangerUser(emptyList)
            // Fetched users are stored in RAM and the database; failures are only logged.
            strangerUsers.subscribe({
                saveStrangers(it)
            }, {
                Log.w("ApprovalNotificationManger", "query stranger user failed:" + it.message)
            })
        }

    }


    private fun saveStrangers(users: List<User>) {
        for (user in users) {
            UserManager.getInstance().addOrUpdateStrangerInRamAndDB(user)
        }
    }

    /**
     * Builds the notification peer address from the configured XMPP domain on the first call and
     * keeps it in with; once with is non-empty it is returned unchanged, including a value
     * assigned from outside.
     */
    fun getApprovalNotificationWith(): String {
        if (with.isEmpty()) {
            with = "notification_workflow@notification.${AppConfigManager.getInstance().server.xmppDomain}"
        }
        return with
    }

    var with = ""

    /**
     * left is the row offset and right the row count for the SQLite LIMIT offset, count clause,
     * applied after sorting newest first; for example left 20 and right 10 give the 21st to 30th
     * most recent non-hidden approval notices. Any exception is logged and an empty list returned.
     */
    private fun queryApprovalNotifications(left: Int, right: Int,
    ): List<ChatMessage> {
        // show recent one first.
        var allMessages: List<ChatMessage> = ArrayList()
        val sqlBuffer = StringBuilder()
        try {
            sqlBuffer
                    .append("SELECT * from(SELECT * FROM ")
                    .append("im_msg_his")
                    .append(" WHERE ")
                    .append("chatType = \"approval_notice\" ").append(" AND status!=\"hide\" ")
            sqlBuffer.append(" ORDER BY timestamp DESC  LIMIT ? , ? )")

            var leftLimit = left
            var rightLimit = right
            Log.i("ApprovalNotificationManger", "query approval notification sql:$sqlBuffer")
            var st = System.currentTimeMillis()
            // A negative count is raised to 0, which makes the query return no rows.
            if (rightLimit < 0) {
                rightLimit = 0
            }
            var dms = MessageManager.getInstance().queryForList(MessageManager.getInstance().chatMessageRowMapper, sqlBuffer.toString(),
                    leftLimit.toString(), rightLimit.toString())
            // A null result from queryForList is treated as an empty list.
            if (dms == null) {
                dms = ArrayList()
            }
            allMessages = dms
            var dt = System.currentTimeMillis() - st
            Log.w("ApprovalNotificationManger", "query time diff:$dt,count:" + allMessages.size
                    + ",left limit:" + leftLimit + ",right limit:"
                    + rightLimit)
        } catch (e: Exception) {
            Log.w("ApprovalNotificationManger", "query message list excp")
            e.printStackTrace()
        }

        return allMessages

    }

    private fun emitApprovalNotifications(left: Int,
                                          right: Int,
                                          emitter: ObservableEmitter<List<ChatMessage>>
    ) {
        // Query errors are caught inside queryApprovalNotifications, so the emitter receives a
        // list, possibly empty, rather than an error.
        val approvalNotifications = queryApprovalNotifications(left, right)
        emitter.onNext(approvalNotifications)

    }

    @Suppress("UNCHECKED_CAST")
    fun parseApprovalNotificationBean2Hint(bean: IMMessage.ApprovalNoticeInfo<*>?): String {
        queryUnknownStrangers(bean?.author)
        // A null bean or missing workflowdefineid looks up an empty id, and the title is null
        // whenever WorkflowManager has no such workflow loaded.
        val workflow = WorkflowManager.getInstance().getBaseWorkflowById(bean?.workflowdefineid
                ?: "")
        val title = workflow?.name
        val nickName = UserManager.getInstance().getUserInfoByName(bean?.author, false, false)?.nickName
        val myName = UserManager.getInstance().userMe.name
        // processing uses the author nickname and workflow title; someone_accepted uses the
        // operator nickname, or an empty name when unknown; accepted uses its own wording when the
        // current user is the author; rejected uses only the title; a null bean or any other
        // status gives an empty string.
        return when (bean?.status) {
            "processing" -> StringUtils.getStrByResId(StringResourceIds.approval_notification_hint, nickName, title)
            "someone_accepted" -> {
                queryUnknownStrangers(bean?.operator)
                var operatorName = UserManager.getInstance().getUserInfoByName(bean?.operator, false, false)?.nickName
                if (operatorName == null) {
                    operatorName = ""
                }
                StringUtils.getStrByResId(StringResourceIds.approval_notification_hint_so_agreed, operatorName)
            }
            "accepted" -> {
                if (myName == bean?.author) StringUtils.getStrByResId(StringResourceIds.session_approval_agree, title)
                else StringUtils.getStrByResId(StringResourceIds.approval_notification_hint_agreed, nickName, title)
            }
            "rejected" -> {
                StringUtils.getStrByResId(StringResourceIds.session_approval_rejected, title)
            }
            else -> {

                ""
            }
        }

    }

    /**
     * The query runs on the subscribing thread, since no scheduler is set here, and it runs again
     * for each subscription.
     */
    fun queryApprovalNotificationListWithRx(
            leftLimit: Int, rightLimit: Int): Observable<List<ChatMessage>> {
        return Observable.create<List<ChatMessage>> { emitter: ObservableEmitter<List<ChatMessage>> ->
            emitApprovalNotifications(leftLimit, rightLimit, emitter)
        }
    }


}
