/*
 * Sends a GetAWSUploadUrlRequest to the server in a get IQ, describing the file by key, duration,
 * HTTP method, record type and size, plus optional receiver, chat type, attachment type and
 * storage bucket. The long constructor fills these fields and decides where the stanza is
 * addressed. getIQChildElementBuilder copies them into the protobuf request and writes it
 * Base64-encoded. For a reply, the nested provider makes an empty instance and hands each text
 * node to parseResults; getmResponse then returns the decoded response.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import im.utils.StringUtils
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class GetAwsUploadIQ : BaseAkIQ {

    private var response: Akeychat.GetAWSUploadUrlResponse? = null

    private var key: String = ""
    private var duration: Long = 0
    private var httpMethod: String = ""
    private var recordType: Akeychat.RecordType? = null
    private var receiver: String? = null
    private var chatType: Akeychat.ChatType? = null
    private var size: Long = 0
    private var resultText: String? = null
    private var isRequest: Boolean = false
    /**
     * -1 means no attachment type; only values of 0 or more are put into the request.
     */
    private var attType = -1
    private var isAvatarImage: Boolean = false
    private var usingBackupStorage: Boolean = false
    private var bucketName = ""

    constructor(key: String, duration: Long, httpMethod: String, recordType: Akeychat.RecordType, receiver: String?, chatType: Akeychat.ChatType?, size: Long, ft: IqFromTo, attType: Int, usingBackupStorage: Boolean = false, bucketName: String?, isAvatarImage: Boolean = false, //是否是头像类型
    ) : super("aws_signed_url", "http://akey.im/protocol/xmpp/iq/aws_signed_url") {

        isRequest = true
        this.key = key
        this.duration = duration
        this.httpMethod = httpMethod
        this.recordType = recordType

        // When StringUtils.isContainsSplicer reports true, the receiver is split on '#'. For
        // alice#s2 the receiver becomes alice and the IQ is addressed to the domain of server s2.
        // If that server is unknown, the receiver becomes an empty string and no recipient address
        // is set here. Otherwise the plain receiver is kept and ft.to is used.
        if (StringUtils.isContainsSplicer(receiver)) {
            val temD = receiver!!.split("#")
            this.receiver = temD[0]
            val server = AppConfigManager.getInstance().getServerById(temD[1])
            if (server != null) {
                setTo(UserManager.getDomainJid(server.domain))
            } else {
                this.receiver = ""
                Log.i(logTag, "serverById is null")
            }
        } else {
            this.receiver = receiver
            setTo(ft.to)
        }

        this.chatType = chatType
        this.size = size
        type = IQ.Type.get

        this.attType = attType
        this.isAvatarImage = isAvatarImage
        this.usingBackupStorage = usingBackupStorage
        // A null bucket name is stored as an empty string.
        this.bucketName = bucketName ?: ""
    }

    constructor() : super("aws_signed_url", "http://akey.im/protocol/xmpp/iq/aws_signed_url") {
        key = ""
        duration = 0
        httpMethod = ""
        attType = -1
        isRequest = false
        bucketName = ""
    }

    fun getmResponse(): Akeychat.GetAWSUploadUrlResponse? {
        return response
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder? {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.GetAWSUploadUrlRequest.newBuilder()
            builder.key = key
            builder.duration = duration
            builder.httpMethod = httpMethod
            builder.type = recordType
            // Receiver and chat type are set only when non-null; an empty receiver left by an
            // unknown server is still sent.
            receiver?.let { builder.receiver = it }
            chatType?.let { builder.chatType = it }
            builder.size = size

            // With the default attType of -1 this is skipped; otherwise the number is mapped
            // through Akeychat.AttType.valueOf.
            if (attType >= 0) {
                builder.attType = Akeychat.AttType.valueOf(attType)
            }

            if (isAvatarImage) {
                builder.isAvatarImage = true
            }

            // The backup flag is always sent, but the bucket name only when that flag is true, so
            // bucketName has no effect for normal storage.
            builder.usingBackupStorage = usingBackupStorage
            if (usingBackupStorage) {
                builder.bucketName = bucketName
            }

            Log.i(logTag, "request:${builder.build()}")
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Smack's optElement writes nothing when resultText is null.
            xml.optElement("result", resultText)
        }

        return xml
    }

    @Throws(Exception::class)
    fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text

            response = Akeychat.GetAWSUploadUrlResponse
                    .parseFrom(Base64Codec.decode(resultText))
            response = IqResponseParamHelper
                    .dealIqResponseParam(response?.result, response)

            Log.i(logTag, "response:$response")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    class GetAwsUploadIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val pktIq = GetAwsUploadIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()

                if (eventType == XmlPullParser.END_TAG) {
                    if ("aws_signed_url" == parser.name) done = true
                } else if (eventType == XmlPullParser.TEXT) {
                    pktIq.parseResults(parser)
                }
            }
            return pktIq
        }
    }

    companion object {
        private const val logTag = "GetAwsUploadIQ"
    }
}
