/*
 * Sends an MCU action for a call and reads the server's reply. The three-argument constructor
 * addresses a set request from the current user to the configured XMPP domain and stores the call
 * id, username and action. getIQChildElementBuilder packs these into a McuActionRequest encoded as
 * Base64 in the req element. McuActionProvider builds an empty instance from the reply and passes
 * its text to parseResults, which fills mResponse.
 */
package app.smack

import app.smack.IqResponseParamHelper.dealIqResponseParam
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat.McuActionRequest
import com.asim.protobuf.Akeychat.McuActionResponse
import com.asim.protobuf.Akeychat.McuActionType
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class McuActionIQ @JvmOverloads constructor() : BaseAkIQ("mcuaction", "http://akey.im/protocol/xmpp/iq/mcuaction") {
    var mResponse: McuActionResponse? = null
    private var isRequest = false
    private var callId: String? = null
    private var username: String? = null
    private var action: McuActionType? = null
    /**
     * Raw reply text, written back as the result element when a parsed instance is serialized;
     * null on request instances.
     */
    private var responseText: String? = null

    constructor(id: String, name: String, action: McuActionType) : this() {
        type = Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.callId = id
        this.username = name
        this.action = action
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val req = McuActionRequest.newBuilder()
            // These fields come from the constructor's non-null parameters, so they are set
            // whenever isRequest is true.
            req.callId = callId
            req.username = username
            req.action = action
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else {
            responseText?.also {  xml.optElement("result", it) }
        }
        return xml
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            val data = Base64Codec.decode(responseText)
            mResponse = McuActionResponse.parseFrom(data)
            // The response is replaced by what dealIqResponseParam returns. A decode, parse or
            // cast failure is logged and leaves mResponse as it was.
            mResponse = dealIqResponseParam(mResponse?.result, mResponse) as McuActionResponse?
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("UpdataMcuIQ", "encounter excp in parse results" + e.message)
        }
    }

    class McuActionProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, alreadyReadElementDepth: Int): IQ {
            val result = McuActionIQ()

            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {
                    }
                    XmlPullParser.END_TAG -> if (parser.name == "mcuaction") {
                        done = true
                    }
                    XmlPullParser.TEXT -> result.parseResults(parser)
                }
            }
            return result
        }
    }
}
