/*
 * Builds display text for friend and group (muc room) notification records, decides whether the
 * logged-in user should be alerted about each one, and loads stored notification messages a page
 * at a time. Callers pass a NotificationBean and its type string. handleStrangerUser first
 * rewrites names from JIDs and asks UserManager for user info. parseNotificationBean2Hint and
 * setNotificationMoreInfo then compare the bean's requester, receiver and operator with the
 * logged-in user's name to pick a string resource or an alert flag. Each when matches type strings
 * exactly, while titles, view prefixes and list filters match the type prefixes ending in "friend"
 * and "mucroom".
 */
package im.sdk.manager

import im.sdk.manager.AppConfigManager
import android.text.TextUtils
import app.display.DisplayNameHelper
import app.im.AppContextHolder
import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.module.NotificationBean
import ak.im.module.User
import im.utils.Log
import im.utils.ResourceUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * The constructor is private, so the only instance is SingletonHolder.INSTANCE, reached through
 * getInstance.
 */
class FriendsMucNotifier private constructor() {

    companion object {
        /**
         * Reads SingletonHolder.INSTANCE on first access. The holder object is itself initialized
         * only when first touched, so no instance is built before getInstance is called.
         */
        private val instanceLazy: Lazy<FriendsMucNotifier> = lazy {
            defaultInstance()
        }

        private fun defaultInstance(): FriendsMucNotifier {
            return SingletonHolder.INSTANCE
        }

        fun getInstance(): FriendsMucNotifier {
            return instanceLazy.value
        }

        /**
         * Runs the query synchronously on the subscribing thread, emits the resulting list as the
         * single onNext, then completes. Query failures are caught inside queryNotificationList,
         * so the subscriber receives an empty list rather than onError.
         */
        private fun emitNotificationList(
            notifier: FriendsMucNotifier,
            leftLimit: Int,
            rightLimit: Int,
            notificationListType: String,
            emitter: ObservableEmitter<List<ChatMessage>>,
        ) {
            emitter.onNext(
                notifier.queryNotificationList(
                    leftLimit,
                    rightLimit,
                    notificationListType
                )
            )
            emitter.onComplete()
        }
    }

    var notificationChatMsg: ChatMessage? = null

    /**
     * The notification contact address is built from the configured server's xmppDomain on the
     * first read, not at construction, so the server configuration only has to be available by
     * then. Later reads return the cached value even if the server changes.
     */
    var notificationWith: String = ""
        get() {
            if (field.isEmpty()) {
                field = "notification_friendsandmucrooms@notification.${AppConfigManager.getInstance().getServer().xmppDomain}"
            }
            return field
        }
        /**
         * Only the getter above writes the field, so callers cannot replace the address.
         */
        private set

    private object SingletonHolder {
        val INSTANCE = FriendsMucNotifier()
    }

    /**
     * Returns a cold Observable: nothing is queried until subscription, and each subscription runs
     * a fresh query. leftLimit is the row offset and rightLimit the row count, and both go
     * straight to queryNotificationList.
     */
    fun queryNotificationListWithRx(
        leftLimit: Int,
        rightLimit: Int,
        notificationListType: String
    )
            : Observable<List<ChatMessage>> {
        return Observable.create { e ->
            emitNotificationList(
                this,
                leftLimit,
                rightLimit,
                notificationListType,
                e
            )
        }
    }


    /**
     * Returns true when the name is empty or contains an underscore.
     */
    fun checkName(username: String?): Boolean {
        // A null name counts the same as an empty one. handleStrangerUser only looks up names for
        // which this returns false, so a name such as "bob_1" is never fetched there.
        if (username == null || username.isEmpty() || username.contains("_")) {
            return true
        }
        return false
    }

