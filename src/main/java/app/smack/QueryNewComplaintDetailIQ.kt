/*
 * Requests the details of one complaint by its ID and parses the reply into a
 * ComplainDetailsResponse. The key constructor builds a get request, and getIQChildElementBuilder
 * encodes it as a ComplainDetailsRequest under req. The provider builds a reply with the
 * no-argument constructor and sends each text node to parseResults, which Base64-decodes, parses
 * and post-processes it into mResponse. The same builder writes a reply's raw text back under
 * result.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log

import com.asim.protobuf.Akeychat

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class QueryNewComplaintDetailIQ : BaseAkIQ {
    private var responseXml: String? = null
    var mResponse: Akeychat.ComplainDetailsResponse? = null
    /**
     * Set to true only by the key constructor; it decides whether req or result is written.
     */
    private var isRequest = false
    /**
     * Holds the key passed to the request constructor and stays null on replies.
     */
    private var requestId: String? = null

    constructor() : super("new_complain_details", "http://akey.im/protocol/xmpp/iq/new_complain_details") {
        isRequest = false
    }

    constructor(key: String) : super("new_complain_details", "http://akey.im/protocol/xmpp/iq/new_complain_details") {
        setType(Type.get)
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        // The sender jid and the target domain are read from the managers at construction time.
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        requestId = key
    }

    private fun parseResults(xpp: XmlPullParser) {
        try {
            // Overwritten on every text event, so the last text node is what a reply echoes.
            responseXml = xpp.text
            var protobufData = Base64Codec.decode(responseXml)
            mResponse = Akeychat.ComplainDetailsResponse.parseFrom(protobufData)
            // Because the cast is nullable, a null from the helper leaves mResponse null; any
            // other type throws into the catch below.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse) as Akeychat.ComplainDetailsResponse?
            Log.debug(TAG, "rep is " + mResponse)
        } catch (e: java.lang.Exception) {
            // Errors are logged only, and mResponse keeps its previous value, which is null if
            // nothing parsed before.
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")

        if (isRequest) {
            val req = Akeychat.ComplainDetailsRequest.newBuilder()
            req.setId(requestId)

            // The built request is logged before it is encoded.
            Log.debug(TAG, "req is " + req.build())
            // The protobuf bytes are sent as Base64 text inside req.
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else {
            // A reply that got no text writes no result child.
            if (responseXml != null) {
                xml.optElement("result", responseXml)
            }
        }
        return xml
    }

    class QueryNewComplaintDetailIQProvider: IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = QueryNewComplaintDetailIQ()
            var done = false

            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {}
                    // Every text node, including any between tags, is handed to parseResults.
                    XmlPullParser.TEXT ->  iq.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        // Parsing stops only at the closing new_complain_details tag, the same
                        // name given to BaseAkIQ.
                        if (parser.name == "new_complain_details") {
                            done = true;
                        }
                    }
                }
            }
            return iq
        }
    }

    companion object {
        private const val TAG = "QueryNewComplaintDetailIQ"
    }
}
