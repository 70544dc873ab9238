/*
 * Payload of the pocket-check response, in which every field is an Int that defaults to zero.
 */
package redpacket

import com.google.gson.annotations.SerializedName

data class CheckPocketData(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("isout")
    val isout: Int = 0,
    @SerializedName("time")
    val time: Int = 0,
    @SerializedName("uid")
    val uid: Int = 0
)
