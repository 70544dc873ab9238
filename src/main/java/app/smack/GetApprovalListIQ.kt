/*
 * Requests and decodes an approval list for a username, using a get IQ whose addresses come from
 * the supplied IqFromTo. Outgoing IQs carry the base64 protobuf request in a req element. Incoming
 * IQs are built by Provider and decoded by parseResults into mResponse. There is no result getter,
 * so callers read mResponse directly.
 */
package app.smack

import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import im.utils.Log
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class GetApprovalListIQ : BaseAkIQ {
    private var responseText: String? = null
    var mResponse: Akeychat.GetApprovalListResponse? = null
    /**
     * Assigned only by the request constructor. The no-arg form keeps the initial value, which is
     * never serialized because sendRequest stays false.
     */
    private var username = ""
    private var sendRequest: Boolean = false

    constructor()
            : super("getapprovelist", "http://akey.im/protocol/xmpp/iq/getapprovelist") {
        sendRequest = false
    }

    constructor(fromTo: IqFromTo, n: String)
            : super("getapprovelist", "http://akey.im/protocol/xmpp/iq/getapprovelist") {
        this.type = IQ.Type.get
        // Unlike the IQs built from AppConfigManager and UserManager, this one takes its addresses
        // from the caller.
        setTo(fromTo.to)
        setFrom(fromTo.from)
        username = n
        sendRequest = true
    }

    /** Decodes the base64 text of the provided XML parser into the response.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            mResponse = Akeychat.GetApprovalListResponse.parseFrom(Base64Codec.decode(responseText))
            // Decodes without logging success. Failures are caught and logged below, leaving
            // mResponse unchanged.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (ioe: Exception) {
            ioe.printStackTrace()
            Log.w("GetApprovalListIQ", "encounter excp in parse results" + ioe.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (sendRequest) {
            val builder = Akeychat.GetApprovalListRequest.newBuilder()
            builder.username = username
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))

        } else {
            // Echoes the raw reply text only after parseResults has stored it.
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    class Provider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, arg1: Int): IQ {
            val iq = GetApprovalListIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                // Only the getapprovelist end tag stops reading. Each text event is decoded and
                // replaces the previous one.
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "getapprovelist") {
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
