/*
 * Reports the client's risk status to the server as a set IQ and decodes the server's reply. The
 * RiskStatus constructor addresses the IQ to the server domain from the current user's JID, and
 * getIQChildElementBuilder wraps the status in a SetRiskStatusRequest, encoded with Base64Codec
 * into a req element. ReportRiskStatusParser fills a fresh no-argument instance through
 * parseResults, and callers then read mResponse. isRequest decides whether serialization writes
 * the request or echoes the received text.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import com.asim.protobuf.Akeychat.SetRiskStatusRequest
import com.asim.protobuf.Akeychat.SetRiskStatusResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ReportRiskStatusIQ : BaseAkIQ {
    private var isRequest: Boolean
    var mResponse: Akeychat.SetRiskStatusResponse? = null
    /**
     * A default that the request constructor always overwrites; received instances never serialize
     * it.
     */
    private var riskStatus = Akeychat.RiskStatus.surveillance
    /**
     * The raw encoded reply, kept for serializing a received IQ again.
     */
    private var responseText: String? = null

    constructor() : super(
        "report_risk_status",
        "http://im.example/protocol/xmpp/iq/report_risk_status"
    ) {
        isRequest = false
    }

    constructor(key: Akeychat.RiskStatus) : super(
        "report_risk_status", "http://im.example/protocol/xmpp/iq/report_risk_status"
    ) {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        riskStatus = key
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // Stored first, so the text stays even when decoding throws.
            responseText = parser.text
            mResponse = SetRiskStatusResponse.parseFrom(Base64Codec.decode(responseText))
            // The decoded result and the response go to IqResponseParamHelper, and its return
            // value replaces mResponse.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            // Logged and swallowed, so mResponse can remain null after parsing.
            e.printStackTrace()
            Log.w(CLASS_TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder? {
        // Closes the opening tag so that nested elements can follow.
        xml.append(">")
        if (isRequest) {

            val req = SetRiskStatusRequest.newBuilder()
            // The status is the only field of the request.
            req.setRiskStatus(riskStatus)
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else if (responseText != null) {
            // A received instance echoes its raw reply text.
            xml.optElement("result", responseText)
        }
        return xml
    }

    class ReportRiskStatusParser : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val reportRiskIQ = ReportRiskStatusIQ()
            var done = false
            // Loops until the closing report_risk_status tag, decoding every text node met before
            // it.
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    reportRiskIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "report_risk_status") {
                        done = true
                    }
                }
            }
            return reportRiskIQ
        }
    }

    companion object {
        private const val CLASS_TAG = "ReportRiskIQ"
    }


}
