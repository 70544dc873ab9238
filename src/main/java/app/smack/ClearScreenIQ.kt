/*
 * Builds and parses the clearscreen IQ, whose request carries groupName in the mucroom field of a
 * protobuf message and whose reply is a protobuf response, both as Base64 text. The two-argument
 * constructor makes a get request addressed by the given IqFromTo and stores the group name for
 * getIQChildElementBuilder. The nested provider reads until the closing clearscreen tag and passes
 * each text node to parseResults, which fills mResponse.
 */
package app.smack

import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ClearScreenIQ : BaseAkIQ {

    private var request: Boolean = false

    var mResponse: Akeychat.MucroomClearScreenResponse? = null

    private var resultXml: String? = null

    constructor() : super("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen") {
        request = false
    }

    constructor(fromTo: IqFromTo, groupName: String) : super(
        "clearscreen",
        "http://akey.im/protocol/xmpp/iq/clearscreen"
    ) {
        this.type = Type.get
        to = fromTo.to
        from = fromTo.from
        request = true
        this.groupName = groupName
    }

    private var groupName: String? = null

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultXml = parser.text
            mResponse = Akeychat.MucroomClearScreenResponse.parseFrom(Base64Codec.decode(resultXml))
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result ?: null, mResponse) as Akeychat.MucroomClearScreenResponse?
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("MucroomClearScreenIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Closes the opening tag so the child elements written next sit inside it.
        xml.append(">")
        if (request) {
            val builder = Akeychat.MucroomClearScreenRequest.newBuilder()
            builder.mucroom = groupName
            val requestBase64 = Base64Codec.encodeBytes(builder.build().toByteArray())
            xml.optElement("req", requestBase64)
        } else {
            // If no text was parsed, nothing is added after the closing bracket.
            resultXml?.let {
                xml.optElement("result", it)
            }
        }
        return xml
    }

    class ClearScreenProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val response = ClearScreenIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    // End tags with other names, such as req or result, do not stop the loop; only
                    // the clearscreen end tag does.
                    XmlPullParser.END_TAG -> if (parser.name == "clearscreen") {
                        done = true
                    }
                    XmlPullParser.TEXT -> response.parseResults(parser)
                    else -> {
                    }
                }
            }
            return response
        }
    }

    companion object
}
