/*
 * Builds and parses the translate_info_set IQ, which sets the language for translating received
 * messages and reads back a TranslateInfoSetReponse. The single-argument constructor stores the
 * language and addresses a set request from the current user to the configured server domain,
 * while Provider uses the no-argument constructor for replies. Provider sends each text event to
 * parseResults, which Base64-decodes and parses it into mResponse. Serializing a request also
 * records an app-action checkpoint log containing the language, so the log entry follows every
 * request build.
 */
package app.smack

import ak.im.module.AppAction
import ak.im.module.TranslateConfigData
import ak.im.uitls.AKCCheckPoint
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 消息翻译
 */
class TranslateInfoSetIQ : BaseAkIQ {

    private var request = false
    private var responseText: String? = null
    private var translateConfig: TranslateConfigData? = null
    var mResponse: Akeychat.TranslateInfoSetReponse? = null
    /**
     * Empty on parsed replies; only the request constructor sets it.
     */
    var lan: String = ""
    var value:Any?=null

    constructor() : super(
        "translate_info_set",
        "http://akey.im/protocol/xmpp/iq/translate_info_set"
    ) {
        request = false
    }

    constructor(lan: String) : super(
        "translate_info_set",
        "http://akey.im/protocol/xmpp/iq/translate_info_set"
    ) {
        this.type = IQ.Type.set
        // Server domain and sender JID are read once here, when the IQ is built.
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        request = true
        this.translateConfig = translateConfig
        this.lan = lan
    }

    @Suppress("DELEGATED_MEMBER_HIDES_SUPERTYPE_OVERRIDE")
    class Provider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            // Created with request false so that serializing it echoes the received text.
            val info = TranslateInfoSetIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    // Each text event replaces responseText and is decoded again.
                    XmlPullParser.TEXT -> info.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        if ("translate_info_set" == parser.name) {
                            done = true
                            break
                        }
                    }
                }
            }
            return info
        }
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            this.responseText = parser.text
            this.mResponse = Akeychat.TranslateInfoSetReponse.parseFrom(
                Base64Codec.decode(
                    this.responseText
                )
            )
            // A cast failure here throws and is logged below, leaving the directly parsed
            // mResponse in place.
            this.mResponse= IqResponseParamHelper.dealIqResponseParam(mResponse?.result,mResponse) as Akeychat.TranslateInfoSetReponse?
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(
                "ChangeRcvTranslateLanIQ",
                "encounter excp in parse results" + e.message
            )
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag before req or result is appended.
        xml.append(">")
        if (request) {
            val builder = Akeychat.TranslateInfoSet.newBuilder()
            builder.receiveMsgTranslateLang = lan
            xml.optElement(
                "req",
                Base64Codec.encodeBytes(builder.build().toByteArray())
            )
            // The log runs inside serialization, so each call that builds this request's XML sends
            // another checkpoint entry with the action code and the language.
            var map=HashMap<String,String>()
            map["t"] = AppAction.APP_ACTION_83.value.toString()
            map["tex"]=lan.toString()
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.value)

        } else {
            val b1 = this.responseText
            if (b1 != null) {
                xml.optElement("result", b1)
            }
        }
        return xml
    }

    companion object
}
