/*
 * Builds and parses the passcode_delete IQ, which sends a token to the server as a set request and
 * reads back a PasscodeDeleteResponse. The token constructor addresses the request from the
 * current user to the configured server domain, and the no-argument constructor is used by
 * Provider for replies. Provider passes each text event to parseResults, which Base64-decodes and
 * parses it into mResponse. getIQChildElementBuilder writes the token protobuf as req for
 * requests, or echoes the received text as result otherwise, and result exposes the operation
 * result of the decoded reply.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class PasscodeDeleteIQ : BaseAkIQ {

    private var request = false
    private var responseText: String? = null
    private var token: String? = null
    var mResponse: Akeychat.PasscodeDeleteResponse? = null

    constructor() : super(
            "passcode_delete",
            "http://akey.im/protocol/xmpp/iq/passcode_delete"
    ) {
        request = false
    }

    constructor(
            token: String
    ) : super(
            "passcode_delete",
            "http://akey.im/protocol/xmpp/iq/passcode_delete"
    ) {
        this.type = IQ.Type.set
        // Server domain and sender JID are read once here, so later changes in the managers do not
        // affect an already built IQ.
        this.setTo(AppConfigManager.getInstance().server.xmppDomain)
        this.setFrom(UserManager.getInstance().userMe.jid)
        request = true
        this.token = token
    }

    @Suppress("DELEGATED_MEMBER_HIDES_SUPERTYPE_OVERRIDE")
    class Provider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            // Instantiated with request false, so serializing it again writes result, not req.
            val info = PasscodeDeleteIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.TEXT -> info.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        if ("passcode_delete" == parser.name) {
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
            this.mResponse = Akeychat.PasscodeDeleteResponse.parseFrom(Base64Codec.decode(this.responseText))
            // A cast failure throws ClassCastException, which the catch below logs while the
            // directly parsed mResponse stays.
            this.mResponse= IqResponseParamHelper.dealIqResponseParam(mResponse?.result,mResponse) as Akeychat.PasscodeDeleteResponse?
            Log.i("SecurityCodeDelIQ", "result :" + this.mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("SecurityCodeDelIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag before req or result is appended.
        xml.append(">")
        if (request) {
            val builder = Akeychat.PasscodeDelete.newBuilder()
            // The token given to the constructor is the only field of the delete request.
            builder.token = token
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
     * Null only while mResponse is null, meaning no text has been decoded yet.
     */
    val result: Akeychat.OpBaseResult?
        get() = mResponse?.result

    companion object
}
