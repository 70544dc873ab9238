/*
 * Wraps the pocket-check API response, carrying its payload under the data key.
 */
package redpacket

import api.ApiResponse
import com.google.gson.annotations.SerializedName

data class CheckPocket(
    @SerializedName("data")
    val data: CheckPocketData = CheckPocketData()
) : ApiResponse()
