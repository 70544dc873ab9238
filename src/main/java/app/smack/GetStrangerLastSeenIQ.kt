/*
 * Asks the server for last-seen data on a list of user names and parses the reply into a
 * StrangerLastSeenQueryResponse. The list constructor builds a get request, and
 * getIQChildElementBuilder encodes it as a StrangerLastSeenQueryRequest under req. The provider
 * builds a reply with the no-argument constructor and hands every text node to parseResults, which
 * Base64-decodes and parses it into mResponse. For a reply, the same builder writes the raw text
 * back under result.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log

import com.asim.protobuf.Akeychat

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class GetStrangerLastSeenIQ : BaseAkIQ {
    private var responseXml: String? = null
    var mResponse: Akeychat.StrangerLastSeenQueryResponse? = null
    /**
     * True only when the list constructor is used; it selects the req branch over the result
     * branch.
     */
    private var isRequest = false

    /**
     * Stays null on replies and is only read when isRequest is true.
     */
    private var usernames: List<String>? = null

    constructor() : super("get_stranger_last_seen", "http://akey.im/protocol/xmpp/iq/get_stranger_last_seen") {
        isRequest = false
    }

    constructor(names: List<String>) : super("get_stranger_last_seen", "http://akey.im/protocol/xmpp/iq/get_stranger_last_seen") {
        setType(Type.get)
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        // The domain and jid come from the managers at construction, so a request built before the
        // user is set up cannot get them.
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.usernames = names
    }

    private fun parseResults(xpp: XmlPullParser) {
        try {
            // Each text event replaces the saved text, so the last text node decides what a reply
            // writes back.
            responseXml = xpp.text
            var protobufData = Base64Codec.decode(responseXml)
            mResponse = Akeychat.StrangerLastSeenQueryResponse.parseFrom(protobufData)
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse) as Akeychat.StrangerLastSeenQueryResponse?
            Log.i(TAG, "result :$mResponse")
        } catch (e: java.lang.Exception) {
            // Decode or parse errors are logged, and mResponse is cleared to null so callers see
            // the failure.
            mResponse = null
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")

        if (isRequest) {
            val req = Akeychat.StrangerLastSeenQueryRequest.newBuilder()
            // Each name becomes one repeated username entry, in list order; ["a","b"] gives two
            // entries, and an empty list gives a request with none.
            req.addAllUsername(usernames)
            // The protobuf bytes are Base64-encoded, so the payload travels as plain element text.
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else {
            // A reply built with no text writes no result element.
            if (responseXml != null) {
                xml.optElement("result", responseXml)
            }
        }
        return xml
    }

    class GetStrangerLastSeenProvider: IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = GetStrangerLastSeenIQ()
            var done = false

            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {}
                    // Text between tags is also sent to parseResults; if it does not decode, the
                    // catch block clears mResponse.
                    XmlPullParser.TEXT ->  iq.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        // The loop stops only at the closing get_stranger_last_seen tag, the name
                        // passed to BaseAkIQ.
                        if (parser.name == "get_stranger_last_seen") {
                            done = true
                        }
                    }
                }
            }
            return iq
        }
    }

    companion object {
        private const val TAG = "GetStrangerLastSeenIQ"
    }
}
