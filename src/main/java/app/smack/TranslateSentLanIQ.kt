/*
 * Builds a get-type IQ asking the server to translate an outgoing message into a target language,
 * and parses the reply into a TranslateInfoIQResponse. The request constructor stores the chat
 * configuration, text, id, target language and optional ignore list, and addresses the IQ from the
 * current user's JID to the server's XMPP domain. getIQChildElementBuilder turns these into a
 * Base64 protobuf req element, adding geo and location from the current server's discover instance
 * when present. The provider creates an empty instance and passes every text event up to the
 * closing send_msg_translate tag to parseResults.
 */
package app.smack

import ak.im.module.AKCDiscoverInstance
import ak.im.module.TranslateConfigData
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class TranslateSentLanIQ : BaseAkIQ {

    companion object {
        private const val TAG = "TranslateSentLanIQ"
    }

    private var isRequest = false

    private var resultText: String? = null

    constructor() : super("send_msg_translate", "http://akey.im/protocol/xmpp/iq/send_msg_translate") {
        this.isRequest = false
    }

    /**
     * Set only by the request constructor and dereferenced with !! while building, so a request
     * must come from that constructor.
     */
    private var config: TranslateConfigData? = null
    var content: String = ""
    var id: String = ""
    var lan: String = ""
    /**
     * Sent only when non-empty; the empty default leaves the protobuf field unset.
     */
    var ignoreList = ""

    var mResponse: Akeychat.TranslateInfoIQResponse? = null

    var value: Any? = null

    /**
     * Sender and recipient are read from the user and app config managers at construction time, so
     * the IQ targets whichever server is configured at that moment.
     */
    constructor(data: TranslateConfigData, content: String, id: String, targetLan: String, ignoreStr: String = "") : super("send_msg_translate", "http://akey.im/protocol/xmpp/iq/send_msg_translate") {
        this.type = IQ.Type.get
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain())
        setFrom(UserManager.getInstance().getUserMe().getJID())
        this.isRequest = true
        this.config = data
        this.content = content
        this.id = id
        this.lan = targetLan
        this.ignoreList = ignoreStr
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text
            // Each text event is decoded in full. On failure the exception is logged and the
            // previous mResponse is kept, although resultText already holds the new text.
            mResponse = Akeychat.TranslateInfoIQResponse.parseFrom(Base64Codec.decode(resultText))
            mResponse =
                    IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse) as Akeychat.TranslateInfoIQResponse?
            Log.debug(TAG, mResponse.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.TranslateInfoRequest.newBuilder()
            // Maps the stored integer chat type onto the protobuf enum by comparing it with each
            // enum's number. Any value other than group, mass-send or feedback, such as an unknown
            // number, falls back to SingleChat.
            val chatType = when(config!!.chatType) {
                Akeychat.ChatType.GroupChat.number-> Akeychat.ChatType.GroupChat
                Akeychat.ChatType.MassSend.number-> Akeychat.ChatType.MassSend
                Akeychat.ChatType.FeedbackChat.number-> Akeychat.ChatType.FeedbackChat
                else -> Akeychat.ChatType.SingleChat}
            builder.setType(chatType)
            // Only the part of the peer address before the first @ is sent, so user@host gives
            // user. An address without @ is sent whole.
            builder.setPeername(config!!.with.split("@")[0])
            builder.setContent(content)
            builder.setRandomId(id)
            if (ignoreList.length > 0) {
                builder.setIgnoreListStr(ignoreList)
            }
            // This local id shadows the message id property, which was already sent as the random
            // id above. Here it holds the server id used to look up the discover instance.
            var id = AppConfigManager.getInstance().getServerId()
            var ins = AKCDiscoverInstance.queryDiscoverInstanceBy(id)
            builder.setTargetLang(lan)
            // Geo and location are added only when a discover instance exists for that server and
            // has them; otherwise the fields stay unset.
            ins?.geo?.let { builder.setGeo(it) }
            ins?.location?.let { builder.setLoc(it) }
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
            Log.debug(TAG, builder.build().toString())
        } else if (resultText != null) {
            xml.optElement("result", resultText)
        }

        return xml

    }

    class TranslateSentLanIQProvider : IQProvider<IQ>() {

        /**
         * Loops until an end tag named send_msg_translate. Text events anywhere in between go to
         * parseResults, and other event types are ignored.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            var isEnd = false
            val iq = TranslateSentLanIQ()
            while (!isEnd) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "send_msg_translate") {
                            isEnd = true
                        }
                    }
                }
            }
            return iq
        }
    }
}
