/*
 * Wraps an update response; every key has an alternate, and updateBean stays null without
 * upgrade_info or data.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

data class UpdateResult(
        @SerializedName(value = "return_code", alternate = ["code"]) val returnCode: Int = 0,
        @SerializedName(value = "description", alternate = ["message"]) val description: String = "",
        @SerializedName(value = "upgrade_info", alternate = ["data"]) val updateBean: UpdateBean? = null
)
