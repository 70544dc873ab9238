/*
 * Builds and parses the mfaverifycode IQ, which submits a verification code with a request id and
 * reads back the server's response. The two-argument constructor makes a set request from userMe's
 * JID to the server's xmppDomain. getIQChildElementBuilder then encodes both strings in a protobuf
 * request and writes it Base64-encoded as req. The nested provider fills a fresh instance through
 * parseResults, and result gives the OpBaseResult of the decoded reply.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class MfaVerifyCodeIQ : BaseAkIQ {

    /**
     * False for provider-built replies and true for instances made with a request id and code.
     */
    private var request: Boolean = false

    var mResponse: Akeychat.MFAVerifyCodeResponse? = null

    private var resultXml: String? = null

    constructor() : super("mfaverifycode", "http://akey.im/protocol/xmpp/iq/mfaverifycode") {
        request = false
    }

    constructor(reqId: String, verificationCode: String) : super(
        "mfaverifycode",
        "http://akey.im/protocol/xmpp/iq/mfaverifycode"
    ) {
        this.type = Type.set
        this.setTo(AppConfigManager.getInstance().server.xmppDomain)
        this.setFrom(UserManager.getInstance().userMe.jid)
        request = true
        this.reqId = reqId
        this.verificationCode = verificationCode
    }

    private var reqId: String? = null
    private var verificationCode: String? = null

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultXml = parser.text
            mResponse = Akeychat.MFAVerifyCodeResponse.parseFrom(Base64Codec.decode(resultXml))
            // The helper's return value replaces mResponse only if the cast succeeds. A decode
            // error or ClassCastException is caught and logged, so callers must expect mResponse
            // to be null.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result ?: null, mResponse) as Akeychat.MFAVerifyCodeResponse?
            Log.i("CheckMfaCodeIQ", "result :$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("CheckMfaCodeIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (request) {
            val builder = Akeychat.MFAVerifyCodeRequest.newBuilder()
            builder.reqid = reqId
            builder.verificationCode = verificationCode
            val smsCodeRequestBase64 = Base64Codec.encodeBytes(builder.build().toByteArray())
            xml.optElement("req", smsCodeRequestBase64)
        } else {
            resultXml?.let {
                xml.optElement("result", it)
            }
        }
        return xml
    }

    val result: Akeychat.OpBaseResult?
        get() = mResponse?.result

    class MfaVerifyCodeProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val response = MfaVerifyCodeIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    // Every TEXT event before this end tag is parsed in turn, so when there are
                    // several text nodes, the last one that decodes sets mResponse.
                    XmlPullParser.END_TAG -> if (parser.name == "mfaverifycode") {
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
