/*
 * Builds and parses the passcode_verify IQ, which sends a token and a proof to the server and
 * reads back a verification response. The two-argument constructor makes a set request from
 * userMe's JID to the server's xmppDomain. getIQChildElementBuilder puts both values into a
 * PasscodeVerify protobuf message and writes it Base64-encoded as req. The nested provider creates
 * a reply instance and routes text events to parseResults to fill mResponse, and result exposes
 * its OpBaseResult.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class PasscodeVerifyIQ : BaseAkIQ {

    private var request: Boolean = false

    var mResponse: Akeychat.PasscodeVerifyResponse? = null

    private var resultXml: String? = null

    constructor() : super("passcode_verify", "http://akey.im/protocol/xmpp/iq/passcode_verify") {
        request = false
    }

    constructor(token: String, proof: String) : super(
        "passcode_verify",
        "http://akey.im/protocol/xmpp/iq/passcode_verify"
    ) {
        this.type = Type.set
        this.setTo(AppConfigManager.getInstance().server.xmppDomain)
        this.setFrom(UserManager.getInstance().userMe.jid)
        request = true
        this.token = token
        this.proof = proof
    }

    /**
     * Both stay null on provider-built replies, which never read them because request is false
     * there.
     */
    private var token: String? = null
    private var proof: String? = null

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultXml = parser.text
            mResponse = Akeychat.PasscodeVerifyResponse.parseFrom(Base64Codec.decode(resultXml))
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result ?: null, mResponse) as Akeychat.PasscodeVerifyResponse?
            Log.i("SecurityCodeSetIQ", "result :$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("SecurityCodeSetIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (request) {
            val builder = Akeychat.PasscodeVerify.newBuilder()
            builder.token = token
            builder.proof = proof
            val securityBase64 = Base64Codec.encodeBytes(builder.build().toByteArray())
            xml.optElement("req", securityBase64)
        } else {
            // Replies write back the exact text they received, without re-encoding mResponse.
            resultXml?.let {
                xml.optElement("result", it)
            }
        }
        return xml
    }

    val result: Akeychat.OpBaseResult?
        get() = mResponse?.result

    class PasscodeVerifyProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            // This instance is returned even when decoding failed; in that case mResponse and
            // result are null, and only resultXml may hold text.
            val response = PasscodeVerifyIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> if (parser.name == "passcode_verify") {
                        done = true
                    }
                    XmlPullParser.TEXT -> response.parseResults(parser)
                    else -> {
                    }
                }
            }
            return response
        }
    }

    companion object
}
