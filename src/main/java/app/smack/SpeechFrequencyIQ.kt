/*
 * Asks the server for the speech frequency limit counts of several sessions at once. The list
 * constructor makes a get request from the current user to the configured XMPP domain.
 * getIQChildElementBuilder adds every session id to a GetSpeechFrequencyLimitCountRequest, which
 * it sends as Base64 in the req element. SpeechFrequencyProvider builds an empty instance from the
 * reply and lets parseResults decode it into mResponse.
 */
package app.smack

import app.smack.IqResponseParamHelper.dealIqResponseParam
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat.GetSpeechFrequencyLimitCountRequest
import com.asim.protobuf.Akeychat.GetSpeechFrequencyLimitCountResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

// 查询会话的发言频率限制次数
class SpeechFrequencyIQ @JvmOverloads constructor() : BaseAkIQ("speechfrequency", "http://akey.im/protocol/xmpp/iq/getspeechfrequency") {
    companion object {}

    /**
     * Because this body runs after this() and the property initializers, isRequest and sessionIds
     * keep the values set here despite being declared below.
     */
    constructor(mucroomname: ArrayList<String>) : this() {
        type = Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.sessionIds = mucroomname
    }
    var mResponse: GetSpeechFrequencyLimitCountResponse? = null

    private var isRequest = false
    private var sessionIds:ArrayList<String>? = null
    private var responseText: String? = null
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val req = GetSpeechFrequencyLimitCountRequest.newBuilder()
            // All ids are added in list order; an empty list yields a request with no session ids.
            req.addAllSessionId(sessionIds)
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else {
            responseText?.also { xml.optElement("result", it) }
        }
        return xml
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            val data = Base64Codec.decode(responseText)
            mResponse = GetSpeechFrequencyLimitCountResponse.parseFrom(data)
            // Whatever dealIqResponseParam returns replaces the decoded response. Failures are
            // logged and leave mResponse unchanged, though responseText already holds the new
            // text.
            mResponse = dealIqResponseParam(mResponse?.result, mResponse) as GetSpeechFrequencyLimitCountResponse?

        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("QuerySpeakFrequencyIQ", "encounter excp in parse results" + e.message)
        }
    }

    class SpeechFrequencyProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val result = SpeechFrequencyIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    XmlPullParser.END_TAG -> if (parser.name == "speechfrequency") {
                        done = true
                    }
                    XmlPullParser.TEXT -> result.parseResults(parser)
                }
            }
            return result
        }
    }


}
