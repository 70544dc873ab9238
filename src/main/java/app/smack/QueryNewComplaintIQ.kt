/*
 * Requests the complaint history for an ID and a page index, and parses the reply into a
 * ComplainHistoryResponse. The two-argument constructor builds a get request, and
 * getIQChildElementBuilder encodes a ComplainHistoryRequest carrying both values under req. The
 * provider builds a reply with the no-argument constructor and passes each text node to
 * parseResults, which decodes and parses it into mResponse. For a reply, the builder writes the
 * raw text back under result.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log

import com.asim.protobuf.Akeychat

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class QueryNewComplaintIQ : BaseAkIQ {
     private var responseXml: String? = null
     var mResponse: Akeychat.ComplainHistoryResponse? = null
     /**
      * Defaults to 1 and is overwritten only by the request constructor; replies keep 1 but never
      * write it.
      */
     private var index = 1
     /**
      * True only for outgoing requests; it selects the req branch in getIQChildElementBuilder.
      */
     private var isRequest = false
     private var requestId: String? = null

    constructor() : super("complain_history", "http://akey.im/protocol/xmpp/iq/complain_history") {
        isRequest = false
    }

    /**
     * The index is passed through unchanged, so the caller decides which page is requested.
     */
    constructor(key: String, index: Int) : super("complain_history", "http://akey.im/protocol/xmpp/iq/complain_history") {
        setType(Type.get)
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.requestId = key
        this.index = index
    }

    private fun parseResults(xpp: XmlPullParser) {
        try {
            // The raw Base64 text is stored before decoding, so a failed decode still leaves it
            // set for echoing.
            responseXml = xpp.text
            var protobufData = Base64Codec.decode(responseXml)
            mResponse = Akeychat.ComplainHistoryResponse.parseFrom(protobufData)
            // The cast is nullable: a null from the helper is accepted, and any other type throws
            // into the catch.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse) as Akeychat.ComplainHistoryResponse?
            Log.debug(TAG, "QueryNewComplaintIQ rep is " + mResponse)
        } catch (e: java.lang.Exception) {
            // A failure is only logged, and any earlier mResponse is kept.
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")

        if (isRequest) {
            val req = Akeychat.ComplainHistoryRequest.newBuilder()
            req.setId(requestId)
            // Example: key "k" with index 2 produces a request with id "k" and index 2, which is
            // then Base64-encoded into req.
            req.setIndex(index)

            Log.debug(TAG, "req is " + req.build())
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else {
            // A reply without text writes no result element.
            if (responseXml != null) {
                xml.optElement("result", responseXml)
            }
        }
        return xml
    }

    class QueryNewComplaintProvider: IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = QueryNewComplaintIQ()
            var done = false

            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {}
                    // Each text event is parsed, and a later text node replaces the result of an
                    // earlier one.
                    XmlPullParser.TEXT ->  iq.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        // Only the closing complain_history tag ends the loop, matching the
                        // element name passed to BaseAkIQ.
                        if (parser.name == "complain_history") {
                            done = true;
                        }
                    }
                }
            }
            return iq
        }
    }

    companion object {
        private const val TAG = "QueryNewComplaintIQ"
    }
}
