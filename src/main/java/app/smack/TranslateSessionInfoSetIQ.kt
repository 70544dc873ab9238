/*
 * Sends one change to a chat session's translation settings and decodes the server's reply. The
 * secondary constructor records the session data, which setting changed (changedNum), its new
 * value and a default language, and addresses a set IQ from the current user to the configured
 * XMPP domain. getIQChildElementBuilder takes the peer name and chat type from the session and
 * fills only the field that changedNum selects. It then writes the Base64-encoded request as req
 * and reports the change through AKCCheckPoint.aliyunLog. The provider builds incoming packets,
 * passing text events to parseResults until the closing translate_session_info_set tag.
 */
package app.smack

import ak.im.module.AppAction
import ak.im.module.TranslateConfigData
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import ak.im.uitls.AKCCheckPoint
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 更新单个会话翻译配置的IQ
 */
class TranslateSessionInfoSetIQ() : BaseAkIQ("translate_session_info_set", "http://akey.im/protocol/xmpp/iq/translate_session_info_set") {


    private var rawResponse: String? = null
    private var response: Akeychat.TranslateSessionInfoSetReponse? = null
    private var outgoing = false
    private var config: TranslateConfigData? = null
    /**
     * 1 means sending translation and needs a Boolean value. 2 means receiving translation and
     * needs a Long. 3 means the sending language and needs a String. Any other number changes no
     * request field. A value of the wrong type makes the cast in getIQChildElementBuilder throw
     * ClassCastException.
     */
    var changedNum = 1
    var value: Any? = null
    var defaultLan: String = ""

    var mResponse: Akeychat.TranslateSessionInfoSetReponse?
        get() = response
        set(response) {
            this.response = response
        }

    constructor(data: TranslateConfigData, changedNum: Int, value: Any, defaultLan: String) : this() {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        outgoing = true
        config = data
        this.changedNum = changedNum
        this.value = value
        this.defaultLan = defaultLan
        Log.i("UpdateSessionTranslateConfigIQ", "$data $changedNum $value $defaultLan")
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            rawResponse = parser.text
            val tempResponse = Akeychat.TranslateSessionInfoSetReponse.parseFrom(Base64Codec.decode(rawResponse))
            response = tempResponse
            response = IqResponseParamHelper.dealIqResponseParam(tempResponse?.result, response)
            Log.w("UpdateSessionTranslateConfigIQ", "changeSessionTranslateConfig:" + response)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.w("UpdateSessionTranslateConfigIQ", "encounter excp in parse results" + ex.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (outgoing) {
            Log.debug("UpdateSessionTranslateConfigIQ", config.toString())
            val req = Akeychat.TranslateSessionInfoSet.newBuilder()
            // Only the text before the first @ is kept, so "user1@host" gives peername "user1". A
            // with value that has no @ is used whole.
            val jids = config!!.with.split("@")
            val to = jids[0]
            req.peername = to
            req.type = if (config!!.chatType == Akeychat.ChatType.GroupChat.number)
                Akeychat.ChatType.GroupChat
            else if (config!!.chatType == Akeychat.ChatType.FeedbackChat.number)
                Akeychat.ChatType.FeedbackChat
            else if (config!!.chatType == Akeychat.ChatType.MassSend.number) {
                Akeychat.ChatType.MassSend
            } else Akeychat.ChatType.SingleChat
            val map = HashMap<String, String>()
            map["pn"] = to
            val peerType = if (config!!.chatType == Akeychat.ChatType.GroupChat.number)
                1
            else
                if (config!!.chatType == Akeychat.ChatType.FeedbackChat.number) 3
                else if (config!!.chatType == Akeychat.ChatType.MassSend.number) 2 else 0//单聊0 1群聊 3客服 2推送通知
            map["pt"] = peerType.toString()
            // The log tag follows changedNum. 1 and 2 have their own actions, and every other
            // number maps to APP_ACTION_85.
            val tag = when (changedNum) {
                1 -> AppAction.APP_ACTION_84.value
                2 -> AppAction.APP_ACTION_82.value
                else -> AppAction.APP_ACTION_85.value
            }
            map["t"] = tag.toString()
            when (changedNum) {
                1 -> {
                    req.sendMsgTranslate = value as Boolean
                    // An empty defaultLan leaves the sending language unset, so only the on/off
                    // flag changes.
                    if (defaultLan.isNotEmpty()) {
                        req.sendMsgTranslateLang = defaultLan
                    }
                    map["tex"] = if (req.sendMsgTranslate) "1" else "0"
                }
                2 -> {
                    val tempValue = value as Long
                    // A value of 57 turns receiving on with seqno 57. Any value of -1 or below
                    // turns it off and sends seqno 0.
                    if (tempValue > -1)
                        req.receiveMsgTranslate = true
                    else
                        req.receiveMsgTranslate = false
                    req.seqno = if (!req.receiveMsgTranslate) 0 else tempValue
                    map["tex"] = if (req.receiveMsgTranslate) "1" else "0"
                }
                3 -> {
                    req.sendMsgTranslateLang = value as String
                    // The log records the new language itself as the tex value, where the other
                    // branches record "1" or "0".
                    map["tex"] = value as String
                }
            }
            val reqProto = req.build()
            Log.debug("UpdateSessionTranslateConfigIQ", "send:$reqProto")
            xml.optElement("req", Base64Codec.encodeBytes(reqProto.toByteArray()))
            // The record is sent each time this builder runs for an outgoing IQ, so building the
            // XML twice logs twice.
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.value)
        } else {
            rawResponse?.let { xml.optElement("result", it) }
        }
        return xml
    }

    companion object

    class TranslateSessionInfoSetProvider : IQProvider<IQ>() {

        public override fun parse(parser: XmlPullParser, arg2: Int): IQ {
            val useraskeyiq = TranslateSessionInfoSetIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {

                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "translate_session_info_set") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Each text event overwrites rawResponse and response, so the last decoded
                    // text wins.
                    useraskeyiq.parseResults(parser)
                }

            }
            return useraskeyiq
        }

    }
}
