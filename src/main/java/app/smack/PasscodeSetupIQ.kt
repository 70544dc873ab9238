/*
 * Builds and parses the passcode_setup IQ, which sends a passcode hash and token as a set request
 * and reads back a PasscodeSetupResponse. The two-argument constructor stores both values and
 * addresses the request from the current user to the configured server domain. Provider creates an
 * instance with the no-argument constructor and sends each text event to parseResults, which
 * Base64-decodes and parses it into mResponse. The request flag decides whether
 * getIQChildElementBuilder writes the request protobuf as req or the received text as result, and
 * result gives the decoded operation result.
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
 * 安全码设置
 */
class PasscodeSetupIQ : BaseAkIQ {

    private var request = false
    private var responseText: String? = null
    private var token: String? = null
    /**
     * Holds whatever hash string the caller passes; no hashing happens in this class.
     */
    private var passcodeHash: String? = null
    var mResponse: Akeychat.PasscodeSetupResponse?=null

    constructor() : super(
            "passcode_setup",
            "http://akey.im/protocol/xmpp/iq/passcode_setup"
    ) {
        request = false
    }

    constructor(
            passcodeHash: String
            , token: String
    ) : super(
            "passcode_setup",
            "http://akey.im/protocol/xmpp/iq/passcode_setup"
    ) {
        this.type = IQ.Type.set
        // Server domain and sender JID are taken once, when the request is built.
        this.setTo(AppConfigManager.getInstance().server.xmppDomain)
        this.setFrom(UserManager.getInstance().userMe.jid)
        request = true
        this.passcodeHash = passcodeHash
        this.token = token
    }

    @Suppress("DELEGATED_MEMBER_HIDES_SUPERTYPE_OVERRIDE")
    class Provider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            // With request false, this instance serializes as a reply echoing the received text.
            val info = PasscodeSetupIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    // A later text event replaces the earlier responseText and decode.
                    XmlPullParser.TEXT -> info.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        if ("passcode_setup" == parser.name) {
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
            this.mResponse = Akeychat.PasscodeSetupResponse.parseFrom(Base64Codec.decode(this.responseText))
            // A failed cast throws and is logged below, while mResponse keeps the value parsed
            // just above.
            this.mResponse= IqResponseParamHelper.dealIqResponseParam(mResponse?.result,mResponse) as Akeychat.PasscodeSetupResponse?
            Log.i("SecurityCodeAuthIQ", "result :" + this.mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("SecurityCodeAuthIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag so req or result is written inside it.
        xml.append(">")
        if (request) {
            val builder = Akeychat.PasscodeSetup.newBuilder()
            builder.token = token
            builder.passcodeHash=passcodeHash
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
     * Stays null until a reply has been decoded into mResponse.
     */
    val result: Akeychat.OpBaseResult?
        get() = mResponse?.result

    companion object
}
