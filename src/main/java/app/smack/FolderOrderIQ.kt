/*
 * Sends a new folder order to the server and reads back its result. The String constructor marks
 * the instance as a request addressed to the configured XMPP domain from the current user, and
 * getIQChildElementBuilder then encodes a ChangeFolderOrderRequest into the req element.
 * FolderOrderProvider fills a fresh instance from the reply's text, and result exposes the
 * response's OpBaseResult.
 */
package app.smack

import app.smack.IqResponseParamHelper.dealIqResponseParam
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat.ChangeFolderOrderRequest
import com.asim.protobuf.Akeychat.ChangeFolderOrderResponse
import com.asim.protobuf.Akeychat.OpBaseResult
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class FolderOrderIQ @JvmOverloads constructor() : BaseAkIQ(ELEMENT, NAMESPACE) {
    companion object {
        private const val ELEMENT = "mod_user_folder_order"
        private const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/$ELEMENT"
    }

    var mResponse: ChangeFolderOrderResponse? = null
    /**
     * Null while no response has been parsed.
     */
    val result: OpBaseResult? get() {
        return mResponse?.result
    }
    private var folderOrder: String? = null
    private var isRequest = false
    /**
     * Raw Base64 text of the reply, kept so a parsed instance can write the same text back as its
     * result element.
     */
    private var responseText: String? = null

    constructor(item: String) : this() {
        type = Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        folderOrder = item
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val req = ChangeFolderOrderRequest.newBuilder()
            // The user folder version is read from AppConfigManager when the XML is built, not
            // when the IQ is constructed.
            req.setUserVersionCode(AppConfigManager.getInstance().userFolderVersion)
            req.setFolderOrder(folderOrder)
            Log.i("OrderUserFolderIQ","req:"+req.build())
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else {
            responseText?.also { xml.optElement("result", it) }
        }
        return xml
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            val data = Base64Codec.decode(responseText)
            mResponse = ChangeFolderOrderResponse.parseFrom(data)
            // The decoded response is replaced by whatever dealIqResponseParam returns, which may
            // be null. On any exception mResponse keeps its earlier value, while responseText has
            // already been updated.
            mResponse =  dealIqResponseParam(mResponse?.result, mResponse) as ChangeFolderOrderResponse?
            Log.i("OrderUserFolderIQ", "result :"+mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("OrderUserFolderIQ", "encounter excp in parse results" + e.message)
        }
    }

    class FolderOrderProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, alreadyReadElementDepth: Int): IQ {
            val result = FolderOrderIQ()

            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {
                    }
                    XmlPullParser.END_TAG -> if (parser.name == ELEMENT) {
                        done = true
                    }
                    XmlPullParser.TEXT -> result.parseResults(parser)
                }
            }
            return result
        }
    }
}
