/*
 * Holds one workspace application entry. Its fields are an id, a type, a display name, a URL, an
 * optional description and icon, a platform and a priority. It also has mutable flags for an icon
 * resource, a workflow type, local status and configuration. The companion holds string keys plus
 * fixed ids and priority numbers for three built-in entries.
 */
package ak.im.module

class AKExternalApp(val id: String,
                    var appType: Int,
                    var name: String,
                    var appUrl: String,
                    var des: String?,
                    var platform: String,
                    var iconUrl: String?,
                    var priority: Long) {
    /**
     * Starts at 0 and workflowlType starts empty; both are only set from outside this class.
     */
    var iconRes = 0
    var workflowlType = ""
    var isLocalApp = false
    //是否已配置
    var isConfigured = false

    companion object {
        const val LEAVE = "leave"
        const val LAUNCHED_BY_ME = "launched_by_me"
        const val APPROVED_BY_ME = "approved_by_me"
        const val CC_TO_ME = "cc_to_me"
        //本地应用id
        //我发起的
        const val ID_LAUNCHED_BY_ME = "ID_LAUNCHED_BY_ME"
        //审批我的
        const val ID_APPROVED_BY_ME = "ID_APPROVED_BY_ME"
        //抄送我的
        const val ID_CC_TO_ME = "ID_CC_TO_ME"
        //本地应用优先级
        //审批我的
        const val ID_PRIORITY_APPROVED_BY_ME = 1L
        //我发起的
        const val ID_PRIORITY_LAUNCHED_BY_ME = 2L
        //抄送我的
        const val ID_PRIORITY_CC_TO_ME = 3L
    }
}
