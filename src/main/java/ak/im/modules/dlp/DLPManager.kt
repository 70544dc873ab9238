/*
 * Keeps the app's data-leak-prevention state in one shared instance and decides whether a file
 * message may be shown to the current user. Security settings chosen for outgoing files are stored
 * per file path in mDLPInfoMap. generateOneGenFileMsgExtra copies them onto the message attachment
 * and turns default values into null. When a message is read, null fields are turned back into
 * defaults. Visibility checks compare the user's level with the file level, then test the user
 * name, the device name "Android" and the server area against the attachment's lists.
 */
package ak.im.modules.dlp

import app.im.DrawableResources2
import ak.im.module.ChatMessage
import ak.im.module.CurrentDLPExtraInfo
import ak.im.module.DLPDevicesInfo
import ak.im.module.DLPLevelInfo
import app.ui.util.ViewUtils
import com.asim.protobuf.Akeychat
import android.widget.ImageView
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.UserManager
import im.utils.Log

/**
 * The constructor is private and getInstance returns InstanceHolder.INSTANCE, so every caller
 * shares the fields below.
 */
class DLPManager private constructor() {
    // 当前数据防泄漏力度
    var mCurrentMode: DLPModeEnum = DLPModeEnum.VIEW_MODE
    var mGroupSimpleName = ""
    // 文件路径对应的安全信息
    val mDLPInfoMap = mutableMapOf<String, DLPInfo?>()
    // 当前DLP配置的附加信息
    var mDLPConfigExtraInfo: CurrentDLPExtraInfo? = null


    private object InstanceHolder {
        val INSTANCE = DLPManager()
    }


