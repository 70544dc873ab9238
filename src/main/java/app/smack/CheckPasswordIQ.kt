/*
 * Builds and parses the checkpassword IQ, which sends a password in a Base64-encoded protobuf
 * request and reads back a Base64-encoded protobuf response. The two-argument constructor marks a
 * get request and copies the addresses from the given IqFromTo, and getIQChildElementBuilder then
 * writes the req element. The nested provider creates a reply-side instance and hands each text
 * event to parseResults. parseResults stores the raw text and runs the decoded response through
 * two result-handling helpers in turn.
 */
package app.smack

import im.utils.AkeyChatUtils
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class CheckPasswordIQ : BaseAkIQ {

    private var request: Boolean = false

    var mResponse: Akeychat.PasswordCheckResponse? = null

    private var resultXml: String? = null

    constructor() : super("checkpassword", "http://akey.im/protocol/xmpp/iq/checkpassword") {
        request = false
    }

    constructor(fromTo: IqFromTo, pwd: String) : super(
        "checkpassword",
        "http://akey.im/protocol/xmpp/iq/checkpassword"
    ) {
        this.type = Type.get
        to = fromTo.to
        from = fromTo.from
        request = true
        password = pwd
    }

    private var password: String? = null

    private fun parseResults(parser: XmlPullParser) {
        try {
            // resultXml is assigned before decoding, so text that fails to decode still replaces
            // the echoed text while mResponse keeps its previous value.
            resultXml = parser.text
            mResponse = Akeychat.PasswordCheckResponse.parseFrom(Base64Codec.decode(resultXml))
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result ?: null, mResponse) as Akeychat.PasswordCheckResponse?
            if (mResponse != null) {
                mResponse = AkeyChatUtils.dealIqResponseParam(mResponse!!.result, mResponse!!) as Akeychat.PasswordCheckResponse?
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("CheckPwdIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (request) {
            val builder = Akeychat.PasswordCheckRequest.newBuilder()
            builder.password = password
            val pwdCheckRequestBase64 = Base64Codec.encodeBytes(builder.build().toByteArray())
            xml.optElement("req", pwdCheckRequestBase64)
        } else {
            resultXml?.let {
                xml.optElement("result", it)
            }
        }
        return xml
    }

    class CheckPasswordProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val response = CheckPasswordIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> if (parser.name == "checkpassword") {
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
