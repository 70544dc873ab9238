/*
 * Builds and parses the XMPP IQ exchange for changing the account's phone number, with both
 * directions carried as Base64-encoded protobuf text. The request constructor fills the fields
 * that getIQChildElementBuilder packs into a req element. The provider instead creates an empty
 * instance and feeds each text event of the incoming stanza to parseResults, stopping at the
 * closing phonenumberchange tag. isRequest decides which of the two payloads the builder writes.
 */
package app.smack

import ak.im.uitls.AKTools
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class PhoneNumberChangeIQ: BaseAkIQ {
    companion object {
        private const val TAG = "ChangePhoneIQ"
    }

    /**
     * Set only by the request constructor; it chooses between writing the req payload and echoing
     * resultText.
     */
    private var isRequest = false

    /**
     * Holds the raw text of the last text event. It is assigned before decoding, so it keeps that
     * text even when decoding throws.
     */
    private var resultText: String? = null

    constructor(): super("phonenumberchange", "http://akey.im/protocol/xmpp/iq/phonenumberchange") {
        this.isRequest = false
    }

    /**
     * Builds an outgoing set-type request. purePhone is stored as given and only passes through
     * removeLeadingZeros when it is serialized.
     */
    constructor(fromTo: IqFromTo, reqId: String, smsCode: String, purePhone: String, region: String, code: String):
            super("phonenumberchange", "http://akey.im/protocol/xmpp/iq/phonenumberchange") {
        this.type = IQ.Type.set
        setTo(fromTo.to)
        setFrom(fromTo.from)
        this.isRequest = true
        this.requestId = reqId
        this.smsCode = smsCode
        this.phone = purePhone
        this.countryCode = region
        this.callingCode = code
    }

    private var requestId: String? = null

    private var smsCode: String? = null

    private var phone: String = ""

    private var countryCode: String? = null

    private var callingCode: String? = null

    /**
     * Decoded reply, null until a text event decodes. After decoding it is replaced by whatever
     * dealIqResponseParam returns for its result field.
     */
    var mResponse: Akeychat.PhoneNumberChangeSubResponse? = null

    /**
     * Runs once per text event, so a later text node overwrites earlier values. A decode or cast
     * failure is only logged, leaving mResponse as it was last assigned before the failure.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text
            mResponse = Akeychat.PhoneNumberChangeSubResponse.parseFrom(Base64Codec.decode(resultText))
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse) as Akeychat.PhoneNumberChangeSubResponse?

            Log.debug(TAG, "result:${resultText}")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Closes the opening tag of the child element so the req or result elements can follow as
        // children.
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.PhoneNumberChangeSubRequest.newBuilder().apply {
                reqid = requestId
                smscode = smsCode
                nn = AKTools.removeLeadingZeros(phone)
                cc = countryCode
                ccc = callingCode
            }
            // The request is serialized to protobuf bytes and Base64-encoded so it can travel as
            // element text.
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
            Log.debug(TAG, "req:${builder.build()}")
        } else if (resultText != null) {
            xml.optElement("result", resultText)
        }

        return xml
    }

    class PhoneNumberChangeIQProvider : IQProvider<IQ>() {

        /**
         * Reads events until an end tag named phonenumberchange. Every text event met on the way,
         * at any depth, is passed to parseResults.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            var isEnd = false
            val iq = PhoneNumberChangeIQ()
            while (!isEnd) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "phonenumberchange") {
                            isEnd = true
                        }
                    }
                }
            }
            return iq
        }
    }
}
