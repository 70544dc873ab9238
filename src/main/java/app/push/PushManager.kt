package app.push

import ak.application.AKApplication
import android.content.Context
import app.im.AppContextHolder
import app.smack.PushClientIq
import im.sdk.manager.XmppConnectionManager
import im.utils.Log
import push.PushService
import pushapi.PushListener

/**
 * The app's side of system push: gets this device's push token from the vendor push service,
 * tells the server about it (or withdraws it), and reports the away status that makes the
 * server push messages while the app is in the background.
 */
class PushManager private constructor() {

    @Volatile
    private var pushToken: String = ""

    @Volatile
    private var pushType: String = ""

    /**
     * Starts the vendor push service of this phone; when its token arrives it is registered with
     * the server.
     */
    fun initPush() {
        val context: Context = AppContextHolder.get() ?: return
        pushType = AKApplication.getPushType()
        val client = PushService.getInstance()
        client.init(context, object : PushListener {
            override fun onSuccess(token: String?) {
                onToken(token, pushType)
            }

            override fun onSuccess(token: String?, type: String?) {
                onToken(token, type ?: pushType)
            }

            override fun onError(reason: String?) {
                Log.w(TAG, "push token failed: $reason")
            }

            override fun onLog(tag: String?, message: String?) {
                Log.i(tag ?: TAG, message ?: "")
            }
        })
        // The vendor app id and app key: none is configured in this build.
        client.getToken(arrayOf("", ""), pushToken)
    }

    private fun onToken(token: String?, type: String) {
        if (token.isNullOrEmpty()) {
            return
        }
        pushToken = token
        pushType = type
        maybeRegisterPushToServer()
    }

    /**
     * The push token of this device, or "" while there is none.
     */
    fun obtainId(): String = pushToken

    /**
     * Registers the push token with the server when there is one and the server is reachable.
     * @param userClicked whether a user action (a login, a switch) led here
     */
    @JvmOverloads
    fun maybeRegisterPushToServer(userClicked: Boolean = false) {
        if (pushToken.isEmpty() || pushType.isEmpty()) {
            Log.i(TAG, "no push token yet, user clicked:$userClicked")
            return
        }
        send(PushClientIq(true, pushType))
    }

    /**
     * Tells the server this client is away, so messages reach it by push.
     */
    fun onlineStatusAway() {
        send(PushClientIq(false))
    }

    /**
     * Withdraws the push token from the server.
     */
    fun unregisterPush() {
        if (pushType.isEmpty()) {
            return
        }
        send(PushClientIq(false, pushType))
    }

    fun clearNotifications(context: Context?) {
        PushService.getInstance().clearNotifications(context)
    }

    private fun send(iq: PushClientIq) {
        val manager = XmppConnectionManager.getInstance()
        if (!manager.isEffective) {
            Log.w(TAG, "xmpp is not effective, push iq not sent")
            return
        }
        try {
            manager.connection?.sendStanza(iq)
        } catch (e: Exception) {
            Log.w(TAG, "send push iq failed: " + e.message)
        }
    }

    /**
     * Holds the one instance; Java reaches it as PushManager.holder.getInstance().
     */
    object holder {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager = instance
    }

    companion object {
        private const val TAG = "PushManager"

        @JvmStatic
        fun getInstance(): PushManager = holder.getInstance()
    }
}
