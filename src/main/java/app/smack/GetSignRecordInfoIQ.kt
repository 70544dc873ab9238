/*
 * Sends a get request for the sign-in record of one room name and user name, and parses the reply
 * into a MucSignInRecordResponse. The two-argument constructor builds the outgoing request, and
 * getIQChildElementBuilder writes it as a Base64-encoded MucSignInRecordRequest under req. For
 * incoming replies, the provider creates an instance with the no-argument constructor and passes
 * each text node to parseResults. parseResults decodes the text and stores the outcome in
 * mResponse, which callers read once the reply has arrived.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log

import com.asim.protobuf.Akeychat

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class GetSignRecordInfoIQ : BaseAkIQ {
    private var responseXml: String? = null
    var mResponse: Akeychat.MucSignInRecordResponse? = null
    /**
     * Picks the branch that getIQChildElementBuilder writes; it is true only for instances built
     * with the two-argument constructor.
     */
    private var isRequest = false

    private var mucRoomName: String? = null
    private var username: String? = null

    constructor() : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#record") {
        isRequest = false
    }

    /**
     * Reads the server domain and the current user's jid from the managers here, so both must be
     * ready when the request is built.
     */
    constructor(mucroomname: String, username: String) : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#record") {
        setType(Type.get)
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.mucRoomName = mucroomname
        this.username = username
    }

    private fun parseResults(xpp: XmlPullParser) {
        try {
            // Keeps the raw Base64 text so that a parsed reply can write it back unchanged under
            // result.
            responseXml = xpp.text
            var protobufData = Base64Codec.decode(responseXml)
            mResponse = Akeychat.MucSignInRecordResponse.parseFrom(protobufData)
            // The cast is to a nullable type, so a null from the helper passes through; a value of
            // any other type throws and is handled by the catch below.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse) as Akeychat.MucSignInRecordResponse?
        } catch (e: java.lang.Exception) {
            // On failure mResponse keeps whatever an earlier text node produced, or stays null.
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag of the child element, so req or result become its children.
        xml.append(">")

        if (isRequest) {
            val getFeedReq = Akeychat.MucSignInRecordRequest.newBuilder()
            getFeedReq.setMucroomname(mucRoomName)
            getFeedReq.setUsername(username)
            xml.optElement("req", Base64Codec.encodeBytes(getFeedReq.build().toByteArray()))
        } else {
            // A reply that never received any text writes no result child at all.
            if (responseXml != null) {
                xml.optElement("result", responseXml)
            }
        }
        return xml
    }

    class GetSignRecordInfoProvider: IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = GetSignRecordInfoIQ()
            var done = false

            // Every TEXT event goes through parseResults, and each one overwrites responseXml.
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {}
                    XmlPullParser.TEXT ->  iq.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        // Only the closing tag with the same name given to BaseAkIQ ends the loop;
                        // closing tags of other elements are ignored.
                        if (parser.name == "mucsignin") {
                            done = true
                        }
                    }
                }
            }
            return iq
        }
    }

    companion object {
        private const val TAG = "GetSignRecordInfoIQ"
    }
}
