/*
 * Copies one protobuf last-seen record into plain mutable properties at construction, so callers
 * can read the username, online devices, timestamp and status without the protobuf type.
 */
package ak.im.module

import com.asim.protobuf.Akeychat

class UserLastSeenData(info: Akeychat.UserLastSeenInfo) {
    var username: String? = null
    var onlineDevice: HashSet<String>? = null
    var lastSeenTimestamp: Long? = null
    var onlineStatus: Akeychat.UserOnlineStatus? = null

    init {
        username = info.username
        // Building a set drops any duplicate device entries from the repeated list.
        onlineDevice = HashSet(info.onlineDeviceList)
        lastSeenTimestamp = info.lastSeenTimestamp
        onlineStatus = info.userOnlineStatus
    }

    override fun toString(): String {
        return "UserLastSeenData(username=$username, onlineDevice=$onlineDevice, lastSeenTimestamp=$lastSeenTimestamp, onlineStatus=$onlineStatus)"
    }

}
