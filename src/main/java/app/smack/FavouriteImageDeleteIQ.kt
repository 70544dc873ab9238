/*
 * Sends a request asking the server to delete a batch of favourite images by ID, and reads the
 * server's reply. The list constructor builds an outgoing set IQ addressed to the server domain
 * and sent from the current user's JID. When it is serialized, getIQChildElementBuilder packs the
 * IDs into a FavouriteImageBatchDeleteRequest, encodes it with Base64Codec and writes it as a req
 * element. Replies go through FavouriteImageDeleteParser, which creates an instance with the
 * no-argument constructor and passes each text node to parseResults; callers then read mResponse.
 */
package app.smack

import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat.FavouriteImageBatchDeleteRequest
import com.asim.protobuf.Akeychat.FavouriteImageBatchDeleteResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class FavouriteImageDeleteIQ : BaseAkIQ {
    /**
     * Holds its own copy of the constructor's IDs, so later changes to the caller's list do not
     * alter this request.
     */
    private val favouriteImageIds: ArrayList<String> = ArrayList()
    private var isRequest: Boolean
    /**
     * The raw encoded text of the last text node the parser read, kept so that a received IQ can
     * be written out again with its result element.
     */
    private var responseText: String? = null

    /**
     * Stays null until parseResults decodes a reply.
     */
    var mResponse: FavouriteImageBatchDeleteResponse? = null

    constructor() : super("favouriteimages", "http://im.example/protocol/xmpp/iq/favouriteimages#delete"
    ) {
        isRequest = false
    }

    constructor(key: ArrayList<String>) : super(
        "favouriteimages", "http://im.example/protocol/xmpp/iq/favouriteimages#delete"
    ) {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.favouriteImageIds.clear()
        this.favouriteImageIds.addAll(key)
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // Stored before decoding, so this text is kept even when decoding throws and mResponse
            // keeps its earlier value.
            responseText = parser.text
            mResponse =
                FavouriteImageBatchDeleteResponse.parseFrom(Base64Codec.decode(responseText))
            // The decoded result is passed to IqResponseParamHelper together with the response,
            // and whatever it returns replaces mResponse.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            // Errors are logged and not rethrown, so the parser loop keeps reading and callers
            // must handle a null mResponse.
            e.printStackTrace()
            Log.w(CLASS_TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder? {
        // Closes the child element's opening tag before any nested element is appended.
        xml.append(">")
        if (isRequest) {
            val req = FavouriteImageBatchDeleteRequest.newBuilder()
            // An empty ID list still produces a req element, holding a request with no IDs.
            for (id in favouriteImageIds) {
                req.addFavouriteImageIds(id)
            }
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else if (responseText != null) {

            val resultChecked =
                responseText!!
            xml.optElement("result", resultChecked)
        }
        return xml
    }

    class FavouriteImageDeleteParser : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val deleteEmoticonIQ = FavouriteImageDeleteIQ()
            var done = false
            // Loops until the closing favouriteimages tag; nested end tags such as result do not
            // stop it, and every text node is decoded in turn.
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    deleteEmoticonIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "favouriteimages") {
                        done = true
                    }
                }
            }
            return deleteEmoticonIQ
        }
    }

    companion object {
        private const val CLASS_TAG = "DeleteEmoticonIQ"
    }
}
