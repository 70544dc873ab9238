/*
 * Sends a list of usernames to the server in a get IQ and reads back a
 * FriendLastSeenQueryResponse. The list constructor addresses the stanza from the current user to
 * the configured XMPP domain and marks it as a request. The no-arg constructor serves the nested
 * provider, which passes each text node to parseResults. isRequest decides whether
 * getIQChildElementBuilder writes the encoded req or echoes the stored result text.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class GetFriendLastSeenIQ : BaseAkIQ {
    private var resultText: String? = null
    var mResponse: Akeychat.FriendLastSeenQueryResponse? = null
    private var isRequest: Boolean = false
    private var usernames: List<String>? = null

    constructor() : super("get_friend_last_seen", "http://akey.im/protocol/xmpp/iq/get_friend_last_seen") {
        isRequest = false
    }

    constructor(names: List<String>) : super("get_friend_last_seen", "http://akey.im/protocol/xmpp/iq/get_friend_last_seen") {
        type = Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.usernames = names
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text
            mResponse = Akeychat.FriendLastSeenQueryResponse
                    .parseFrom(Base64Codec.decode(resultText))
            // mResponse becomes whatever IqResponseParamHelper returns for the decoded result. Any
            // exception is only logged, leaving mResponse unchanged.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
            Log.i(logTag, "result :$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(logTag, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder? {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.FriendLastSeenQueryRequest.newBuilder()
            // All usernames go into one request, in the order of the list.
            builder.addAllUsername(usernames)
            Log.i(logTag, "req:" + builder.build())

            val temB = builder.build().toByteArray()
            xml.optElement("req", Base64Codec.encodeBytes(temB))
        } else {
            resultText?.let { xml.optElement("result", it) }
        }
        return xml
    }


    class GetFriendLastSeenIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = GetFriendLastSeenIQ()
            var done = false

            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    val name = parser.name
                    if ("get_friend_last_seen" == name) {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Each text node replaces the previous result, so only the last one before the
                    // closing get_friend_last_seen tag is kept.
                    iq.parseResults(parser)
                }

            }
            return iq
        }
    }

    companion object {
        private const val logTag = "GetFriendLastSeenIQ"
    }
}