    /**
     * Normalizes the bean's participant names before they are compared or displayed. A JID is used
     * only when AppConfigManager maps it to a server id; the bean's receiver or requester name is
     * then overwritten with the name UserManager returns for that JID. After that, each of
     * requester, operator and receiver that checkName accepts is passed to getUserInfoByName with
     * (true, false).
     */
    fun handleStrangerUser(notificationBean: NotificationBean) {
        val requesterJid = notificationBean.requesterJid
        val receiverJid = notificationBean.receiverJid
        val configManager = AppConfigManager.getInstance()
        val userManager = UserManager.getInstance()
        // An empty JID, or one with no server id, leaves the name already in the bean untouched.
        if (!receiverJid.isNullOrEmpty()) {
            val receiverServerId = configManager.getServerIdByJid(receiverJid)
            if (!receiverServerId.isNullOrEmpty()) {
                val receiverName = userManager.getUserNameByJid(receiverJid)
                notificationBean.receiver = receiverName
            }
        }

        if (!requesterJid.isNullOrEmpty()) {
            val requesterServerId = configManager.getServerIdByJid(requesterJid)
            if (!requesterServerId.isNullOrEmpty()) {
                val requesterName = userManager.getUserNameByJid(requesterJid)
                notificationBean.requester = requesterName
            }
        }
        // These are read after the JID step so the lookups below use the rewritten names.
        val requesterUserName = notificationBean.requester
        val receiverUserName = notificationBean.receiver
        val operatorUserName = notificationBean.operator
        val remoteUser = notificationBean.remoteUser
        if (!checkName(requesterUserName)) {
            userManager.getUserInfoByName(requesterUserName, true, false)
        }
        if (!checkName(operatorUserName)) {
            userManager.getUserInfoByName(operatorUserName, true, false)
        }
        if (!checkName(receiverUserName)) {
            userManager.getUserInfoByName(receiverUserName, true, false)
        }
    }

    /**
     * Builds the hint text for one notification. handleStrangerUser runs first so the lookups
     * below see rewritten names. The three roles are then resolved to User objects, and the branch
     * for notificationType picks a string resource based on whether the logged-in user is the
     * requester, receiver or operator. Where a User is missing, most branches format the raw name
     * from the bean instead. If no branch assigns msg, the result is the empty string, for example
     * a friend_deleted notice where the user is neither side.
     */
    fun parseNotificationBean2Hint(
        notificationBean: NotificationBean,
        notificationType: String,
        forView: Boolean = false
    ): String {
        handleStrangerUser(notificationBean)

        // These lookups pass the flags (false, false), not the (true, false) used in
        // handleStrangerUser. A null result selects the raw-name fallbacks in the branches below.
        var requester = UserManager.getInstance()
            .getUserInfoByName(notificationBean.requester, false, false)
        val operator = UserManager.getInstance()
            .getUserInfoByName(notificationBean.operator, false, false)
        var receiver = UserManager.getInstance()
            .getUserInfoByName(notificationBean.receiver, false, false)
        val groupNickName = notificationBean.groupNickName
        var msg = ""

        // Both checks compare against userMe.name and return false for an empty name, so a bean
        // without a receiver never takes an isReceiver branch.
        val isReceiver = getInstance().isReceiver(notificationBean.receiver)
        val isRequester = getInstance().isRequester(notificationBean.requester)
        // Compared directly with userMe.name, without the empty-name check that isReceiver and
        // isRequester apply.
        val isOperatorMe = notificationBean.operator == UserManager.getInstance().userMe.name
        // When the other party cannot be resolved, a placeholder User is built from remoteUser's
        // nick and akeyid so the display-name helper still has something to show. The placeholder
        // exists only inside this call.
        if (isReceiver && (requester == null) && notificationBean.remoteUser != null) {
            requester = User()
            requester.nickName = notificationBean.remoteUser!!.nick
            requester.akeyId = notificationBean.remoteUser!!.akeyid
        }
        // The mirror case for the requester: an unresolved receiver is replaced from remoteUser in
        // the same way.
        if (isRequester && (receiver == null) && notificationBean.remoteUser != null) {
            receiver = User()
            receiver.nickName = notificationBean.remoteUser!!.nick
            receiver.akeyId = notificationBean.remoteUser!!.akeyid
        }
        // Type strings must match exactly. Any type not listed falls to the else branch and gets
        // the default hint.
        when (notificationType) {
            "friendsandmucrooms_notification.friend_deleted" -> {
                if (isReceiver) {
                    if (requester != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_deleted_receiver,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                        )
                    } else {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_deleted_receiver,
                            notificationBean.requester
                        )
                    }
                } else if (isRequester) {
                    // A user who deleted the friend gets no text here: the case is only logged and
                    // msg stays empty.
                    Log.e(
                        "NotificationManger",
                        "please check data, notification_friend_deleted_requester should not have notification"
                    )
                }
            }

