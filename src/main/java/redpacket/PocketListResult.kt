/*
 * Response whose data may be null, holding a paginated pocket list.
 */
package redpacket

import api.ApiResponse
import com.google.gson.annotations.SerializedName

/**
 * Callers must null-check data before reading the list.
 */
data class PocketListResult(@SerializedName("data") val data: PocketListSummary?):ApiResponse()
