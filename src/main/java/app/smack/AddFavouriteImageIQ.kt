/*
 * Builds and parses the IQ that adds a favourite image by source key, carrying protobuf messages
 * as Base64 element text. The key constructor makes an outgoing set request from userMe's JID to
 * the server's xmppDomain, and getIQChildElementBuilder writes it as a req element. The nested
 * provider builds an instance with the no-argument constructor and passes each text event to
 * parseResults. parseResults decodes mResponse and keeps the raw text so the instance can write it
 * back out as a result element.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class AddFavouriteImageIQ : BaseAkIQ {

    /**
     * True only for instances built with a key; it chooses between writing req and echoing result.
     */
    private var request: Boolean = false

    var mResponse: Akeychat.FavouriteImageAddResponse? = null

    private var resultXml: String? = null

    constructor() : super("favouriteimages", "http://akey.im/protocol/xmpp/iq/favouriteimages#add") {
        request = false
    }

    constructor(key: String) : super(
        "favouriteimages",
        "http://akey.im/protocol/xmpp/iq/favouriteimages#add"
    ) {
        this.type = Type.set
        this.setTo(AppConfigManager.getInstance().server.xmppDomain)
        this.setFrom(UserManager.getInstance().userMe.jid)
        request = true
        this.sourceKey = key
    }

    /**
     * Kotlin runs this initializer before the secondary constructor body, so the key set there is
     * kept.
     */
    private var sourceKey: String? = null

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultXml = parser.text
            mResponse = Akeychat.FavouriteImageAddResponse.parseFrom(Base64Codec.decode(resultXml))
            // If casting the helper's return value throws, the catch leaves the first decoded
            // response in mResponse.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result ?: null, mResponse) as Akeychat.FavouriteImageAddResponse?
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("AddEmoticonIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (request) {
            val builder = Akeychat.FavouriteImageAddRequest.newBuilder()
            builder.sourcekey = sourceKey
            val emoticonRequestBase64 = Base64Codec.encodeBytes(builder.build().toByteArray())
            xml.optElement("req", emoticonRequestBase64)
        } else {
            resultXml?.let {
                xml.optElement("result", it)
            }
        }
        return xml
    }

    class AddFavouriteImageProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val response = AddFavouriteImageIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> if (parser.name == "favouriteimages") {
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
