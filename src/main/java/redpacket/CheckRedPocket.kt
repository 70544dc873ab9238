/*
 * Wraps the red-pocket check response, carrying a CheckRedPocketData under data.
 */
package redpacket

import api.ApiResponse
import com.google.gson.annotations.SerializedName

data class CheckRedPocket(
    @SerializedName("data")
    val data: CheckRedPocketData = CheckRedPocketData()
) : ApiResponse()
