/*
 * Sends a sign-in for the room named by mucRoomName and reads the server's reply, both as base64
 * protobuf inside the mucsignin child element. The room-name constructor creates a set request
 * from the current user to the server domain and records the autoSignIn flag.
 * getIQChildElementBuilder packs both values into a req element. Provider uses the no-arg
 * constructor for incoming stanzas and routes every text event through parseResults into
 * mResponse.
 */
package app.smack

import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class MucSignInIQ : BaseAkIQ {
    private var responseText: String? = null
    var mResponse: Akeychat.MucSignInResponse? = null
    private var mucRoomName: String? = null
    /**
     * Copied into isAutoSignin of the request. It stays false for IQs built by Provider, where it
     * is never read.
     */
    private var autoSignIn: Boolean = false
    private var sendRequest: Boolean = false

    constructor()
            : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#set") {
        sendRequest = false
    }

    constructor(mucroomname: String, autoSignIn: Boolean)
            : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#set") {
        this.type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        sendRequest = true
        mucRoomName = mucroomname
        this.autoSignIn = autoSignIn
    }

    /** Decodes the base64 text of the provided XML parser into the response.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            // Kept before decoding, so a decode failure still leaves the text to echo as a result
            // element.
            responseText = parser.text
            mResponse = Akeychat.MucSignInResponse.parseFrom(Base64Codec.decode(responseText))
            // The helper's return value replaces the decoded message. Exceptions from either step
            // are only logged.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (ioe: Exception) {
            ioe.printStackTrace()
            Log.w("SignIQ", "encounter excp in parse results" + ioe.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (sendRequest) {
            val builder = Akeychat.MucSignInRequest.newBuilder()
            // mucRoomName is non-null here, because sendRequest is true only after the request
            // constructor has assigned it.
            builder.mucroomname = mucRoomName
            builder.isAutoSignin = autoSignIn
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // For a received IQ, re-serializes the original base64 text unchanged rather than
            // re-encoding mResponse.
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    class Provider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, arg1: Int): IQ {
            val iq = MucSignInIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                // The loop ends only on the mucsignin end tag, and each text event before it is
                // decoded in turn.
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "mucsignin") {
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
