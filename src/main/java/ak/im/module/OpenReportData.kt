package ak.im.module

/**
 * A report page the app was opened for by a link: the server and phone (with its country calling
 * code, ccc) it is meant for, the page, when the link came, whether the server was already looked
 * up for it and how many logins have checked it.
 */
data class OpenReportData(
    var serverId: String = "",
    var phone: String = "",
    var ccc: String = "",
    var url: String = "",
    var time: Long = 0,
    var hadAutoSearch: Boolean = false,
    var checkTimes: Int = 0
)
