/*
 * Builds and parses the passcode_setup_challenge IQ, a get request sent before a passcode is set,
 * and reads back a PasscodeSetupChallengeResponse. The two-argument constructor fills in the token
 * and change flag and addresses the request from the current user to the configured server domain.
 * The no-argument constructor is used by Provider, which feeds each text event to parseResults to
 * Base64-decode and parse the reply into mResponse. getIQChildElementBuilder serializes either the
 * request protobuf as req or the received text as result, depending on the request flag.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 安全码设置前的校验请求
 */
class PasscodeSetupChallengeIQ : BaseAkIQ {

    private var request = false
    private var responseText: String? = null
    private var token: String? = null
    var mResponse: Akeychat.PasscodeSetupChallengeResponse? = null
    /**
     * Defaults to true and is only sent when request is true, so a parsed reply never uses it.
     */
    private var changePasscode: Boolean = true

    constructor() : super(
        "passcode_setup_challenge",
        "http://akey.im/protocol/xmpp/iq/passcode_setup_challenge"
    ) {
        request = false
    }

    constructor(
            token: String
        , changePasscodeRq:Boolean
    ) : super(
            "passcode_setup_challenge",
            "http://akey.im/protocol/xmpp/iq/passcode_setup_challenge"
    ) {
        this.type = IQ.Type.get
        // Both address values are read once at construction time from the managers.
        this.setTo(AppConfigManager.getInstance().server.xmppDomain)
        this.setFrom(UserManager.getInstance().userMe.jid)
        request = true
        this.token = token
        this.changePasscode = changePasscodeRq
    }

    @Suppress("DELEGATED_MEMBER_HIDES_SUPERTYPE_OVERRIDE")
    class Provider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            // request stays false here, so serializing this reply echoes the received text.
            val info = PasscodeSetupChallengeIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    // Each text event overwrites responseText and is decoded again.
                    XmlPullParser.TEXT -> info.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        if ("passcode_setup_challenge" == parser.name) {
                            done = true
                            break
                        }
                    }
                }
            }
            return info
        }
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            this.responseText = parser.text
            this.mResponse = Akeychat.PasscodeSetupChallengeResponse.parseFrom(Base64Codec.decode(this.responseText))
            // If the helper returns another type, the cast throws and is logged below while
            // mResponse keeps the value parsed above.
            this.mResponse= IqResponseParamHelper.dealIqResponseParam(mResponse?.result,mResponse) as Akeychat.PasscodeSetupChallengeResponse?
            Log.i("SecurityCodeChallengeSetIQ", "result :" + this.mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("SecurityCodeChallengeSetIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag of the child element so the payload is nested inside it.
        xml.append(">")
        if (request) {
            val builder = Akeychat.PasscodeSetupChallenge.newBuilder()
            builder.token = token
            builder.changePasscode=changePasscode
            // Sends the device brand reported by the Android build as the device name.
            builder.devicename= android.os.Build.BRAND
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))

        } else {
            val b1 = this.responseText
            if (b1 != null) {
                xml.optElement("result", b1)
            }

        }
        return xml
    }

    /**
     * Null only until a reply has been decoded into mResponse.
     */
    val result: Akeychat.OpBaseResult?
        get() = mResponse?.result

    companion object
}
