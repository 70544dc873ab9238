/*
 * Asks the server for last-seen data about one group chat room and decodes the reply. The String
 * constructor builds an outgoing get IQ addressed to the server domain and sent from the current
 * user's JID, holding the room name. getIQChildElementBuilder encodes that name into a
 * MucroomLastSeenQueryRequest inside a req element. GetMucLastSeenParser fills a fresh instance
 * through parseResults, and callers read mResponse. isRequest selects between writing the request
 * and echoing the received result text.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat.MucroomLastSeenQueryRequest
import com.asim.protobuf.Akeychat.MucroomLastSeenQueryResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class GetMucLastSeenIQ : BaseAkIQ {
    private var isRequest: Boolean
    /**
     * Set only by the request constructor; it stays null on instances built by the parser.
     */
    private var groupName: String? = null
    var mResponse: MucroomLastSeenQueryResponse? = null
    /**
     * The raw encoded reply text, kept so that a received IQ can be serialized again.
     */
    private var responseText: String? = null

    constructor() : super("get_muc_last_seen", "http://im.example/protocol/xmpp/iq/get_muc_last_seen") {
        isRequest = false
    }

    constructor(groupName: String) : super(
        "get_muc_last_seen", "http://im.example/protocol/xmpp/iq/get_muc_last_seen"
    ) {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.groupName = groupName
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // Stored before decoding, so it stays even when parseFrom throws.
            responseText = parser.text
            mResponse = MucroomLastSeenQueryResponse.parseFrom(Base64Codec.decode(responseText))
            // IqResponseParamHelper receives the decoded result and the response, and its return
            // value replaces mResponse.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
            Log.i(CLASS_TAG, "result :$mResponse")
        } catch (e: Exception) {
            // Logged and swallowed; a failed decode leaves mResponse at its previous value, which
            // starts as null.
            e.printStackTrace()
            Log.w(CLASS_TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder? {
        // Closes the opening tag so that req or result can be nested.
        xml.append(">")
        if (isRequest) {

            val req = MucroomLastSeenQueryRequest.newBuilder()
            // The room name is the only field of the request.
            req.setMucroom(groupName)
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else if (responseText != null) {
            // Echoes the raw reply text for received instances.
            xml.optElement("result", responseText)
        }
        return xml
    }

    class GetMucLastSeenParser : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val getQuestionConfigIQ = GetMucLastSeenIQ()
            var done = false
            // Continues until the closing get_muc_last_seen tag; each text node seen before it is
            // decoded in turn.
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    getQuestionConfigIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "get_muc_last_seen") {
                        done = true
                    }
                }
            }
            return getQuestionConfigIQ
        }
    }

    companion object {
        private const val CLASS_TAG = "GetGroupUsersLastSeenIQ"
    }
}
