/*
 * Reports a change of the current user's online status to the server as a set IQ and decodes the
 * server's reply. The scene constructor addresses the IQ from the current user to the server
 * domain. getIQChildElementBuilder encodes that scene into a base64 protobuf req element. Provider
 * uses the no-arg constructor for incoming stanzas and feeds each text event to parseResults,
 * which logs the decoded reply and stores it in mResponse.
 */
package app.smack

import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * @Description: 用户修改自己的更改上传个人状态
 */

class SetUserOnlineStatusIQ : BaseAkIQ{
    private var responseText: String? = null
    var mResponse: Akeychat.ChangeUserOnlineStatusResponse? = null
    /**
     * The only request parameter. It is null in IQs built by Provider, where it is never read
     * because sendRequest is false.
     */
    private var scene: Akeychat.ChangeUserOnlineScene? = null
    private var sendRequest: Boolean = false

    constructor() : super("set_user_online_status", "http://akey.im/protocol/xmpp/iq/set_user_online_status") {
        sendRequest = false
    }
    constructor(s: Akeychat.ChangeUserOnlineScene) : super("set_user_online_status", "http://akey.im/protocol/xmpp/iq/set_user_online_status") {
        this.type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        sendRequest = true
        this.scene = s
    }

    /** Decodes the base64 text of the provided XML parser into the response.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            // Saved before decoding, so the child element can echo the text even if decoding
            // fails.
            responseText = parser.text
            mResponse = Akeychat.ChangeUserOnlineStatusResponse.parseFrom(Base64Codec.decode(responseText))
            // Whatever the helper returns replaces the decoded response, and that value is then
            // logged.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
            Log.i("SetUserOnlineStatusIQ", "result :$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("SetUserOnlineStatusIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (sendRequest) {
            val builder = Akeychat.ChangeUserOnlineStatusRequest.newBuilder()
            // The scene is the request's entire payload, encoded below as base64 protobuf bytes.
            builder.setChangeOnlineStatusScene(scene)
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        }
        else {
            // Reached only for received IQs, and only after a text event has been stored.
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    class Provider: IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, p1: Int): IQ {
            val set = SetUserOnlineStatusIQ()
            var done = false
            // Stops at the set_user_online_status end tag. Each text event before it is decoded,
            // and the last one determines responseText.
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "set_user_online_status") {
                            done = true
                        }
                    }
                    XmlPullParser.TEXT ->{
                        set.parseResults(parser)
                    }
                }
            }
            return set
        }
    }
}