            "friendsandmucrooms_notification.mucroom_request" -> {
                // The requester only needs the group name. Everyone else needs the requester
                // resolved and gets an empty string when it is not.
                if (isRequester) {
                    msg = ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResourceIds.notification_mucroom_request_requester, groupNickName
                    )
                } else {
                    if (requester != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_mucroom_request_receiver,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester),
                            groupNickName
                        )
                    }
                }
            }
            "friendsandmucrooms_notification.mucroom_request_rejected" -> {
                // There are three viewpoints. The rejected requester sees who rejected them, with
                // a raw-name fallback. An operator who is the current user sees whom they
                // rejected. Anyone else sees both names, but only when both users resolved.
                if (isRequester) {
                    if (operator != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_mucroom_request_rejected_requester,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator)
                        )
                    } else {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_mucroom_request_rejected_requester,
                            notificationBean.operator
                        )
                    }
                } else  if (isOperatorMe) {

                    if (requester != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_mucroom_request_accepted_rejected_me,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                        )
                    } else {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_mucroom_request_accepted_rejected_me,
                            notificationBean.requester
                        )
                    }
                } else  if (requester != null && operator != null) {
                    msg = ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResourceIds.notification_mucroom_request_accepted_rejected_other,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator),
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                    )
                }
            }
            "friendsandmucrooms_notification.mucroom_request_accepted" -> {
                // The checks run in the same order as the rejected case, but every branch needs
                // its User resolved, and there is no fallback to raw names.
                if (isRequester && operator != null) {
                    msg = ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResourceIds.notification_mucroom_request_accepted_requester,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator)
                    )
                } else if (isOperatorMe && requester != null) {
                    msg = ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResourceIds.notification_mucroom_request_accepted_receiver_me,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                    )
                } else if (requester != null && operator != null) {
                    msg = ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResourceIds.notification_mucroom_request_accepted_receiver_other,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator),
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                    )
                }
            }

            "friendsandmucrooms_notification.friend_request" -> {
                // The requester sees the receiver's name and the receiver sees the requester's,
                // each falling back to the raw bean name when the lookup returned null. The
                // accepted and rejected cases below follow the same pattern.
                if (isRequester) {
                    if (receiver != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_hint_friend_request_requester,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(receiver)
                        )
                    } else {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_hint_friend_request_requester,
                            notificationBean.receiver
                        )
                    }

                } else if (isReceiver) {

                    if (requester != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_hint_friend_request_receiver,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                        )
                    } else {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_hint_friend_request_receiver,
                            notificationBean.requester
                        )

                    }
                }
            }
            "friendsandmucrooms_notification.friend_request_forbidden" -> {
                // Fixed text with no names, shown whatever the user's role.
                msg = ResourceUtils.getString(
                    AppContextHolder.getResource(),
                    StringResourceIds.forbidden_add_friend
                )
            }
            "friendsandmucrooms_notification.friend_request_accepted" -> {
                if (isRequester) {
                    if (receiver != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_request_accepted_requester,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(receiver)
                        )
                    } else {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_request_accepted_requester,
                            notificationBean.receiver
                        )
                    }

                } else if (isReceiver) {
                    if (requester != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_request_accepted_receiver,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                        )
                    } else {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_request_accepted_receiver,
                            notificationBean.requester
                        )

                    }
                }
            }
            "friendsandmucrooms_notification.friend_request_rejected" -> {
                if (isRequester) {
                    if (receiver != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_request_rejected_requester,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(receiver)
                        )
                    } else {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_request_rejected_requester,
                            notificationBean.receiver
                        )
                    }

                } else if (isReceiver) {
                    if (requester != null) {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_request_rejected_receiver,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                        )
                    } else {
                        msg = ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.notification_friend_request_rejected_receiver,
                            notificationBean.requester
                        )

                    }
                }
            }
            "friendsandmucrooms_notification.complain" -> {
                // A target_type of "user" names a person; anything else names a group through
                // target_mucroom. In both cases the text is the complain string followed either by
                // the "added" text with the target name (when content_type is "added") or by the
                // result text. For example, content_type "added" and receiver nick "Ann" give
                // complain + report_added("Ann").
                if ("user" == notificationBean.target_type) {
                    var targetName: CharSequence =
                        if (receiver != null) receiver.nickName else notificationBean.receiver
                    // An empty nickname or raw receiver name falls back to target_username.
                    if (targetName.isEmpty()) targetName = notificationBean.target_username

                    msg =
                        ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.lng_notification_complain
                        ) +
                                (if ("added" != notificationBean.content_type)
                                    ResourceUtils.getString(
                                        AppContextHolder.getResource(),
                                        StringResourceIds.lng_notification_complain_have_result
                                    ) else ResourceUtils.getString(
                                    AppContextHolder.getResource(),
                                    StringResourceIds.lng_report_added,
                                    targetName
                                ))
                } else {
                    // The group nickname is used when the simple name resolves. An unknown group,
                    // or an empty nickname, leaves the raw target_mucroom.
                    val group = GroupManager.getInstance()
                        .getGroupBySimpleName(notificationBean.target_mucroom)
                    var targetName =
                        if (group == null) notificationBean.target_mucroom else group.nickName
                    if (targetName.isEmpty()) targetName = notificationBean.target_mucroom

                    msg =
                        ResourceUtils.getString(
                            AppContextHolder.getResource(),
                            StringResourceIds.lng_notification_complain
                        ) +
                                (if ("added" != notificationBean.content_type)
                                    ResourceUtils.getString(
                                        AppContextHolder.getResource(),
                                        StringResourceIds.lng_notification_complain_have_result
                                    ) else ResourceUtils.getString(
                                    AppContextHolder.getResource(),
                                    StringResourceIds.lng_report_added,
                                    targetName
                                ))
                }
            }
            "friendsandmucrooms_notification.mucroom_quit" -> {
                // Only a "kick" exit produces text. Other exit types are logged and return an
                // empty string.
                if (notificationBean.exitGroupType == "kick") {
                    msg = ResourceUtils.getString(
                        AppContextHolder.getResource(),
                        StringResourceIds.notification_mucroom_quit_receiver,
                        groupNickName
                    )
                } else {
                    Log.e(
                        "NotificationManger",
                        "please check data, type value ${notificationBean.exitGroupType} should not be here"
                    )
                }
            }
            "friendsandmucrooms_notification.mucroom_destroyed" -> {
                // Group destroyed: every viewer gets the same text with the group nickname,
                // regardless of role.
                msg = ResourceUtils.getString(
                    AppContextHolder.getResource(),
                    StringResourceIds.notification_mucroom_destroyed_receiver,
                    groupNickName
                )
            }
            else -> {
                // Unknown types still produce visible text, the default hint, rather than an empty
                // string.
                Log.e("NotificationManger", "unKnow notification type : $notificationType")
                msg = ResourceUtils.getString(
                    AppContextHolder.getResource(),
                    StringResourceIds.notification_default_hint
                )
            }
        }
        // The prefix applies only when forView is true and is chosen by the type's prefix. So
        // "friendsandmucrooms_notification.friend_deleted" gets the friend prefix and
        // "friendsandmucrooms_notification.mucroom_quit" gets the group prefix. Complain types and
        // unknown types get no prefix and are logged here, so an unknown type is logged twice in
        // one call.
        if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
            if (forView) {
                msg = ResourceUtils.getString(
                    AppContextHolder.getResource(),
                    StringResourceIds.friend_notify_prefix
                ) + msg
            }
        } else if (notificationType.startsWith("friendsandmucrooms_notification.mucroom")) {
            if (forView) {
                msg = ResourceUtils.getString(
                    AppContextHolder.getResource(),
                    StringResourceIds.group_notify_prefix
                ) + msg
            }
        } else {
            Log.e("NotificationManger", "unKnow notification type : $notificationType")
        }
        return msg
    }

    /**
     * Only a non-empty name equal to the logged-in user's name counts as a match. isRequester and
     * isOperator below work the same way for their roles.
     */
    fun isReceiver(receiver: String): Boolean {
        if (TextUtils.isEmpty(receiver)) {
            Log.d("NotificationManger", "receiver is empty")
            return false
        }
        val my = UserManager.getInstance().userMe
        return my.name == receiver
    }

    fun isRequester(requester: String): Boolean {
        if (TextUtils.isEmpty(requester)) {
            Log.d("NotificationManger", "requester is empty")
            return false
        }
        val my = UserManager.getInstance().userMe
        return my.name == requester
    }

    fun isOperator(operator: String): Boolean {
        if (TextUtils.isEmpty(operator)) {
            Log.d("NotificationManger", "operator is empty")
            return false
        }
        val my = UserManager.getInstance().userMe
        return my.name == operator
    }

    /**
     * Tags the bean with its type and sets needNoticeUser, which says whether the current user
     * should be alerted. For friend requests, friend request outcomes and group join requests, the
     * user who acted is not alerted. For example, a friend_request where the user is the requester
     * gives false, while the receiver gets true. Group accept and reject notices alert only the
     * requester. Every other type, including unknown ones, gives true.
     */
    fun setNotificationMoreInfo(notificationBean: NotificationBean, notificationType: String) {
        // Runs first so isReceiver and isRequester compare against names already rewritten from
        // JIDs.
        handleStrangerUser(notificationBean)
        notificationBean.notificationType = notificationType
        val isReceiver = getInstance().isReceiver(notificationBean.receiver)
        val isRequester = getInstance().isRequester(notificationBean.requester)

        val needNotice = when (notificationType) {
            "friendsandmucrooms_notification.friend_request_accepted" -> {
                !isReceiver
            }

            "friendsandmucrooms_notification.mucroom_request" -> {
                !isRequester
            }

            "friendsandmucrooms_notification.mucroom_request_rejected" -> {
                isRequester
            }
            "friendsandmucrooms_notification.mucroom_request_accepted" -> {
                isRequester
            }
            "friendsandmucrooms_notification.friend_request_rejected" -> {
                !isReceiver
            }
            "friendsandmucrooms_notification.friend_request" -> {
                !isRequester
            }
            else -> {
                true
            }
        }
        notificationBean.needNoticeUser = needNotice
    }

    /**
     * Chooses a title by type prefix. Types that match neither prefix, complain types included,
     * keep the default hint and are logged.
     */
    fun getSystemNoticeTile(notificationType: String): String {
        var title = ResourceUtils.getString(
            AppContextHolder.getResource(),
            StringResourceIds.notification_default_hint
        )

        if (notificationType.startsWith(
                "friendsandmucrooms_notification.friend"
            )
        ) {
            title = ResourceUtils.getString(
                AppContextHolder.getResource(),
                StringResourceIds.friend_notify
            )
        } else if (notificationType.startsWith(
                "friendsandmucrooms_notification.mucroom"
            )
        ) {
            title = ResourceUtils.getString(
                AppContextHolder.getResource(),
                StringResourceIds.group_notify
            )
        } else
            Log.e("NotificationManger", "unKnow notification type : $notificationType")
        return title


    }

    /**
     * Maps the list type to a prefix of the stored type column, then selects notification
     * messages, excluding hidden ones, newest first. leftLimit is the SQL offset and rightLimit
     * the count, clamped at zero. For example, leftLimit 20 and rightLimit 20 return the 21st to
     * 40th newest rows, and rightLimit -5 returns none.
     */
    private fun queryNotificationList(
        leftLimit: Int,
        rightLimit: Int,
        notificationListType: String
    ): MutableList<ChatMessage> {
        var sqlFilterType = ""
        // For example, "type_notification_fragment_group" filters on the mucroom prefix, so quits,
        // destroys and all group request outcomes are included. An unmatched list type leaves the
        // prefix empty, and every notification type is listed.
        when (notificationListType) {
            "type_notification_fragment_friend" -> {
                sqlFilterType = "friendsandmucrooms_notification.friend"
                Log.d("NotificationManger", "sqlFilterType is $sqlFilterType")
            }
            "type_notification_fragment_group" -> {
                sqlFilterType = "friendsandmucrooms_notification.mucroom"
                Log.d("NotificationManger", "sqlFilterType is $sqlFilterType")

            }
            "type_notification_fragment_complaint" -> {
                sqlFilterType = "friendsandmucrooms_notification.complain"
                Log.d("NotificationManger", "sqlFilterType is friendsandmucrooms_notification.mucroom")
            }
            else -> {
                sqlFilterType = ""
                Log.d("NotificationManger", "sqlFilterType is All")
            }
        }

        // LIKE with a trailing % matches every type that starts with the prefix, so the friend
        // filter also covers friend_request, friend_deleted and the other friend types.
        val sqlFilter = " AND type LIKE \"$sqlFilterType%\" "
        var msgList: MutableList<ChatMessage> = ArrayList()
        val sql = StringBuilder()
        try {
            sql.append("SELECT * from(SELECT * FROM ")
                .append("im_msg_his").append(" WHERE ")
                .append("chatType = \"session_type_notification\" ")
                .append(
                    " AND status!=\"hide\" "
                )
            // The type filter is appended only when a prefix was chosen, so the unfiltered list
            // has no LIKE clause.
            if (sqlFilterType.isNotEmpty()) {
                sql.append(
                    sqlFilter
                )
                Log.d("NotificationManger", "sqlFilter is $sqlFilter")
            }
            // The inner query carries the ORDER BY and LIMIT, and the outer SELECT * returns its
            // rows unchanged. The two ? placeholders are bound in order, offset first and then
            // count.
            sql.append(" ORDER BY timestamp DESC  LIMIT ? , ? )")

            Log.i("NotificationManger", "query approval notification sql:$sql")

            val start = System.currentTimeMillis()
            // A null result becomes an empty list. If the query throws, the catch below leaves
            // msgList as the empty list created above, so callers never receive null.
            msgList = MessageManager.getInstance().queryForList(
                MessageManager.getInstance().chatMessageRowMapper,
                sql.toString(), leftLimit.toString(), Math.max(rightLimit, 0).toString()
            ) ?: ArrayList()
            val end = System.currentTimeMillis()
            Log.d("NotificationManger", "sql is $sql")
            Log.w("NotificationManger", "query time diff:${end - start},count:${msgList.size},left limit:$leftLimit,right limit:${Math.max(rightLimit, 0)}")
        } catch (e: Exception) {
            Log.e("NotificationManger", "query message list excp")
            e.printStackTrace()
        }
        return msgList
    }
}
