package ak.im.module

/**
 * An account used on this device, as listed for switching or restoring accounts: the user name
 * on its server (unitId), the login phone and its country, the server, the saved password and
 * whether it is kept.
 */
class AccountInfo {
    var unitId: String? = null
    var uName: String? = null
    var phone: String = ""
    var isUserPhone: Boolean = false
    var countryName: String? = null
    var countryCode: String? = null
    var countryRegion: String? = null
    var ent: Server = Server()
    var serverId: String? = null
    var headUrl: String? = null
    var pwd: String? = null
    var savePwdTag: Int = 0

    override fun toString(): String {
        return "AccountInfo(unitId=$unitId, uName=$uName, phone=$phone, isUserPhone=$isUserPhone, " +
                "server=${ent.enterpriseId}, savePwdTag=$savePwdTag)"
    }
}
