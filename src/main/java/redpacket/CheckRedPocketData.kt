/*
 * Holds an amount read from dcn_amount and a transaction id string.
 */
package redpacket

import com.google.gson.annotations.SerializedName

data class CheckRedPocketData(
    @SerializedName("dcn_amount")
    val dcnAmount: Double = 0.0,
    @SerializedName("transid")
    val transid: String = ""
)
