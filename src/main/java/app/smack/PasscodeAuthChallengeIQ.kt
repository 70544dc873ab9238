/*
 * Sends a get IQ asking the server for a passcode authentication challenge and reads the answer
 * back. The request constructor stores the MFA scene and addresses the IQ, and
 * getIQChildElementBuilder then encodes a PasscodeAuthChallenge carrying that scene and the device
 * brand. The no-argument constructor serves the provider, which passes each text node to
 * parseResults to fill mResponse. getResult exposes the OpBaseResult of that response.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import android.os.Build
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat.MFAScene
import com.asim.protobuf.Akeychat.OpBaseResult
import com.asim.protobuf.Akeychat.PasscodeAuthChallenge
import com.asim.protobuf.Akeychat.PasscodeAuthChallengeResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 *   安全码 挑战认证访问IQ包
 * @param mf Akeychat.MFAScene 挑战场景
 */
class PasscodeAuthChallengeIQ : BaseAkIQ {
    private var resultText: String? = null
    /**
     * Chooses between writing the req element (instances built with a scene) and writing the
     * result element (instances built by the provider).
     */
    private var isRequest = false
    private var scene: MFAScene?=null
    /**
     * Stays null when no reply text was parsed or decoding failed, and getResult then returns
     * null.
     */
    var mResponse: PasscodeAuthChallengeResponse? = null

    constructor(mf: MFAScene) : super("passcode_auth_challenge", "http://akey.im/protocol/xmpp/iq/passcode_auth_challenge") {
        type = Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.scene = mf
    }

    /**
     * Leaves type, to and from unset, since only the provider uses this form, for incoming
     * replies.
     */
    constructor(): super("passcode_auth_challenge", "http://akey.im/protocol/xmpp/iq/passcode_auth_challenge") {
        isRequest = false
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text
            val response =
                    Base64Codec.decode(resultText).let {
                        PasscodeAuthChallengeResponse.parseFrom(it)
                    }
            this.mResponse=response
            // The decoded response is overwritten by what IqResponseParamHelper returns for it and
            // its result.
            this.mResponse = IqResponseParamHelper.dealIqResponseParam(response?.result, response) as PasscodeAuthChallengeResponse?
            Log.i("SecurityCodeChallengeAuthIQ","result :"+this.mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("SecurityCodeChallengeAuthIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (this.isRequest) {
            val builder: PasscodeAuthChallenge.Builder = PasscodeAuthChallenge.newBuilder()
            builder.scene = scene
            // android.os.Build.BRAND is the device's consumer-visible brand string, sent as the
            // device name.
            builder.devicename = android.os.Build.BRAND
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Reply instances write the raw text back only if parseResults stored it.
            resultText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    fun getResult(): OpBaseResult? {
       return mResponse?.result
    }

    class PasscodeAuthChallengeIQProvider : IQProvider<IQ>() {

        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int
        ): IQ {
            var done = false
           val iq=PasscodeAuthChallengeIQ()
            while (!done) {
                // Start tags are ignored, text events go to parseResults, and a closing
                // passcode_auth_challenge tag ends the loop.
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name =="passcode_auth_challenge" ) {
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
