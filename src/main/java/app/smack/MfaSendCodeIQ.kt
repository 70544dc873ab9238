/*
 * Builds and parses the mfasendcode IQ, which asks the server to send an MFA code for a named
 * device using a numeric MFA type. The two-argument constructor makes a get request from userMe's
 * JID to the server's xmppDomain and stores the device name and type. getIQChildElementBuilder
 * packs them into a protobuf request with a fixed scene and writes it Base64-encoded as req. On
 * the reply side, the provider feeds text to parseResults, which fills mResponse and logs it, and
 * result exposes its OpBaseResult.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class MfaSendCodeIQ : BaseAkIQ {

    private var request: Boolean = false

    var mResponse: Akeychat.MFASendCodeResponse? = null

    private var resultXml: String? = null

    constructor() : super("mfasendcode", "http://akey.im/protocol/xmpp/iq/mfasendcode") {
        request = false
    }

    constructor(device: String, mfaType: Int) : super(
        "mfasendcode",
        "http://akey.im/protocol/xmpp/iq/mfasendcode"
    ) {
        this.type = Type.get
        this.setTo(AppConfigManager.getInstance().server.xmppDomain)
        this.setFrom(UserManager.getInstance().userMe.jid)
        request = true
        this.deviceName = device
        // The field is declared Int?, but every request-mode instance sets it here, so the !! in
        // getIQChildElementBuilder is reached only when request is true.
        this.mfaType = mfaType
    }

    private var deviceName: String? = null
    private var mfaType: Int? = null

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultXml = parser.text
            mResponse = Akeychat.MFASendCodeResponse.parseFrom(Base64Codec.decode(resultXml))
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result ?: null, mResponse) as Akeychat.MFASendCodeResponse?
            Log.i("SendMfaCodeIQ", "result :$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("SendMfaCodeIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (request) {
            val builder = Akeychat.MFASendCodeRequest.newBuilder()
            builder.devicename = deviceName
            // The scene is always MFA_NIGHT_LOCK_OFF, whatever the caller passes.
            builder.scene = Akeychat.MFAScene.MFA_NIGHT_LOCK_OFF
            builder.mfaType = Akeychat.MFAType.valueOf(mfaType!!)
            val smsCodeRequestBase64 = Base64Codec.encodeBytes(builder.build().toByteArray())
            xml.optElement("req", smsCodeRequestBase64)
        } else {
            resultXml?.let {
                xml.optElement("result", it)
            }
        }
        return xml
    }

    /**
     * Stays null until a reply has been decoded into mResponse.
     */
    val result: Akeychat.OpBaseResult?
        get() = mResponse?.result

    class MfaSendCodeProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val response = MfaSendCodeIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> if (parser.name == "mfasendcode") {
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
