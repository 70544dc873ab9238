/*
 * Queries the status of other servers with a get IQ and decodes the reply. The request carries no
 * payload: getIQChildElementBuilder writes an empty req element. On the receiving side, Provider
 * creates a bare instance and passes every text event to parseResults. parseResults skips decoding
 * when the IQ type is error and otherwise fills mResponse.
 */
package app.smack

import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import im.utils.Log
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class RemoteServerStatusIQ : BaseAkIQ {
     private var responseText: String? = null
     var mResponse: Akeychat.OtherServersStatusResponse? = null

     private var sendRequest: Boolean = false

    constructor() : super("getotherserverstatus", "http://akey.im/protocol/xmpp/iq/getotherserverstatus") {
        sendRequest = false
    }

    /**
     * Addresses come from the caller's IqFromTo. Nothing else is stored because the request has no
     * parameters.
     */
    constructor(ft: IqFromTo) : super("getotherserverstatus", "http://akey.im/protocol/xmpp/iq/getotherserverstatus") {
        this.type = IQ.Type.get
        setTo(ft.to)
        setFrom(ft.from)
        sendRequest = true
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (sendRequest) {
            // An empty string is not null, so optElement still writes a req element with no
            // content.
            xml.optElement("req", "")

        } else {
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    /** Decodes the base64 text of the provided XML parser into the response,
     * unless this IQ is of type error.
     */
    @Throws(Exception::class)
    fun parseResults(parser: XmlPullParser) {
        // Despite the Throws annotation, every exception is caught and logged here, so none
        // reaches the caller.
        try {
            // Stored before the type check, so even an error IQ keeps its text and echoes it as
            // result.
            responseText = parser.text
            if (type == IQ.Type.error) {
                Log.w("RemoteServerStatusIQ", "error iq return")
                return
            }
            Log.i("RemoteServerStatusIQ", "devtest $responseText")
            mResponse = Akeychat.OtherServersStatusResponse.parseFrom(Base64Codec.decode(responseText))
            // The helper receives the decoded result and the response, and its return value
            // becomes mResponse.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (ioe: Exception) {
            ioe.printStackTrace()
            Log.w("RemoteServerStatusIQ", "encounter excp in parse results" + ioe.message)
        }

    }

    class Provider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, arg1: Int): IQ {
            val iq = RemoteServerStatusIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                // Only the getotherserverstatus end tag ends the loop, and every text event before
                // it is passed to parseResults.
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "getotherserverstatus") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                }
            }
            return iq
        }
    }
}