    companion object {
        private val lazyInstance by lazy { loadInstance() }

        private fun loadInstance(): DLPManager {
            return InstanceHolder.INSTANCE
        }

        //密级
        private val levelNames = listOf(
                "NO_CONFIDENTIAL", //无密级
                "CONFIDENTIAL",    //秘
                "SECRET",          //机密
                "TOP_SECRET"       //绝密
        )

        //密级列表
        private val topSecretLevel = DLPLevelInfo("绝密", "TOP_SECRET")
        private val secretLevel = DLPLevelInfo("机密", "SECRET")
        private val confidentialLevel = DLPLevelInfo("秘密", "CONFIDENTIAL")
        private val publicLevel = DLPLevelInfo("公开", "NO_CONFIDENTIAL")
        /**
         * Listed from highest to lowest, the reverse of levelNames, and returned in this order by
         * getDlpLevelList.
         */
        private val levelList = listOf(
                topSecretLevel, secretLevel, confidentialLevel, publicLevel
        )

        //设备列表
        private val androidDevice = DLPDevicesInfo("Android", "Android")
        private val iosDevice = DLPDevicesInfo("iOS", "iOS")
        private val windowsDevice = DLPDevicesInfo("Windows", "Windows")
        private val macDevice = DLPDevicesInfo("macOS", "macOS")
        private val linuxDevice = DLPDevicesInfo("Linux", "Linux")
        private val deviceList = listOf(
                androidDevice, iosDevice, windowsDevice, macDevice, linuxDevice
        )
        /**
         * Serves as the "all devices" default. transformDLPNullValue2Default fills it in, and
         * transformDLPDefaultValue2Null turns an equal list back into null.
         */
        private val deviceNames = deviceList.map { it.deviceName }
        //区域列表
        private val serverAreas: List<Akeychat.ServerArea> = AppConfigManager.getInstance().serverAreaList
        private val areaNames = serverAreas.map { it.areaName }

        fun getInstance(): DLPManager = lazyInstance


        //用户密级不低于文件密级时才允许访问
        @JvmStatic
        fun compareDLPLevel(userLevel: String, fileLevel: String): Boolean {
            // A name not in levelNames gives -1. Example: user SECRET (2) against file
            // CONFIDENTIAL (1) gives true. An unknown user level (-1) fails even against
            // NO_CONFIDENTIAL (0), and an unknown file level passes for every known user level.
            val indexUser = levelNames.indexOf(userLevel)
            val indexFile = levelNames.indexOf(fileLevel)
            return (indexUser >= indexFile)
        }

        // 对生成的文件消息添加DLP信息
        @JvmStatic
        fun generateOneGenFileMsgExtra(chatMessage: ChatMessage, filePath: String) {
            //  先获取filePath,添加DLPInfo
            val dlpInfo = getInstance().mDLPInfoMap[filePath]
            val attachment = chatMessage.attachment
            // A missing key and a key nulled by setNullDLPInfo both take the else branch. The
            // transform changes the stored object in place, and nothing is set when the message
            // has no attachment.
            if (null != dlpInfo) {
                val dlpInfo = transformDLPDefaultValue2Null(dlpInfo)
                attachment?.dlpInfo = dlpInfo
            } else {
                val nullValueDLPInfo = getNullValueDLPInfo()
                attachment?.dlpInfo = nullValueDLPInfo
                Log.i("DLPManger", "set DLPInfo in default")
            }
        }

        fun getDlpDevicesList(): List<DLPDevicesInfo> {
            return deviceList
        }

        fun getDlpLevelList(): List<DLPLevelInfo> {
            return levelList
        }

        // 获取消息中的参数封装类，取消息的安全参数
        @JvmStatic
        fun getMsgDLPDetailsWrapper(chatMessage: ChatMessage): DLPInfo {
            // When the attachment has DLP info, that same object is filled with defaults, so the
            // attachment holds the default values afterwards.
            val dlpInfo = chatMessage.attachment?.dlpInfo ?: DLPInfo()
            return transformDLPNullValue2Default(dlpInfo)
        }

        // 创建各项安全属性均为空的DLPInfo
        @JvmStatic
        fun getNullValueDLPInfo(): DLPInfo {
            return DLPInfo().apply {
                levelName = null
                devicesNameList = null
                areaNameList = null
                accessUserNameList = null
            }
        }

        fun getServerAreaList(): List<Akeychat.ServerArea> {
            return serverAreas
        }

        // 清空指定文件列表的安全属性
        @JvmStatic
        fun setNullDLPInfo(filePathList: List<String>) {
            filePathList.forEach { path ->
                getInstance().mDLPInfoMap[path] = null
            }
        }

        // 01 设置用户密级图标
        @JvmStatic
        fun setUserDLPIcon(@NonNull imageView: ImageView, visibility: Boolean) {
            if (!visibility) {
                ViewUtils.gone(imageView)
                return
            }
            // NO_CONFIDENTIAL and any unknown name hide the view. iconRes starts at the
            // confidential icon, so it has a value in every branch before the load below.
            val userDLPLevel = AppConfigManager.getInstance().userDLPLevel
            ViewUtils.visible(imageView)
            var iconRes = DrawableResources2.ic_dlp_confidential
            when (userDLPLevel) {
                "TOP_SECRET" -> {
                    iconRes = DrawableResources2.ic_dlp_top
                }
                "NO_CONFIDENTIAL" -> {
                    ViewUtils.gone(imageView)
                }
                "SECRET" -> {
                    iconRes = DrawableResources2.ic_dlp_secret
                }
                "CONFIDENTIAL" -> {
                    iconRes = DrawableResources2.ic_dlp_confidential
                }
                else -> ViewUtils.gone(imageView)
            }
            GlideImageManager.getInstance().loadImageFromResource(imageView, iconRes)

        }

        /**
        1、用户、文件的安全级别权限判断通过后
        2、判断当前登录的用户权限是否在可访问用户列表中
        3、判断接入设备是否被文件接收
        4、判断当前服务器是否被文件接收
         **/
        @JvmStatic
        fun showDLPSourceByAttachment(@Nullable info: DLPInfo?): Boolean {
            // Checks run in the order level, user, device, area, and the first failure returns
            // false.
            if (info == null) return true
            // 按照指定规则显示，则进行数据可见控制。否则默认显示内容
            //用户密级不低于文件密级时才允许访问
            val userDLPLevel = AppConfigManager.getInstance().userDLPLevel
            // A file without a level counts as NO_CONFIDENTIAL, the lowest rank.
            if (!compareDLPLevel(userDLPLevel, info.levelName ?: "NO_CONFIDENTIAL"))
                return false

            // 查看当前消息是否被允许查看
            if (info.accessUserNameList != null && info.accessUserNameList!!.isNotEmpty()) {
                if (!info.accessUserNameList!!.contains(UserManager.getInstance().userMe.name)) return false
            }

            // This client always checks for "Android", the name used in deviceList, so a list
            // without that exact string hides the message.
            if (info.devicesNameList != null && info.devicesNameList!!.isNotEmpty()) {
                // 判断接入设备是否被文件接收
                if (!info.devicesNameList!!.contains("Android")) return false
            }

            val enterpriseId = AppConfigManager.getInstance().server.area
            if (enterpriseId.isNullOrEmpty()) Log.e("DLPManger","info?.enterpriseID is null or empty info is null ?= ${info == null}")
            var canShow = false
            // 读取到服务器的区域id后，若在info.areaNameList中找不到对应的区域id，则该区域的用户不可见
            // enterpriseId为空时默认可见
            if (enterpriseId.isNullOrEmpty()) {
                canShow = true
            } else {
                // Example: with server area "A", a list ["A","B"] shows the message, ["B"] hides
                // it, and an empty list shows it.
                if (info.areaNameList != null && info.areaNameList!!.isNotEmpty()) {
                    canShow = info.areaNameList!!.contains(enterpriseId)
                } else canShow = true
            }
            if (!canShow) return false
            return true
        }


        // 04 控制消息级别是否可以点开
        @JvmStatic
        fun showDLPSourceFile(@Nullable message: ChatMessage?): Boolean {
            if (message == null) {
                return true
            }
            // Messages with no attachment or no DLP info can always be opened.
            val dlpInfo = message.attachment?.dlpInfo
            if (dlpInfo != null) {
                // 消息带有安全属性时进行可见性判断
                return showDLPSourceByAttachment(dlpInfo)
            }
            return true
        }

        // 将dlpInfo中的默认值去除
        @JvmStatic
        fun transformDLPDefaultValue2Null(dlpInfo: DLPInfo): DLPInfo {
            // Undoes transformDLPNullValue2Default, so a round trip through both methods leaves
            // unset fields null. The passed object is changed and returned.
            dlpInfo.levelName = if (dlpInfo.levelName == "NO_CONFIDENTIAL") {
                null
            } else {
                dlpInfo.levelName
            }
            // Lists are compared element by element in order. All five names in deviceList order
            // become null, but the same names in another order are kept.
            dlpInfo.devicesNameList = if (dlpInfo.devicesNameList == deviceNames) {
                null
            } else {
                dlpInfo.devicesNameList
            }

            dlpInfo.areaNameList = if (dlpInfo.areaNameList == areaNames) {
                null
            } else {
                dlpInfo.areaNameList
            }
            return dlpInfo
        }

        // 将 dlpInfo 中的空值改为默认值
        @JvmStatic
        fun transformDLPNullValue2Default(dlpInfo: DLPInfo): DLPInfo {
            // Each unset field gets the least restrictive value: the lowest level, all devices and
            // all server areas.
            dlpInfo.levelName = dlpInfo.levelName ?: "NO_CONFIDENTIAL"
            dlpInfo.devicesNameList = dlpInfo.devicesNameList ?: deviceNames
            dlpInfo.areaNameList = dlpInfo.areaNameList ?: areaNames
            return dlpInfo
        }
    }
}
