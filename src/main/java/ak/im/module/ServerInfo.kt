/*
 * Holds one server's settings, read by Gson from snake_case JSON keys, with declared defaults for
 * each field; status, infoType and layoutType stay mutable after parsing.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

data class ServerInfo (
    @SerializedName("server_id")
        val server_id: String = "",
    @SerializedName("description")
        val description: String = "",
    @SerializedName("allow_self_add_friend")
        val allow_self_add_friend: Boolean = false,
    @SerializedName("allow_other_add_friend")
        val allow_other_add_friend: Boolean = false,
    @SerializedName("status")
        var status: String = "",
    var infoType: Int = 1,
    var layoutType: Int = 0
)
