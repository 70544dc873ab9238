/*
 * Builds and reads the XMPP IQ that asks for a Seaweedfs upload token for a file of a given record
 * type and size. It sends a protobuf GetFreeSeaweedfsUploadTokenRequest and is answered with a
 * GetSeaweedfsUploadTokenResponse. The request constructor makes the packet a get addressed to
 * ft.to. The nested provider creates an empty packet and fills it from the XML through
 * parseResults, after which getmResponse returns the decoded response.
 */
package app.smack

import com.asim.protobuf.Akeychat
import app.config.AppConfig
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class FreeSeaweedfsUploadTokenIQ constructor() :
        BaseAkIQ("freeseaweedfschunksuploadtoken", "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken") {
    private var response: Akeychat.GetSeaweedfsUploadTokenResponse? = null
    private var responseText: String? = null
    /**
     * Set only by the request constructor; it decides whether a req or a result element is
     * written.
     */
    private var isRequest: Boolean = false

    private var recordType: Akeychat.RecordType? = null
    private var size: Long = 0L
    private var isAvatarImage = false


    constructor(type: Akeychat.RecordType, size: Long, ft: IqFromTo, isAvatarImage: Boolean = false) : this() {
        isRequest = true
        this.recordType = type
        this.size = size
        setType(IQ.Type.get)
        this.to = ft.to
        this.isAvatarImage = isAvatarImage
    }

    fun getmResponse(): Akeychat.GetSeaweedfsUploadTokenResponse? {
        return response
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val reqBuilder = Akeychat.GetFreeSeaweedfsUploadTokenRequest.newBuilder()
            reqBuilder.type = recordType
            reqBuilder.size = size
            // The chunk size is read from AppConfig when the packet is serialized, not when it is
            // built.
            reqBuilder.chunksizeWithBytes = AppConfig.seaweedChunkSize()
            if (isAvatarImage) {
                reqBuilder.setIsAvatarImage(true)
            }
            xml.optElement("req", Base64Codec.encodeBytes(reqBuilder.build().toByteArray()))
        } else {
            xml.optElement("result", responseText)
        }
        return xml
    }

    fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            response = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(Base64Codec.decode(responseText))
            // Exceptions from decoding are printed and swallowed, so a bad payload leaves
            // getmResponse null unless an earlier text already set it.
            response = IqResponseParamHelper.dealIqResponseParam(response?.result, response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class FreeSeaweedfsUploadTokenIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = FreeSeaweedfsUploadTokenIQ()
            var done = false
            // Stops at the closing freeseaweedfschunksuploadtoken tag; other end tags are skipped.
            while (!done) {
                val eventType = parser.next()

                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "freeseaweedfschunksuploadtoken") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                }
            }

            return iq
        }
    }
}
