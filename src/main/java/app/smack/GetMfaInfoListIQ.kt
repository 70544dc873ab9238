/*
 * Asks the server for the MFA information list of a given username and decodes the reply. The
 * String constructor builds an outgoing get IQ addressed to the server domain and sent from the
 * current user's JID. getIQChildElementBuilder encodes the username into a req element.
 * GetMfaInfoListParser reads a reply into a fresh instance through parseResults; callers then read
 * mResponse or its result. isRequest, fixed by the constructor, decides whether serialization
 * writes the request or echoes the received text.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat.GetApprovalListRequest
import com.asim.protobuf.Akeychat.GetMFAInfoListResponse
import com.asim.protobuf.Akeychat.OpBaseResult
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class GetMfaInfoListIQ : BaseAkIQ {
    private var isRequest: Boolean
    private  var username: String? = null
    private var responseText: String? = null
    var mResponse: GetMFAInfoListResponse? = null
    
    /**
     * Returns the result of the decoded reply, or null while no reply has been decoded.
     */
    val result : OpBaseResult?
        get() = mResponse?.result

    constructor() : super("mfainfolist", "http://im.example/protocol/xmpp/iq/mfainfolist"
    ) {
        isRequest = false
    }

    /**
     * username is always non-null here; the no-argument constructor leaves it null, and that path
     * never serializes it.
     */
    constructor(name: String) : super(
        "mfainfolist", "http://im.example/protocol/xmpp/iq/mfainfolist"
    ) {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.username = name
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // Keeps the raw text even if decoding below throws.
            responseText = parser.text
            mResponse = GetMFAInfoListResponse.parseFrom(Base64Codec.decode(responseText))
            // The decoded result and the response go to IqResponseParamHelper, and its return
            // value replaces mResponse.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
            Log.i(CLASS_TAG, "result :" + mResponse.toString())
        } catch (e: Exception) {
            // Failures are logged and swallowed, so mResponse can still be null after parsing.
            e.printStackTrace()
            Log.w(CLASS_TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder? {
        // Closes the child element's opening tag before nested content is added.
        xml.append(">")
        if (isRequest) {

            // The payload is a GetApprovalListRequest carrying only the username, encoded with
            // Base64Codec into req.
            val req = GetApprovalListRequest.newBuilder()
            req.setUsername(username)
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else if (responseText != null) {
            // A received instance writes its raw reply text back unchanged.
            xml.optElement("result", responseText)
        }
        return xml
    }

    class GetMfaInfoListParser : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val deleteEmoticonIQ = GetMfaInfoListIQ()
            var done = false
            // Reads until the closing mfainfolist tag, decoding every text node on the way.
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    deleteEmoticonIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "mfainfolist") {
                        done = true
                    }
                }
            }
            return deleteEmoticonIQ
        }
    }

    companion object {
        private const val CLASS_TAG = "GetMfaInfoListIQ"
    }
}
