package redpacket

import api.ApiResponse
import com.google.gson.annotations.SerializedName

/**
 * Answer of the wallet summary query; data is null when the server sends none.
 */
data class FortuneResult(@SerializedName("data") val data: FortuneInfo?) : ApiResponse()
