/*
 * Asks the server for an upload token with a get IQ and keeps the protobuf reply. The
 * parameterised constructor stores the token lifetime, the policy scope, the record type, the size
 * and the storage options. getIQChildElementBuilder turns these into a
 * GetFreeQiniuUploadTokenRequest whose policy is a JSON object, Base64-encodes it and places it in
 * a req element. The nested provider builds an empty instance for incoming packets and passes text
 * events to parseResults until the closing freeqiniuuploadtoken tag. getmResponse then exposes the
 * decoded reply.
 */
package app.smack

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat.GetFreeQiniuUploadTokenRequest
import com.asim.protobuf.Akeychat.GetUploadToketResponse
import com.asim.protobuf.Akeychat.RecordType
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * freeQiniuUploadToken;
 * 获取七牛上传提供的token
 */

open class FreeQiniuUploadTokenIQ() : BaseAkIQ("freeqiniuuploadtoken", "http://akey.im/protocol/xmpp/iq/freeqiniuuploadtoken") {
    private var response: GetUploadToketResponse? = null
    private var rawResponse: String? = null
    /**
     * -1 means no lifetime was set. The constructor rejects negative values, so on a request this
     * holds milliseconds that are zero or more.
     */
    private var durationMs: Long = -1
    private var scope = ""
    private val returnBody = "returnBody"
    private val scopeKey = "scope"
    private val detectMime = "detectMime"
    /**
     * This is sent as literal text in the policy's returnBody. Kotlin does not expand the $(...)
     * sequences, because a parenthesis follows each $.
     */
    private val callbackBody = "{\"key\":$(key),\"hash\":$(etag),\"size\":$(fsize),\"mimeType\":$(mimeType),\"width\":$(imageInfo.width),\"height\":$(imageInfo.height)}"
    private var mBucketName = ""
    private var isRequest = false
    private lateinit var mRecordType: RecordType
    private var size: Long = 0
    private var isImage = false
    private var usingBackupStorage = false

    fun getmResponse(): GetUploadToketResponse? {
        return response

    }

    /**
     * A negative durationMs, such as -5, throws IllegalArgumentException. Only ft.to is used, and
     * a null bucketName becomes an empty string.
     */
    constructor(durationMs: Long, scope: String, recordType: RecordType, size: Long, ft: IqFromTo, usingBackupStorage: Boolean = false, bucketName: String?, isImage: Boolean = false) : this() {
        if (durationMs < 0) {
            throw IllegalArgumentException("illegal params:$durationMs")
        }
        isRequest = true
        this.mRecordType = recordType
        this.size = size
        this.durationMs = durationMs
        this.scope = scope
        type = IQ.Type.get
        to = ft.to
        this.isImage = isImage
        mBucketName = bucketName ?: ""
        this.usingBackupStorage = usingBackupStorage
    }


    @Throws(Exception::class)
    fun parseResults(parser: XmlPullParser) {
        try {
            rawResponse = parser.text
            val tempResponse = GetUploadToketResponse.parseFrom(Base64Codec.decode(rawResponse))
            response = tempResponse
            response = IqResponseParamHelper.dealIqResponseParam(tempResponse?.result, response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val req = GetFreeQiniuUploadTokenRequest.newBuilder()
            // Without a set duration and a non-empty scope, the request goes out with no fields
            // set. Integer division turns milliseconds into seconds: durationMs 3600000 gives
            // duration 3600, and 1500 gives 1.
            if (durationMs != (-1).toLong() && !TextUtils.isEmpty(scope)) {
                val json = JSONObject()
                json[scopeKey] = scope
                json[detectMime] = 0
                json[returnBody] = callbackBody
                req.policy = json.toJSONString()
                req.duration = durationMs / 1000L
                req.size = size
                req.type = mRecordType
                if (isImage) {
                    req.isAvatarImage = true
                }
                req.usingBackupStorage = usingBackupStorage
                // The bucket name is included only when backup storage is used. Otherwise the
                // empty default never appears in the request.
                if (usingBackupStorage) {
                    req.bucketName = mBucketName
                }
            }

            val reqProto = req.build()
            xml.optElement("req", Base64Codec.encodeBytes(reqProto.toByteArray()))
        } else {
            // Incoming instances echo the raw Base64 text they received.
            xml.optElement("result", rawResponse)
        }
        return xml
    }

    companion object

    class FreeQiniuUploadTokenProvider: IQProvider<IQ>(){
        override fun parse(parser: XmlPullParser, p1: Int): IQ {
            val msgyj = FreeQiniuUploadTokenIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {

                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "freeqiniuuploadtoken") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    msgyj.parseResults(parser)
                }

            }
            return msgyj
        }

    }
}
