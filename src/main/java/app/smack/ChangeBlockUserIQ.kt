/*
 * Builds and reads the IQ that blocks or unblocks a list of users in one request, with protobuf
 * payloads carried as base64 text. The list constructor prepares a set request from the current
 * user to the server domain. getIQChildElementBuilder then writes the usernames and the block flag
 * into a req element. Provider builds the IQ with the no-arg constructor and hands each text event
 * to parseResults, which fills mResponse for the result getter.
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
 * @Description: 用户屏蔽/反屏蔽某个好友
 */

class ChangeBlockUserIQ : BaseAkIQ{

    private var responseText: String? = null
    var mResponse: Akeychat.ChangeBlockUserResponse? = null
    private var usernames: List<String>? = null
    /**
     * Defaults to true and is changed only by the request constructor; false sends an unblock.
     */
    private var block: Boolean = true
    private var sendRequest: Boolean = false

    /**
     * return the result of the server response
     */
    val result : Akeychat.OpBaseResult?
        get() = mResponse?.result

    constructor() : super("change_block_user", "http://akey.im/protocol/xmpp/iq/change_block_user") {
        sendRequest = false
    }
    constructor(key: List<String>, block: Boolean) : super("change_block_user", "http://akey.im/protocol/xmpp/iq/change_block_user") {
        this.type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        sendRequest = true
        this.usernames = key
        this.block = block
    }

    /** Decodes the base64 text of the provided XML parser into the response.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            // Stored before decoding, so a failed decode still leaves the raw text to echo as
            // result.
            responseText = parser.text
            mResponse = Akeychat.ChangeBlockUserResponse.parseFrom(Base64Codec.decode(responseText))
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
            Log.i("BlockUsersIQ", "result :$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("BlockUsersIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (sendRequest) {
            val builder = Akeychat.ChangeBlockUserRequest.newBuilder()
            // All names go into the repeated username field, so one stanza covers, for example,
            // three users under a single block flag.
            builder.addAllUsername(usernames)
            builder.block = block
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Only instances built by Provider reach this branch.
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    class Provider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, p1: Int): IQ {
            val login = ChangeBlockUserIQ()
            var done = false
            // Reads until the change_block_user end tag, and the last text event before it
            // determines responseText.
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "change_block_user") {
                            done = true
                        }
                    }
                    XmlPullParser.TEXT -> {
                        login.parseResults(parser)
                    }
                }
            }
            return login
        }
    }

}
