/*
 * Sends the last-read sequence number and unread count of one chat session as a protobuf
 * ChatSessionSetLastReadSeqnoRequest, and reads back the ChatSessionSetLastReadSeqnoResponse. The
 * request constructor addresses a set IQ from the current user's JID to the current server's XMPP
 * domain, both read from the managers at construction. The nested provider builds an empty packet
 * and feeds each text node to parseResults. getMResponse then returns the decoded response, which
 * setMResponse can replace.
 */
package app.smack

import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class SetSessionReadSeqIQ : BaseAkIQ {
    private var response: Akeychat.ChatSessionSetLastReadSeqnoResponse? = null
    private var responseText: String? = null
    /**
     * True only for packets made by the three-argument constructor.
     */
    private var isRequest: Boolean = false
    private var sessionId:String?=null
    private var seqno:Long = 0
    private var unread:Int = 0

    constructor() : super("set_session_read_seq", "http://akey.im/protocol/xmpp/iq/set_session_read_seq") {
        isRequest = false
    }

    constructor(sessionId:String,seqno:Long,unread:Int):this(){
        setType(IQ.Type.set)
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.sessionId = sessionId
        this.seqno = seqno
        this.unread = unread
    }

    /**
     * Private, so only the nested provider calls it. A failure is printed and logged as a warning,
     * and the response is not cleared.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            response = Akeychat.ChatSessionSetLastReadSeqnoResponse.parseFrom(Base64Codec.decode(responseText))
            response = IqResponseParamHelper.dealIqResponseParam(response?.result, response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("SetSessionLastReadSeqIQ", "encounter excp in parse results" + e.message)
        }

    }

    class SetSessionReadSeqIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = SetSessionReadSeqIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "set_session_read_seq") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                }
            }

            return iq
        }
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.ChatSessionSetLastReadSeqnoRequest.newBuilder()
            // sessionId is never null here, because only the request constructor sets isRequest,
            // and it takes a non-null sessionId.
            builder.sessionId = sessionId
            builder.seqno = seqno
            builder.unread = unread
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // A packet with no response text writes no result element.
            responseText?.let{
                xml.optElement("result", it)
            }
        }
        return xml
    }

    fun getMResponse(): Akeychat.ChatSessionSetLastReadSeqnoResponse? {
        return response
    }

    fun setMResponse(value: Akeychat.ChatSessionSetLastReadSeqnoResponse?) {
        response = value
    }
}
