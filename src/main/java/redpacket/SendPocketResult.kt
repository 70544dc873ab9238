package redpacket

import api.ApiResponse
import com.google.gson.annotations.SerializedName

/**
 * Answer of sending a red packet; on success data holds the wallet id of the new packet.
 */
data class SendPocketResult(@SerializedName("data") val data: Any?) : ApiResponse()
