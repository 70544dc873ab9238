package ak.im.module

/**
 * The other party of a friend notification as the server sends it inside the notification body
 * (read with Gson, so the property names are the JSON keys).
 */
data class RemoteUser(
    var nick: String = "",
    var akeyid: String = "",
    var thumbkey: String = "",
    var serverId: String = ""
)
