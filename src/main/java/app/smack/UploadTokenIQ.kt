/*
 * Asks the server for an upload token and holds the decoded answer. The full constructor validates
 * and stores the upload parameters. getIQChildElementBuilder turns them into a
 * GetUploadTokeRequest with a JSON policy and sends it Base64-encoded as the req element. The
 * no-argument constructor serves the provider, which passes each text node to parseResults so that
 * getmResponse can return the GetUploadToketResponse.
 */
package app.smack

import android.text.TextUtils
import app.smack.Base64Codec
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import com.asim.protobuf.Akeychat.AttType
import com.asim.protobuf.Akeychat.ChatType
import com.asim.protobuf.Akeychat.GetUploadTokeRequest
import com.asim.protobuf.Akeychat.GetUploadToketResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class UploadTokenIQ: BaseAkIQ {
    private var scope=""
    private val returnBodyKey="returnBody"
    private val scopeKey="scope"
    private val detectMimeKey="detectMime"
    /**
     * Return-body template placed in the policy JSON; its $(...) placeholders for key, etag, size,
     * mime type and image width and height are left unfilled by this code.
     */
    private val policyTemplate="{\"key\":\$(key),\"hash\":\$(etag),\"size\":\$(fsize),\"mimeType\":\$(mimeType),\"width\":\$(imageInfo.width),\"height\":\$(imageInfo.height)}"
    /**
     * -1 marks no duration; the full constructor rejects negative values, so only the no-argument
     * form keeps -1.
     */
    private var durationMs: Long = -1
    private var resultText: String? = null
    private var isRequest: Boolean = false
    private var response: GetUploadToketResponse? = null
    private var size:Long = 0
    private var receiver:String? = ""
    private var chatType: ChatType? = null
    private var attType=-1
    private var usingBackupStorage:Boolean = false
    private var bucketName = ""

    constructor(durationMs: Long,
                scope: String,
                receiver: String?,
                chatType: ChatType?,
                size:Long,
                ft: IqFromTo,
                usingBackupStorage: Boolean = false,
                bucketName:String?,
                attType:Int
                )
            : super("uploadtoken", "http://akey.im/protocol/xmpp/iq/uploadtoken") {
        // Negative durations throw IllegalArgumentException before any field is set: -1 fails
        // while 0 passes.
        if (durationMs < 0) {
            throw IllegalArgumentException("illegal params:" + durationMs!!)
        }
        isRequest = true
        this.size = size
        this.receiver = receiver
        this.chatType = chatType
        this.durationMs = durationMs
        this.scope=scope
        type = IQ.Type.get
        // Only the destination is taken from ft; from is not set here.
        to = ft.to
        this.attType=attType
        this.usingBackupStorage = usingBackupStorage
        this.bucketName = bucketName ?: ""
    }


    constructor() : super("uploadtoken", "http://akey.im/protocol/xmpp/iq/uploadtoken")

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = GetUploadTokeRequest.newBuilder()
            // With an empty scope the request is sent without a policy, duration or any of the
            // optional fields below.
            if (durationMs != -1L && !TextUtils.isEmpty(scope)) {
                val paramsObj = JSONObject()
                paramsObj[scopeKey]=scope
                paramsObj[detectMimeKey]=0
                paramsObj[returnBodyKey]=policyTemplate
                builder.policy = paramsObj.toJSONString()
                // The duration goes out in seconds by integer division: 3_600_000 ms becomes 3600,
                // and 1_500 ms becomes 1.
                builder.duration = durationMs / 1000
                // Receiver, chat type and size are sent together, and only when receiver is
                // non-empty.
                if(!TextUtils.isEmpty(receiver)) {
                    builder.receiver = receiver
                    builder.type = chatType
                    builder.size = size
                }
                // A negative attType, including the default -1, leaves the attachment type unset.
                if(attType>=0)builder.attType =AttType.valueOf(attType)
                builder.usingBackupStorage = usingBackupStorage
                // bucketName is sent only for backup storage; a null bucket name was stored as an
                // empty string by the constructor.
                if(usingBackupStorage)builder.bucketName = bucketName
            }
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Smack's optElement writes nothing when resultText is null.
            xml.optElement("result", resultText)
        }

        return xml
    }

    fun getmResponse(): Akeychat.GetUploadToketResponse? = response

    @Throws(Exception::class)
    fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text
            response = Base64Codec.decode(resultText).let {
                GetUploadToketResponse.parseFrom(it)
            }
            // The decoded response is replaced by what IqResponseParamHelper returns; any failure
            // leaves response at its earlier value and is only printed.
            this.response = IqResponseParamHelper.dealIqResponseParam(response?.result, response) as GetUploadToketResponse?
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    class UploadTokenIQProvider : IQProvider<IQ>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            var done = false
            val iq = UploadTokenIQ()
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "uploadtoken") {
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
