/*
 * Receives Firebase Cloud Messaging pushes, logs their sender and payloads, and acts only on
 * call-invite messages. For those it hands the message type and body to AkeyChatUtils to start the
 * core service. Every other message is logged and skipped. A refreshed token is only logged.
 */
package ak.push

import im.utils.AkeyChatUtils
import im.utils.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService: FirebaseMessagingService() {

    companion object{
        private const val TAG = "MyFirebaseMsgService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Any Throwable from reading the message or starting the service is printed here, so a
        // failure does not escape this callback.
        try {
            // Check if message contains a data payload.
            if (remoteMessage.data.isNotEmpty()) {
                Log.d(TAG, "Message data payload: " + remoteMessage.data)
            }

            // Check if message contains a notification payload.
            remoteMessage.notification?.let {
                Log.d(TAG, "Message Notification Body: ${it.body}")
            }

            // 提取消息类型和内容，如果是voip类型消息，直接使用payload启动服务
            val data = remoteMessage.data
            // A missing type key becomes an empty string, which matches neither invite type, so
            // such messages go to the skip branch.
            val msgType = data["asim_message_type"] ?: ""
            
            if (msgType == "voip_invite" || msgType == "mcu_invite") {
                Log.i(TAG, "startAKCoreServiceForVoip with payload, msgType=$msgType")
                // The body may be null when the key is absent; it is passed on unchanged.
                val msgBody = data["asim_message_body"]
                AkeyChatUtils.startAKCoreServiceForFCM(this, msgType, msgBody)
            } else {
                Log.i(TAG, "skip non-voip fcm message, msgType=$msgType")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        sendRegistrationTokenToServer2(token)
    }

    private fun sendRegistrationTokenToServer2(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
    }

}
