/*
 * Gson-mapped red packet message body in which the property mRedPacketSessionType maps to the JSON
 * key type and number defaults to 1.
 */
package redpacket

import com.google.gson.annotations.SerializedName

data class RedPacketMessageBody(
    @SerializedName("creater") var creater: String = "",
    @SerializedName("groupRedpocketType") var groupRedpocketType: String? = "",
    @SerializedName("reciver") var reciver: String = "",
    @SerializedName("status") var status: String = "",
    @SerializedName("themeid") var themeid: String = "",
    @SerializedName("title") var title: String = "",
    @SerializedName("type") var mRedPacketSessionType: String = "",
    @SerializedName("walletid") var walletid: String = "",
    @SerializedName("number") var number: Int? = 1
)
