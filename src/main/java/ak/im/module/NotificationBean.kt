/*
 * Holds one notification payload decoded from JSON, flattening requester and receiver details,
 * group data, chat content and complaint records into one shape. Each annotated property is bound
 * to its JSON key. Every constructor parameter has a default, so Kotlin emits a no-argument
 * constructor and Gson leaves absent keys at their defaults.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * notificationType and needNoticeUser have no annotation, so they map to JSON keys of the same
 * names. The var fields can be changed after parsing, while the val fields stay fixed. For
 * example, input {"mucroom":"g1"} gives mucroom "g1", every other string empty, needNoticeUser
 * true and remoteUser null. Counts such as canceled_count arrive as text and must be parsed before
 * any arithmetic.
 */
data class NotificationBean(
    var notificationType: String = "",
    var needNoticeUser: Boolean = true,
    @SerializedName(value = "requester")
    var requester: String = "",
    @SerializedName(value = "requesterJid")
    var requesterJid: String = "",
    @SerializedName(value = "receiver")
    var receiver: String = "",
    @SerializedName(value = "receiverJid")
    var receiverJid: String = "",
    @SerializedName(value = "reason")
    val reason: String = "",
    @SerializedName(value = "requester_nickname")
    val requesterNickName: String = "",
    //群id
    @SerializedName(value = "mucroom")
    val mucroom: String = "",
    //操作的人
    @SerializedName(value = "operator")
    val operator: String = "",
    //退群的类型
    @SerializedName(value = "type")
    val exitGroupType: String = "",
    //群头像
    @SerializedName(value = "avatarurl")
    val groupAvatarUrl: String = "",
    //群昵称
    @SerializedName(value = "mucroomnickname")
    val groupNickName: String = "",
    @SerializedName(value = "remoteUser")
    var remoteUser: RemoteUser? = null,

    //聊天通知相关信息=========================
    @SerializedName(value = "content")
    val content: String = "",

    /////////////投诉相关=========================================
    @SerializedName(value = "complainer")
    val complainer: String = "",
    @SerializedName(value = "target_type")
    val target_type: String = "",
    @SerializedName(value = "id")
    val id: String = "",
    @SerializedName(value = "target_username")
    val target_username: String = "",
    @SerializedName(value = "target_mucroom")
    val target_mucroom: String = "",
    @SerializedName(value = "added_complain_count")
    val added_complain_count: String = "",
    @SerializedName(value = "status")
    val status: String = "",
    @SerializedName(value = "complain_type")
    val complain_type: String = "",
    @SerializedName(value = "first_phone")
    val first_phone: String = "",
    @SerializedName(value = "content_type")
    val content_type: String = "",
    @SerializedName(value = "new_complain_type")
    val new_complain_type: String = "",
    @SerializedName(value = "canceled_count")
    val canceled_count: String = "",
    @SerializedName(value = "detail_id")
    val detail_id: String = "",
) {
    // These are compile-time String constants, so any check against them is an exact,
    // case-sensitive text comparison; the class itself does not read them.
    companion object {
        const val CANCELED = "canceled"
        const val CLOSE = "close"
        const val PENDING = "pending"
        const val ADDED = "added"
        const val PLATFORM_PENDING = "platform_pending"
        const val PLATFORM_PROCESSING = "platform_processing"
        const val HANDLED = "handled"
        const val PLATFORM_HANDLED = "platform_handled"
    }
}
