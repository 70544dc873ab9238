/*
 * Gson-mapped response that carries one pocket's detail under the JSON key data.
 */
package redpacket

import api.ApiResponse
import com.google.gson.annotations.SerializedName

/**
 * The default PocketDetailData means a caller constructing this without arguments gets empty
 * detail instead of null.
 */
data class PocketDetail(@SerializedName("data") val data: PocketDetailData=PocketDetailData()):ApiResponse()
