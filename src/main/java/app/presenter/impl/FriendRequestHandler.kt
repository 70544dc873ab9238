/*
 * Turns a tap on accept or reject for a friend or group-room notification into an XMPP
 * subscription answer, a result callback to the view and a friendship log entry. Both entry points
 * stop at once in off-server mode and rewrite the three fields. Then they branch on whether the
 * requester name contains a splicer. Splicer names pass the judgeBoxIsConnect check and act
 * directly. Other names are first looked up on the server in a background block, with the results
 * checked on the UI thread. Friend notifications send the presence on a further background block;
 * mucroom notifications are handed to an event-bus subscriber.
 */
package app.presenter.impl

import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.sdk.manager.XmppConnectionManager
import ak.im.uitls.AKCCheckPoint
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import ak.view.AKeyDialog
import android.content.Context
import app.config.ToastUtils
import app.contract.InviteResponder
import app.event.ChatMessageNotice
import app.event.ToastEvent
import app.attach.FriendRequestView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jivesoftware.smack.packet.Presence

/**
 * Handles the accept and reject actions on friend and group-room notifications. Each call
 * overwrites the three fields below; the background blocks work on a copy taken before they
 * start, so a second call made before the first finishes does not change the first one's user.
 */
class FriendRequestHandler(val mContext: Context, val mViewHandle: FriendRequestView) : InviteResponder{

    /**
     * Holds the type string of the notification last handled; the friend and mucroom branches are
     * chosen by its prefix.
     */
    private lateinit var notificationType:String
    /**
     * Holds the requester name of the last call; whether it contains a splicer decides which path
     * a call takes.
     */
    private lateinit var requester:String
    /**
     * Set only from getUserInfoByName; when it is null the friend branch sends nothing, calls back
     * nothing and logs nothing.
     */
    private var requesterUser: User? = null

