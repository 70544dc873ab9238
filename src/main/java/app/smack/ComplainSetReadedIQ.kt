/*
 * Builds and reads the complain_set_readed IQ, which carries a list of ids out as a Base64-encoded
 * protobuf request and takes a Base64-encoded protobuf response back. The secondary constructor
 * makes an outgoing set IQ from the current user to the configured XMPP domain. The no-argument
 * constructor serves the provider for incoming packets. The provider reads until the closing
 * complain_set_readed tag and hands each text event to parseResults, which stores the raw text and
 * the decoded response. getIQChildElementBuilder then writes either the req element or the stored
 * raw result, depending on the outgoing flag.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat.ComplainSetReadedRequest
import com.asim.protobuf.Akeychat.ComplainSetReadedResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ComplainSetReadedIQ() : BaseAkIQ("complain_set_readed", "http://akey.im/protocol/xmpp/iq/complain_set_readed") {

    private var rawResponse: String? = null
    private var response: ComplainSetReadedResponse? = null
    /**
     * Only the secondary constructor sets this to true. It decides whether
     * getIQChildElementBuilder writes a request or echoes the received result.
     */
    private var outgoing = false
    private var keys: List<String>? = null

    var mResponse: ComplainSetReadedResponse?
        get() = response
        set(response) {
            this.response = response
        }

    constructor(key: List<String>) : this() {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        outgoing = true
        this.keys = key
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            rawResponse = parser.text
            val tempResponse = ComplainSetReadedResponse.parseFrom(Base64Codec.decode(rawResponse))
            response = tempResponse
            response = IqResponseParamHelper.dealIqResponseParam(tempResponse?.result, response)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.w("ComplaintSetReadIQ", "encounter excp in parse results" + ex.message)
        }

    }


    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (outgoing) {
            val req = ComplainSetReadedRequest.newBuilder()
            req.addAllId(keys)
            val reqProto = req.build()
            xml.optElement("req", Base64Codec.encodeBytes(reqProto.toByteArray()))

        } else {

            // An incoming instance that received no text keeps rawResponse null, and then no
            // result element is written.
            rawResponse?.let { xml.optElement("result", it) }
        }
        return xml
    }

    companion object

    class ComplainSetReadedProvider : IQProvider<IQ>() {

        override fun parse(parser: XmlPullParser, arg2: Int): IQ {
            val msgyj = ComplainSetReadedIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {

                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "complain_set_readed") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    msgyj.parseResults(parser)
                }

            }
            return msgyj
        }

    }

}
