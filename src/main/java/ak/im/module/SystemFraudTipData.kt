/*
 * Extends ApiResponse with a fraud tip's title, url and update time, mapped from JSON by Gson.
 */
package ak.im.module

import api.ApiResponse
import com.google.gson.annotations.SerializedName

open class SystemFraudTipData : ApiResponse() {
    @SerializedName("title")
    var title: String = ""

    @SerializedName("url")
    var url: String = ""

    @SerializedName("update_time")
    var update_time: String = ""

    public fun getTime(): Long {
        // An empty update_time gives 0. Any other text goes through toLong, so non-numeric text
        // such as "abc" throws NumberFormatException.
        return if (update_time.length == 0) 0L else update_time.toLong()
    }
}
