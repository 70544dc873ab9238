/*
 * Mutable holder of translation settings for the peer named by with; its only behaviour is
 * toString.
 */
package ak.im.module

class TranslateConfigData(var with:String){
    /**
     * Starts at -1, as seq and chatType do, until a caller sets it.
     */
    var id = -1
    var openSent = false//是否出站消息打开了
    var openRcv = false//是否入站消息打开了自动翻译
    var seq = -1L//翻译指令AkeyChatMessage的seq也是大seq
    var translateToLan = ""//翻译成什么语言
    var sourceLan = ""//源语言类型
    var hadSetLan = false//是否已经设置了翻译语言
    var chatType = -1//会话类型,包含(单聊,出群,群聊和入群腔和设备到设备）
    var sourceLanMsgSeq:Long = 0//如果你要翻译的是某条消息那么这里会有值

    /**
     * Renders every field, including the constructor's with.
     */
    override fun toString(): String {
        return "TranslateConfigData(id=$id,openSent=$openSent, openRcv=$openRcv, seq=$seq, translateToLan='$translateToLan', with='$with', sourceLan='$sourceLan', hadSetLan=$hadSetLan, chatType=$chatType, sourceLanMsgSeq=$sourceLanMsgSeq)"
    }
}
