/*
 * Builds and reads the XMPP IQ that asks for an Aliyunfs upload token. It sends a protobuf
 * GetAliyunfsUploadTokenRequest and decodes a GetAliyunfsUploadTokenResponse. The full constructor
 * fills the request fields and makes the packet a get. The no-argument constructor makes an empty
 * packet, which the nested provider fills from incoming XML. getIQChildElementBuilder writes
 * either the base64 request or the stored response text, and getmResponse returns whatever
 * parseResults decoded.
 */
package app.smack

import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import im.utils.StringUtils
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class AliyunfsUploadTokenIQ : BaseAkIQ {
    private var response: Akeychat.GetAliyunfsUploadTokenResponse? = null
    private var responseText: String? = null
    /**
     * Chooses which branch getIQChildElementBuilder writes; only the full constructor sets it
     * true.
     */
    private var isRequest: Boolean = false

    private var key: String = ""
    private var duration: Long = 0
    private var httpMethod: String = ""
    private var recordType: Akeychat.RecordType? = null
    private var receiver: String? = null
    private var chatType: Akeychat.ChatType? = null
    private var size: Long = 0L
    /**
     * -1 means no attachment type: only values of 0 or more reach the request, through
     * AttType.valueOf.
     */
    private var attType: Int = -1
    private var isAvatarImage = false

    private var usingBackupStorage: Boolean = false
    /**
     * Sent only when usingBackupStorage is true; the constructor turns a null name into an empty
     * string.
     */
    private var bucketName: String = ""

    constructor() : super("aliyunfsuploadtoken", "http://akey.im/protocol/xmpp/iq/aliyunfsuploadtoken") {
        isRequest = false
    }

    constructor(key: String, duration: Long, httpMethod: String, recordType: Akeychat.RecordType, receiver: String?, chatType: Akeychat.ChatType?, size: Long, ft: IqFromTo, attType: Int,usingBackupStorage:Boolean = false, bucketName: String?, isAvatarImage: Boolean = false) : this() {
        isRequest = true
        this.key = key
        this.duration = duration
        this.httpMethod = httpMethod
        this.recordType = recordType
        // When the receiver passes StringUtils.isContainsSplicer, it is split on '#'. For "bob#s1"
        // the receiver becomes "bob", and the IQ goes to the domain JID of the server with id
        // "s1".
        if (StringUtils.isContainsSplicer(receiver)) {
            val parseA = receiver!!.split("#")
            this.receiver = parseA[0]
            val server = AppConfigManager.getInstance().getServerById(parseA[1])
            if (server != null) {
                to = UserManager.getDomainJid(server.domain)
            } else {
                // If no server has that id, the receiver is cleared and to is not assigned.
                this.receiver = ""
                Log.i("GetAliyunfsUploadTokenIQ", "serverById is null")
            }
        } else {
            this.receiver = receiver
            // Otherwise the receiver is kept as given and the destination comes from ft.
            this.to = ft.to
        }
        this.chatType = chatType
        this.size = size
        this.usingBackupStorage = usingBackupStorage
        this.bucketName = bucketName?:""
        this.isAvatarImage = isAvatarImage
        type = IQ.Type.get
        this.attType = attType
    }

    fun getmResponse(): Akeychat.GetAliyunfsUploadTokenResponse? {
        return response
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag before the req or result element is appended.
        xml.append(">")
        if (isRequest) {
            val reqBuilder = Akeychat.GetAliyunfsUploadTokenRequest.newBuilder()
            reqBuilder.key = key
            reqBuilder.duration = duration
            reqBuilder.httpMethod = httpMethod
            reqBuilder.type = recordType
            // A null receiver or chatType leaves that protobuf field unset instead of assigning
            // null.
            receiver?.let { reqBuilder.receiver = it }
            chatType?.let { reqBuilder.chatType = it }
            reqBuilder.size = size
            reqBuilder.usingBackupStorage = usingBackupStorage
            if (usingBackupStorage) {
                reqBuilder.setBucketName(bucketName)
            }
            if (attType >= 0) {
                reqBuilder.setAttType(Akeychat.AttType.valueOf(attType))
            }
            if (isAvatarImage) {
                reqBuilder.setIsAvatarImage(true)
            }
            Log.i("GetAliyunfsUploadTokenIQ", "req:${reqBuilder.build()}")
            xml.optElement("req", Base64Codec.encodeBytes(reqBuilder.build().toByteArray()))
        } else {
            xml.optElement("result", responseText)
        }
        return xml
    }

    fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            response = Akeychat.GetAliyunfsUploadTokenResponse.parseFrom(Base64Codec.decode(responseText))
            // The decoded response and its result go to IqResponseParamHelper, and what it returns
            // replaces the stored response. Any exception is printed and not rethrown, so
            // getmResponse can stay null.
            response = IqResponseParamHelper.dealIqResponseParam(response?.result, response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class AliyunfsUploadTokenIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = AliyunfsUploadTokenIQ()
            var done = false
            // Reads events until the closing aliyunfsuploadtoken tag. Every text event in between
            // goes to parseResults, so the last text read sets the response.
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "aliyunfsuploadtoken") {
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
