/*
 * Groups broadcast action, event, package and activity class name strings as constants on a
 * companion object, so they are read without an instance.
 */
package app.config2

abstract class AppConstants {
    companion object {
        const val unreadMsgAction: String = "com.xinghuo.jingxin.fc.unreadmsg"

        const val unreadMessageEvent: String = "im.unread.message"

        const val getUnreadMessageAction: String = "get.im.unread.message"

        const val jingxinPackage: String = "szga.xinghuo.jingxin"

        const val logoutAction: String = "com.xinghuo.jingxin.logout"

        const val hiBoardHomeActivity: String = "com.xinghuo.hiboard.activity.HomeActivity"
    }
}
