/*
 * Wraps a server-info reply: a return code (declared default 200), a description and the list of
 * ServerInfo entries under server_infos.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

data class ServerInfoReturn (
    @SerializedName("return_code")
        val returnCode: Int = 200,
    @SerializedName("description")
        val description: String = "",
    @SerializedName("server_infos")
        val list: ArrayList<ServerInfo>
)
