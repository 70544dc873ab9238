/*
 * Sends a list of IDs to the server in a get IQ and reads back a
 * BulkCanceledComplainReqIDResponse. The list constructor builds an outgoing request. The no-arg
 * constructor is what the nested provider uses for an incoming stanza, and isRequest picks which
 * body getIQChildElementBuilder writes. On the incoming path the provider feeds each text node to
 * parseResults, which decodes it into mResponse and keeps the raw text in resultText so the stanza
 * can be written out again.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class BulkCanceledComplainReqIQ : BaseAkIQ {
    /**
     * Raw encoded text of the last parsed text node; while it is null, the result branch writes no
     * element.
     */
    private var resultText: String? = null
    var mResponse: Akeychat.BulkCanceledComplainReqIDResponse? = null
    private var isRequest: Boolean = false
    private var ids: List<String>? = null

    constructor() : super("bulk_canceled_complain_req", "http://akey.im/protocol/xmpp/iq/bulk_canceled_complain_req") {
        isRequest = false
    }

    constructor(key: List<String>) : super("bulk_canceled_complain_req", "http://akey.im/protocol/xmpp/iq/bulk_canceled_complain_req") {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.ids = key
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text
            mResponse = Akeychat.BulkCanceledComplainReqIDResponse
                    .parseFrom(Base64Codec.decode(resultText))
            // The value returned by IqResponseParamHelper replaces the decoded response, so
            // mResponse holds whatever that helper gives back.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
            Log.debug(logTag, "rep is $mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(logTag, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder? {
        // Closes the child element's opening tag before the body is appended.
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.BulkCanceledComplainReqIDRequest.newBuilder()
            builder.addAllId(ids)
            val temB = builder.build().toByteArray()
            xml.optElement("req", Base64Codec.encodeBytes(temB))
            Log.debug(logTag, "req is ${builder.build()}")
        } else {
            resultText?.let { xml.optElement("result", it) }
        }
        return xml
    }


    class BulkCanceledComplainReqIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = BulkCanceledComplainReqIQ()
            var done = false

            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    val name = parser.name
                    if ("bulk_canceled_complain_req" == name) {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Every text event overwrites resultText and mResponse, so only the last text
                    // node inside the element is kept.
                    iq.parseResults(parser)
                }

            }
            return iq
        }
    }

    companion object {
        const val logTag = "BulkCancelComplaintIQ"
    }
}
