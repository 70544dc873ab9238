package ak.im.module

/**
 * The user's privacy settings as stored in the private info table: receipts, notification
 * sound, who may find the user, touch id, counters of protected actions, ID number and the
 * user's data security level.
 */
class PrivacyConfig {
    var destroyReceipts: Boolean = false
    var recvAndReadReceipts: Boolean = false
    var showReceipts: Boolean = false
    var messageNoticeVoice: Boolean = false
    var searchAsimIds: Boolean = false
    var searchPhoneNums: Boolean = false
    var publicSwitch: Boolean = false
    var touchId: Boolean = false
    var noShotCount: Long = 0
    var remoteDestroyCount: Long = 0
    var unstableCount: Long = 0
    var sipCount: Long = 0
    var idNO: String? = null
    var userDLPLevel: String? = null
}
