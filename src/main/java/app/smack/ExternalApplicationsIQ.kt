/*
 * Builds and parses the externalapplications IQ, which asks the server for external applications
 * and reads back an ExternalApplicationsResponse. The IqFromTo constructor makes an outgoing get
 * request, and the no-argument constructor is what Provider instantiates for replies. Provider
 * hands each text event in the element to parseResults, which Base64-decodes it and parses the
 * protobuf into mResponse. The request flag selects between writing a req payload and echoing the
 * received text as result.
 */
package app.smack

import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 *查询外部应用
 */
class ExternalApplicationsIQ : BaseAkIQ {

    private var request = false
    private var responseText: String? = null
    var mResponse: Akeychat.ExternalApplicationsResponse? = null

    constructor() : super(
            "externalapplications",
            "http://akey.im/protocol/xmpp/iq/externalapplications"
    ) {
        request = false
    }

    constructor(fromTo: IqFromTo) : super(
            "externalapplications",
            "http://akey.im/protocol/xmpp/iq/externalapplications"
    ) {
        this.type = IQ.Type.get
        this.to = fromTo.to
        this.from = fromTo.from
        request = true
    }

    @Suppress("DELEGATED_MEMBER_HIDES_SUPERTYPE_OVERRIDE")
    class Provider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            // Created with request false so that this instance represents a received reply.
            val info = ExternalApplicationsIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    // Each text event replaces responseText and is decoded again; a failed decode
                    // is only logged.
                    XmlPullParser.TEXT -> info.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        if ("externalapplications" == parser.name) {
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
            this.mResponse = Akeychat.ExternalApplicationsResponse.parseFrom(Base64Codec.decode(this.responseText))
            // If the helper returns a different type, the cast throws and the catch logs it while
            // mResponse keeps the freshly parsed value.
            this.mResponse= IqResponseParamHelper.dealIqResponseParam(mResponse?.result,mResponse) as Akeychat.ExternalApplicationsResponse?
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("QueryExternalAppIQ", "encounter excp in parse results" + e.message)
        }

    }


    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag before the payload element is added.
        xml.append(">")
        if (request) {
            // No caller data goes into this request, so every request built here serializes to the
            // same payload.
            val builder = Akeychat.ExternalApplicationsRequest.newBuilder()
            // 针对 android 平台
            builder.appPlt=Akeychat.AppPlt.Android
            // 是否支持并行
            builder.supportParallel=true
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))

        } else {
            val b1 = this.responseText
            if (b1 != null) {
                xml.optElement("result", b1)
            }

        }
        return xml
    }

    companion object
}
