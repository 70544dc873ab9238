package ak.im.uitls

import ak.application.AKApplication
import android.graphics.Bitmap
import im.sdk.manager.MessageManager
import im.sdk.manager.UserManager
import im.utils.BitmapSaver
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.PinyinUtils
import im.utils.QRCodeUtil
import im.utils.StringUtils
import im.utils.TimeUtils
import redpacket.ChatMessageHolder2

/**
 * Checks for the test screen: test messages sent through the normal send path, and a self-test
 * of the local helpers whose report is shown as text.
 */
class AKCUnitTest {

    companion object {

        enum class MsgType { TEXT, IMAGE }

        /**
         * Sends one numbered test message to the user's own account (toSelf) or to the open chat,
         * as burn-after-read when burn is set. An image message carries a QR code of its number.
         */
        @JvmStatic
        fun sendMessage(type: MsgType, toSelf: Boolean, burn: Boolean) {
            val me = UserManager.getInstance().userMe.jid
            val with = if (toSelf) me else AKApplication.getsCurrentChatUser() ?: me
            val destroy = if (burn) "burn_after_read" else "never_burn"
            val text = "test-" + TimeUtils.getRightTime()
            val message = when (type) {
                MsgType.TEXT -> MessageManager.generateOneTextMessage(text, text, "single", with, destroy, null, "")
                MsgType.IMAGE -> {
                    val path = FileUtil.genTempFilePath(".png")
                    BitmapSaver.saveBitmapFile(QRCodeUtil.encodeAsBitmapT(text, null), path, Bitmap.CompressFormat.PNG)
                    MessageManager.generateOneImageMessage(path, with, "single", "", destroy, 0, null, null, null, true)
                }
            }
            EventBusHelper.sendEvent(ChatMessageHolder2(message))
        }

        /** Runs the self-test and hands its report, one line per check, to resultCB. */
        @JvmStatic
        fun test(resultCB: (String) -> Unit) {
            val report = StringBuilder()
            check(report, "pinyin") { PinyinUtils.getPingYin("测试") == "ceshi" }
            check(report, "time") {
                val now = (TimeUtils.getRightTime() / 1000) * 1000
                TimeUtils.str2Long(TimeUtils.getDate(now), "yyyy-MM-dd HH:mm:ss") == now
            }
            check(report, "size") { FileUtil.longSizeToStr(1536) == "1.50KB" }
            check(report, "qrcode") {
                val text = StringUtils.genMessageUniqueId()
                QRCodeUtil.readQRCodeInfoFromBitmapByRX(QRCodeUtil.encodeAsBitmapT(text, null)).blockingFirst() == text
            }
            check(report, "file") {
                val path = FileUtil.genTempFilePath(".txt")
                val text = StringUtils.genMessageUniqueId()
                FileUtil.write(path, text) && FileUtil.readFile(java.io.File(path)) == text && FileUtil.deleteFile(path)
            }
            resultCB(report.toString())
        }

        private fun check(report: StringBuilder, name: String, test: () -> Boolean) {
            val result = try {
                if (test()) "OK" else "FAILED"
            } catch (e: Throwable) {
                "ERROR " + e.message
            }
            report.append(name).append(": ").append(result).append('\n')
        }
    }
}
