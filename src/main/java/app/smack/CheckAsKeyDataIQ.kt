/*
 * Builds and parses the checkaskeydata IQ, which sends a username, passcode and security operation
 * to the server and reads back a CheckPasscodeResponse. The four-argument constructor makes an
 * outgoing get request, and the no-argument one is used by Provider for incoming stanzas. Provider
 * passes each text event inside the element to parseResults, which Base64-decodes it, parses the
 * protobuf and stores it in mResponse. The request flag, set only by the constructors, decides
 * whether getIQChildElementBuilder writes a req element or echoes the stored text as result.
 */
package app.smack

import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

// 校验用户名与安全码
class CheckAsKeyDataIQ : BaseAkIQ {
    private var responseText: String? = null
    private var request = false
    /**
     * Null until a text event decodes successfully; a failed decode leaves whatever an earlier
     * text event stored here.
     */
    var mResponse: Akeychat.CheckPasscodeResponse? = null
    private var username: String? = null
    private var passcode: String? = null
    private var operateType: Akeychat.SecurityOperate? = null

    constructor() : super(
        "checkaskeydata", "http://akey.im/protocol/xmpp/iq/checkaskeydata"
    ) {
        request = false
    }

    constructor(fromTo: IqFromTo, name: String, passCode: String, operateType:Akeychat.SecurityOperate) : super(
        "checkaskeydata",
        "http://akey.im/protocol/xmpp/iq/checkaskeydata"
    ) {
        this.type = IQ.Type.get
        this.to = fromTo.to
        this.from = fromTo.from
        username = name
        passcode = passCode
        this.operateType = operateType
        request = true
    }

    @Suppress("DELEGATED_MEMBER_HIDES_SUPERTYPE_OVERRIDE")
    class Provider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            // Built with request false, so re-serializing this parsed IQ writes the received text
            // back as result rather than a req element.
            val info = CheckAsKeyDataIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    // Each text event overwrites responseText and retries the decode, so with
                    // several text nodes the later ones replace earlier results.
                    XmlPullParser.TEXT -> info.parseResults(parser)

                    XmlPullParser.END_TAG -> {
                        if ("checkaskeydata" == parser.name) {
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
            responseText = parser.text
            mResponse = Akeychat.CheckPasscodeResponse.parseFrom(Base64Codec.decode(responseText))
            // The cast throws ClassCastException if the helper returns another type; the catch
            // below logs it while mResponse keeps the value parsed just above.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse) as Akeychat.CheckPasscodeResponse?
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("CheckASKeyDataIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag of the child element so that req or result lands inside it.
        xml.append(">")
        if (request) {
            val builder = Akeychat.CheckPasscodeRequest.newBuilder()
            builder.username = username
            builder.passcode = passcode
            builder.operate = operateType
            xml.optElement(
                "req",
                Base64Codec.encodeBytes(builder.build().toByteArray())
            )

        } else {
            val b1 = responseText
            // optElement only writes when given a value, and this check keeps an IQ that never
            // received text down to an empty child element.
            if (b1 != null) {
                xml.optElement("result", b1)
            }

        }
        return xml
    }

    companion object
}
