/*
 * Holds one JSON record read through Gson: update_time maps to updateTime, and keys missing from
 * the JSON keep the zero or empty defaults.
 */
package redpacket

import com.google.gson.annotations.SerializedName

data class ReceiveDetail (
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("money")
    val money: Double = 0.0,
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("to")
    val to: Int = 0,
    @SerializedName("update_time")
    val updateTime: String = "",
    @SerializedName("username")
    val userName: String = ""
)