    /**
     * Sends a subscribe for the requester and tells the view "allow" on success, or forwards an
     * "allow" notice for a group room.
     */
    override fun accept(chatMessage: ChatMessage) {
        if(AppConfigManager.getInstance().isOffServerModel){
            AkeyChatUtils.showServerOffDialog(mContext)
        }else {
            notificationType = chatMessage.notificationBean.notificationType
            // With no requester jid the name is taken from the notification as is; otherwise it is
            // resolved from the jid.
            if (chatMessage.notificationBean.requesterJid.isNullOrEmpty()) {
                requester = chatMessage.notificationBean.requester
            } else {
                requester = UserManager.getInstance().getUserNameByJid(chatMessage.notificationBean.requesterJid)
            }
            Log.i("HandleNotificationImpl", "xyztest is " + chatMessage.notificationBean)
            // Splicer names skip the server lookup and subscribe by the notification's jid. Only
            // friend notifications are handled here, so a mucroom notice with such a name does
            // nothing after the box check.
            if (StringUtils.isContainsSplicer(requester)) {
                // A false result means a dialog is already showing, so the call ends with no state
                // change beyond the fields.
                if (!judgeBoxIsConnect(chatMessage.notificationBean.requesterJid)) {
                    return
                }
                if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
                    // The connection is checked before any background work; accept toasts directly
                    // on the calling thread, while reject posts a ToastEvent instead.
                    if (!XmppConnectionManager.getInstance().isEffective) {
                        ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, StringResourceIds.add_new_user_failure))
                        Log.i("HandleNotificationImpl", "net err")
                        return
                    }
                    // Captures the name now, so the log entry keeps this call's requester even if
                    // a later call rewrites the field.
                    val requesterName = requester
                    mViewHandle.doAsync {
                        var throwable: Throwable? = null
                        // Every Throwable is caught, so a failed send still produces a log entry
                        // with res "1".
                        try {
                            UserManager.getInstance().sendSubscribeWithResponse(chatMessage.notificationBean.requesterJid)
                        } catch (error: Throwable) {
                            throwable = error
                        }
                        // "0" means the send returned normally and "1" means it threw; only "0"
                        // triggers the view callback.
                        var code: String
                        if (throwable != null) {
                            Log.i("HandleNotificationImpl", "accept friend request failed, requesterUser?.jid is ${chatMessage.notificationBean.requesterJid}")
                            code = "1"
                        } else {
                            code = "0"
                            Log.i("HandleNotificationImpl", "start chat aty")
                            uiThread {
                                mViewHandle.handleFriendRequestResult(chatMessage, "allow")
                            }
                        }
                        val map = hashMapOf<String, String>()
                        // e "2" marks an accept and e "3" a reject; pn is the name and res the
                        // code. The entry is written on the background thread for both outcomes.
                        map["e"] = "2"
                        map["pn"] = requesterName
                        map["res"] = code
                        AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.value)
                    }
                }

            } else {
                // These locals shadow the fields, so the background block and the UI-thread checks
                // use this call's values.
                val requester = requester
                val notificationType = notificationType
                doAsync {
                    // The server lookup blocks, so it runs off the main thread; its result is only
                    // examined inside uiThread.
                    val resultBean = UserManager.getInstance().getAStrangerFromServer(requester)
                    uiThread {
                        // A null bean or a missing response is treated as a failed add and ends
                        // the flow.
                        if (resultBean == null || resultBean.strangersResponse == null) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.add_new_user_failure))
                            return@uiThread
                        }
                        // A returnCode of 0 with no queried users is reported as a logged-out
                        // account. Any other returnCode with no users falls through to the lookup
                        // below.
                        if (resultBean.strangersResponse.result.returnCode == 0 && resultBean.getmQueryedUsers() == null) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.the_account_was_logout))
                            return@uiThread
                        }
                        requesterUser = UserManager.getInstance().getUserInfoByName(requester)
                        if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
                            if (!XmppConnectionManager.getInstance().isEffective) {
                                ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, StringResourceIds.add_new_user_failure))
                                Log.i("HandleNotificationImpl", "net err")
                                return@uiThread
                            }
                            // The nullable field cannot be smart-cast, so it is copied to a local
                            // val before the null check.
                            val user = requesterUser
                            if (user != null) {
                                mViewHandle.doAsync {
                                    var throwable: Throwable? = null
                                    try {
                                        UserManager.getInstance().sendSubscribeWithResponse(user.jid)
                                    } catch (error: Throwable) {
                                        throwable = error
                                    }
                                    var code: String
                                    if (throwable != null) {
                                        Log.i("HandleNotificationImpl", "accept friend request failed, requesterUser?.jid is ${user.jid}")
                                        code = "1"
                                    } else {
                                        code = "0"
                                        Log.i("HandleNotificationImpl", "start chat aty")
                                        uiThread {
                                            mViewHandle.handleFriendRequestResult(chatMessage, "allow")
                                        }
                                    }
                                    val map = hashMapOf<String, String>()
                                    map["e"] = "2"
                                    // On this path pn is the resolved user's name rather than the
                                    // requester string used on the splicer path.
                                    map["pn"] = user.name
                                    map["res"] = code
                                    AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.value)
                                }

                            }
                        } else if (notificationType.startsWith("friendsandmucrooms_notification.mucroom")) {
                            // Group-room accepts send no presence and write no log entry here; the
                            // loading state and the "allow" decision pass to the ChatMessageNotice
                            // subscriber.
                            mViewHandle.showLoading()
                            EventBusHelper.sendEvent(ChatMessageNotice(chatMessage, chatMessage.notificationBean, "allow"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Derives a server id from the jid and returns false after showing a tip dialog when that id
     * is set but absent from friendServers. A null or empty id, or a known server, returns true.
     */
    fun judgeBoxIsConnect(jid: String): Boolean {
        val serverId = AppConfigManager.getInstance().getServerIdByJid(jid)
        if(!serverId.isNullOrEmpty() && !AppConfigManager.getInstance().friendServers.containsKey(serverId)){
            val dialog = AKeyDialog(mContext)
            dialog.setTip(ResourceUtils.getString(mContext, StringResourceIds.box_content_60, serverId))
            dialog.setPositiveButton(ResourceUtils.getString(mContext, StringResourceIds.know)
            ) { v -> dialog.dismiss() }
            // Outside touches do not close the dialog; only the "know" button dismisses it.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            return false
        }
        return true
    }

    /**
     * Mirrors accept but sends an unsubscribed presence and reports "reject". The requester always
     * comes from the notification's requester field, with no jid resolution.
     */
    override fun reject(chatMessage: ChatMessage) {
        if(AppConfigManager.getInstance().isOffServerModel){
            AkeyChatUtils.showServerOffDialog(mContext)
        }else {
            notificationType = chatMessage.notificationBean.notificationType
            requester = chatMessage.notificationBean.requester
            if (StringUtils.isContainsSplicer(requester)) {
                if (!judgeBoxIsConnect(chatMessage.notificationBean.requesterJid)) {
                    return
                }
                // Unlike accept, the splicer path needs local user info: the presence goes to that
                // user's jid, not the notification's jid.
                requesterUser = UserManager.getInstance().getUserInfoByName(requester)
                if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
                    if (!XmppConnectionManager.getInstance().isEffective) {
                        // Network failure is posted as an event rather than toasted directly.
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.add_new_user_failure))
                        return
                    }
                    val user = requesterUser
                    if (user != null) {
                        mViewHandle.doAsync {
                            var throwable: Throwable? = null
                            try {
                                // An unsubscribed presence declines the pending subscription
                                // request in XMPP.
                                UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, user.jid)
                            } catch (error: Throwable) {
                                throwable = error
                            }
                            var code: String
                            if (throwable != null) {
                                Log.i("HandleNotificationImpl", "rejected friend request failed, requesterUser?.jid is ${user.jid}")
                                code = "1"
                            } else {
                                code = "0"
                                uiThread {
                                    mViewHandle.handleFriendRequestResult(chatMessage, "reject")
                                }
                            }
                            val map = hashMapOf<String, String>()
                            // e "3" distinguishes a reject from an accept in the friendship log
                            // topic.
                            map["e"] = "3"
                            map["pn"] = user.name
                            map["res"] = code
                            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.value)
                        }

                    }
                }

            } else {
                // Local copies again fix this call's requester and type for the background lookup.
                val requester = requester
                val notificationType = notificationType
                doAsync {
                    val resultBean = UserManager.getInstance().getAStrangerFromServer(requester)
                    uiThread {
                        if (resultBean == null || resultBean.strangersResponse == null) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.add_new_user_failure))
                            return@uiThread
                        }
                        // The logged-out check matches accept: returnCode 0 with a null user list
                        // ends the reject with that message.
                        if (resultBean.strangersResponse.result.returnCode == 0 && resultBean.getmQueryedUsers() == null) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.the_account_was_logout))
                            return@uiThread
                        }
                        // Written on the UI thread after the lookup; the copy below is what the
                        // background send uses.
                        requesterUser = UserManager.getInstance().getUserInfoByName(requester)
                        if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
                            if (!XmppConnectionManager.getInstance().isEffective) {
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.add_new_user_failure))
                                return@uiThread
                            }
                            val user = requesterUser
                            if (user != null) {
                                // The unsubscribed send runs on another background block because
                                // it may block on the network.
                                mViewHandle.doAsync {
                                    var throwable: Throwable? = null
                                    try {
                                        UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, user.jid)
                                    } catch (error: Throwable) {
                                        throwable = error
                                    }
                                    var code: String
                                    if (throwable != null) {
                                        Log.i("HandleNotificationImpl", "rejected friend request failed, requesterUser?.jid is ${user.jid}")
                                        code = "1"
                                    } else {
                                        code = "0"
                                        uiThread {
                                            mViewHandle.handleFriendRequestResult(chatMessage, "reject")
                                        }
                                    }
                                    val map = hashMapOf<String, String>()
                                    map["e"] = "3"
                                    map["pn"] = user.name
                                    map["res"] = code
                                    AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.value)
                                }
                            }
                        } else if (notificationType.startsWith("friendsandmucrooms_notification.mucroom")) {
                            mViewHandle.showLoading()
                            // Group-room rejects only show loading and post a "reject" notice; no
                            // presence or log entry is produced here.
                            EventBusHelper.sendEvent(ChatMessageNotice(chatMessage, chatMessage.notificationBean, "reject"))
                        }
                    }
                }
            }
        }
    }
}
