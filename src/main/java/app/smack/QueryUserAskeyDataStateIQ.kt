/*
 * Asks the server for the user's askey data state for a given security operation and decodes the
 * reply. The secondary constructor makes an outgoing get IQ, taking its addresses from the
 * supplied IqFromTo and storing the chosen SecurityOperate. getIQChildElementBuilder packs that
 * operation into a QueryUserAskeydataStateRequest, Base64-encodes it and writes it as req. For
 * incoming packets, the provider creates an empty instance and feeds each text event to
 * parseResults until the closing queryuseraskeydatastate tag. mResponse then holds the decoded
 * reply.
 */
package app.smack

import im.utils.Log
import com.asim.protobuf.Akeychat.QueryUserAskeydataStateRequest
import com.asim.protobuf.Akeychat.QueryUserAskeydataStateResponse
import com.asim.protobuf.Akeychat.SecurityOperate
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class QueryUserAskeyDataStateIQ() : BaseAkIQ("queryuseraskeydatastate", "http://akey.im/protocol/xmpp/iq/queryuseraskeydatastate") {

    private var rawResponse: String? = null
    private var response: QueryUserAskeydataStateResponse? = null
    /**
     * Only instances made by the secondary constructor set this to true. The provider's instances
     * leave it false and so echo the received result.
     */
    private var outgoing = false
    private var operateType: SecurityOperate? = null

    var mResponse: QueryUserAskeydataStateResponse?
        get() = response
        set(response) {
            this.response = response
        }

    constructor(fromTo: IqFromTo, operateType: SecurityOperate) : this() {
        type = IQ.Type.get
        to = fromTo.to
        from = fromTo.from
        this.operateType = operateType
        outgoing = true
    }


    private fun parseResults(parser: XmlPullParser) {
        try {
            rawResponse = parser.text
            val tempResponse = QueryUserAskeydataStateResponse.parseFrom(Base64Codec.decode(rawResponse))
            response = tempResponse
            response = IqResponseParamHelper.dealIqResponseParam(tempResponse?.result, response)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.w("UserASKeyStateIQ", "encounter excp in parse results" + ex.message)
        }

    }


    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (outgoing) {
            val req = QueryUserAskeydataStateRequest.newBuilder()
            // operateType is set here because the secondary constructor, the only place that sets
            // outgoing, also assigns it.
            req.operate = operateType

            val reqProto = req.build()
            xml.optElement("req", Base64Codec.encodeBytes(reqProto.toByteArray()))

        } else {

            // rawResponse is null when no text arrived, and then the result element is omitted.
            rawResponse?.let { xml.optElement("result", it) }
        }
        return xml
    }

    companion object

    class QueryUserAskeyDataStateProvider : IQProvider<IQ>() {

        override fun parse(parser: XmlPullParser, arg2: Int): IQ {
            val useraskeyiq = QueryUserAskeyDataStateIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {

                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "queryuseraskeydatastate") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    useraskeyiq.parseResults(parser)
                }

            }
            return useraskeyiq
        }

    }

}
