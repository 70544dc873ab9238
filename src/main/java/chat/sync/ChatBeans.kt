/*
 * Factory helpers that build preset ChatHisBean entries: an assistant single chat that uses the
 * given id as both from and with, and a my-satellite session entry. Both carry the current time in
 * milliseconds as a string, never_burn, recv_message direction and zero unread, while newInstance
 * only wraps the private constructor.
 */
package chat.sync

import ak.im.module.ChatHisBean
import androidx.annotation.CheckResult
import androidx.annotation.NonNull

class ChatBeans private constructor() {
    companion object {
        @CheckResult
        @JvmStatic
        fun newAKAssistantChatBean(@NonNull akAssistant: String): ChatHisBean {
            val mTime = System.currentTimeMillis().toString()
            return ChatHisBean().apply {
                chatType = "single"
                timestamp = mTime
                setDestroy("never_burn")
                from = akAssistant
                with = akAssistant
                dir = "recv_message"
                unreadCount = 0
                // Only the assistant bean gets a session id; the satellite bean leaves it unset
                // and sets empty content instead.
                session_id = ChatHisBean.CUSTOMER_SERVICE
            }
        }

        @JvmStatic
        fun newInstance(): ChatBeans {
            return ChatBeans()
        }

        @CheckResult
        @JvmStatic
        fun newMySatelliteChatBean(): ChatHisBean {
            val mTime = System.currentTimeMillis().toString()
            return ChatHisBean().apply {
                chatType = "session_type_my_satellite"
                content = ""
                timestamp = mTime
                setDestroy("never_burn")
                from = "my_satellite"
                with = "my_satellite"
                dir = "recv_message"
                unreadCount = 0
            }
        }
    }
}
