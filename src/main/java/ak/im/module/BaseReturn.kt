/*
 * Holds a status code and text, each read by Gson from either of two JSON names.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

data class BaseReturn(
        @SerializedName(value = "return_code", alternate = ["code"])
        val returnCode: Int = 200,
        @SerializedName(value = "description", alternate = ["message"])
        val description: String = ""
)
