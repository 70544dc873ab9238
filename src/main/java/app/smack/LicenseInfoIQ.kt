/*
 * Requests license information from a given recipient and parses the reply. The IqFromTo
 * constructor makes a get request with no encoded payload. LicenseInfoProvider builds an instance
 * from the reply and hands each text node to parseResults, which decodes a LicenseInfoResponse
 * into mResponse.
 */
package app.smack

import app.smack.IqResponseParamHelper.dealIqResponseParam
import im.utils.Log
import com.asim.protobuf.Akeychat.LicenseInfoResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class LicenseInfoIQ @JvmOverloads constructor() : BaseAkIQ("licenseinfo", "http://akey.im/protocol/xmpp/iq/getlicenseinfo") {
    /**
     * The body runs after the delegated this() call and so after all property initializers.
     * Setting isRequest here therefore survives its later false initializer.
     */
    constructor(fromTo: IqFromTo) : this() {
        type = Type.get
        to = fromTo.to
        from = fromTo.from
        isRequest = true
    }

    var mResponse: LicenseInfoResponse? = null

    private var isRequest = false
    private var responseText: String? = null
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            // A request passes an empty value for req, so no request data is encoded.
            xml.optElement("req", "")
        } else {
            responseText?.also { xml.optElement("result", it) }
        }
        return xml
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            val data = Base64Codec.decode(responseText)
            mResponse = LicenseInfoResponse.parseFrom(data)
            mResponse = dealIqResponseParam(mResponse?.result, mResponse) as LicenseInfoResponse?

        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("LicenseInfoIQ", "encounter excp in parse results" + e.message)
        }
    }

    class LicenseInfoProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val licenInfoIQ = LicenseInfoIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    // Stops at the closing licenseinfo tag; the response text is decoded once per
                    // text event.
                    XmlPullParser.END_TAG -> if (parser.name == "licenseinfo") {
                        done = true
                    }
                    XmlPullParser.TEXT -> licenInfoIQ.parseResults(parser)
                }
            }
            return licenInfoIQ
        }
    }
}
