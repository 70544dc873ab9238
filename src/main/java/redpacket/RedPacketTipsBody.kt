package redpacket

import com.google.gson.annotations.SerializedName

/**
 * Content of the tips message sent when a red packet is opened: who sent it, who opened it, and
 * the unique id of the red packet message.
 */
data class RedPacketTipsBody(
    @SerializedName("creater") var creater: String = "",
    @SerializedName("receiver") var receiver: String = "",
    @SerializedName("messageId") var messageId: String = ""
)
