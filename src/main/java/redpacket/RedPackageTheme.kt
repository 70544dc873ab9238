/*
 * Parses an ApiResponse whose data key lists theme entries, empty when absent.
 */
package redpacket

import api.ApiResponse
import com.google.gson.annotations.SerializedName

data class RedPackageTheme(
        @SerializedName("data")
        val `data`: List<RedPackageThemeData> = emptyList()
) : ApiResponse()
