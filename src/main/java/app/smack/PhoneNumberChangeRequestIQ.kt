/*
 * Asks the server to change the user's phone number, authorised by an operation token and, in its
 * second form, by captcha data. Addressing comes from a caller-supplied IqFromTo, not from the
 * server configuration. The captcha constructor derives both the namespace and the useV2 flag from
 * the same condition, and getIQChildElementBuilder reads useV2 to choose between
 * PhoneNumberChangeReqRequest and PhoneNumberChangeReqRequestV2. Replies are read by
 * PhoneNumberChangeRequestParser, which fills mResponse through parseResults.
 */
package app.smack

import im.utils.Log
import app.smack.Base64Codec
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat.PhoneNumberChangeReqRequest
import com.asim.protobuf.Akeychat.PhoneNumberChangeReqRequestV2
import com.asim.protobuf.Akeychat.PhoneNumberChangeReqResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class PhoneNumberChangeRequestIQ : BaseAkIQ {
    private var isRequest = false

    /**
     * The raw reply text, used when a received instance is serialized again.
     */
    private var responseText: String? = null
    private var phone: String? = null
    private var token: String? = null
    private var captchaSessionId: String? = null
    private var captchaProvider: String? = null
    private var captchaTicket: String? = null
    /**
     * When true, the V2 payload with captcha fields is sent; only the captcha constructor can set
     * it.
     */
    private var useV2 = false


    constructor() : super(
        "phonenumberchangerequest",
        "http://im.example/protocol/xmpp/iq/phonenumberchangerequest"
    ) {
        isRequest = false
    }

    /**
     * This form leaves useV2 false and keeps the v1 namespace, so it always sends the plain
     * request holding only the token and phone.
     */
    constructor(fromTo: IqFromTo, phone: String, token: String) : super(
        "phonenumberchangerequest", "http://im.example/protocol/xmpp/iq/phonenumberchangerequest"
    ) {
        type = IQ.Type.get
        to = fromTo.to
        from = fromTo.from
        isRequest = true
        this.phone = phone
        this.token = token
    }

    /**
     * Example: a blank captchaSessionId with useV2 false gives the v1 namespace and v1 payload,
     * while a session ID of s1 gives the :2 namespace and sets useV2 even if false was passed.
     */
    constructor(
        fromTo: IqFromTo,
        phone: String,
        token: String,
        captchaSessionId: String,
        captchaProvider: String?,
        captchaTicket: String?,
        useV2: Boolean = false
    ) : super(
        "phonenumberchangerequest",
        // a captcha session or an explicit request selects the v2 namespace
        if (!useV2 && captchaSessionId.isBlank()) "http://im.example/protocol/xmpp/iq/phonenumberchangerequest" else "http://im.example/protocol/xmpp/iq/phonenumberchangerequest:2"
    ) {
        type = IQ.Type.get
        to = fromTo.to
        from = fromTo.from
        isRequest = true
        this.phone = phone
        this.token = token
        this.captchaSessionId = captchaSessionId
        this.captchaProvider = captchaProvider
        this.captchaTicket = captchaTicket
        // Uses the same condition as the namespace choice, so the payload version always matches
        // the namespace.
        this.useV2 = useV2 || captchaSessionId.isNotBlank()
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // Kept even if decoding fails below.
            responseText = parser.text
            mResponse =
                PhoneNumberChangeReqResponse.parseFrom(Base64Codec.decode(responseText))
            Log.debug(CLASS_TAG, "parseResults mResponse:$mResponse")
            // The decoded result and the response go to IqResponseParamHelper, and its return
            // value replaces mResponse.
            mResponse = IqResponseParamHelper.dealIqResponseParam(
                mResponse?.result, mResponse
            )

        } catch (e: Exception) {
            // Errors are logged and not rethrown, so callers must handle a null mResponse.
            e.printStackTrace()
            Log.w(
                CLASS_TAG,
                "encounter excp in parse results" + e.message
            )
        }
    }

    /**
     * Declared below parseResults but initialised with the object, so it is null until a reply
     * decodes.
     */
    var mResponse: PhoneNumberChangeReqResponse? = null

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder? {
        // Closes the child element's opening tag before req or result is appended.
        xml.append(">")
        if (isRequest) {
            if (useV2) {
                val req = PhoneNumberChangeReqRequestV2.newBuilder()
                req.setOpToken(token)
                req.setPhonenumber(phone)
                 // Only reached with a null or blank session ID when useV2 was passed explicitly;
                 // that ID is then sent as an empty string, so the field is always set.
                 val sessionIdChecked =
                     if (!captchaSessionId.isNullOrBlank()) captchaSessionId else
                     ""
                req.setCaptchaSessionid(sessionIdChecked)
                // The provider and ticket are optional, and a null or blank value leaves its field
                // unset.
                if (!captchaProvider.isNullOrBlank()) req.setCaptchaProvider(captchaProvider)
                if (!captchaTicket.isNullOrBlank()) {
                    // The ticket is sent as JSON in the ext field, for example ticket t1 becomes
                    // {"ticket":"t1"}.
                    val extObject = JSONObject()
                    extObject["ticket"] = captchaTicket
                    req.setCaptchaExt(extObject.toJSONString())
                }
                xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
                // build() runs again here only for the log; the builder has not changed, so the
                // logged message matches the encoded one.
                Log.debug(CLASS_TAG, "req:" + req.build())
            } else {
                val req = PhoneNumberChangeReqRequest.newBuilder()
                req.setOpToken(token)
                req.setPhonenumber(phone)
                xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
                Log.debug(CLASS_TAG, "req:" + req.build())
            }
        } else if (responseText != null) {

            val resultChecked =
                responseText!!
            // A received instance echoes the raw reply text.
            xml.optElement("result", resultChecked)
        }
        return xml
    }

    class PhoneNumberChangeRequestParser : IQProvider<IQ>() {
        @Throws(Exception::class)
         override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val requestChangePasswordIQ = PhoneNumberChangeRequestIQ()
             var done = false
            // Reads until the closing phonenumberchangerequest tag, decoding each text node along
            // the way.
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    requestChangePasswordIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "phonenumberchangerequest") {
                        done = true
                    }
                }
            }
            return requestChangePasswordIQ
        }
    }

    companion object {
        private const val CLASS_TAG = "RequestChangePhoneIQ"
    }
}
