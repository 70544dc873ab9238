/*
 * Builds and reads the IQ that adds a user folder on the server, with protobuf messages carried as
 * base64 text inside the child element. The item constructor makes an outgoing set request, and
 * getIQChildElementBuilder serializes the folder into a req element. The no-arg constructor is
 * what Provider uses for incoming stanzas, and Provider feeds their text events to parseResults.
 * The sendRequest flag picks the shape of the child element, and a parsed reply held in
 * responseText is written back out as a result element.
 */
package app.smack

import app.smack.Base64Codec
import com.alibaba.fastjson.JSON
import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import ak.im.module.UserFolderItem
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class AddUserFolderIQ : BaseAkIQ {
     private var responseText: String? = null
     /**
      * Decoded reply. It stays null until parseResults decodes one, and the result getter reads
      * from it.
      */
     var mResponse: Akeychat.ChangeFolderResponse? = null
     private var folder: UserFolderItem? = null
     /**
      * Set only by the constructors: true for an outgoing request, false for an instance built by
      * Provider.
      */
     private var sendRequest: Boolean = false
    /**
     * return the result of the server response
     */
    val result: Akeychat.OpBaseResult?
        get() = mResponse?.result

    constructor() : super("add_user_folder", "http://akey.im/protocol/xmpp/iq/add_user_folder") {
        sendRequest = false
    }

    constructor(item: UserFolderItem) : super("add_user_folder", "http://akey.im/protocol/xmpp/iq/add_user_folder") {
        this.type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        sendRequest = true
        this.folder = item
    }

    /** Decodes the base64 text of the provided XML parser into the response.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            // The raw text is stored before decoding, so if decoding throws, the child element
            // still echoes this text as result.
            responseText = parser.text
            mResponse = Akeychat.ChangeFolderResponse.parseFrom(Base64Codec.decode(responseText))
            // The helper receives the decoded result and the whole response, and whatever it
            // returns replaces mResponse.
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
            Log.i("CreateUserFolderIQ", "result :$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("CreateUserFolderIQ", "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        var pro: Akeychat.AddFolderProperies
        // Closes the opening tag of the child element before any nested element is written.
        xml.append(">")
        if (sendRequest) {
            val builder = Akeychat.AddFolderRequest.newBuilder()
            val folder = Akeychat.AddFolderProperies.newBuilder()
            folder.folderName = this.folder?.name
            // Each optional field is set only when its collection is non-null and non-empty. For
            // example, an empty excludedTypes leaves that field unset rather than sending an empty
            // JSON array. Type lists travel as one JSON string each, while sessions are added as
            // repeated entries.
            if(null!=this.folder){
                if(null!=this.folder!!.includedTypes&&!this.folder!!.includedTypes.isEmpty())
                    folder.includedTypes = JSON.toJSONString(this.folder!!.includedTypes)
                if(null!=this.folder!!.excludedTypes&&!this.folder!!.excludedTypes.isEmpty())
                    folder.excludedTypes = JSON.toJSONString(this.folder!!.excludedTypes)
                if(null!=this.folder!!.addIncludedSession&&!this.folder!!.addIncludedSession.isEmpty())
                    folder.addAllAddIncludedSession(this.folder!!.addIncludedSession)
                if(null!=this.folder!!.addExcludedSession&&!this.folder!!.addExcludedSession.isEmpty())
                    folder.addAllAddExcludedSession(this.folder!!.addExcludedSession)
            }
            pro = folder.build()

            // Stamps the request with the folder version stored locally in AppConfigManager.
            builder.userVersionCode = AppConfigManager.getInstance().userFolderVersion
            builder.addFolder = pro
            Log.i("CreateUserFolderIQ", "req:${builder.build()}")
            // The protobuf bytes are base64-encoded so they can travel as the text of the req
            // element.
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Reached only for IQs built by Provider. If no text event was seen, the child element
            // stays empty.
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    class Provider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, p1: Int): IQ {
            val login = AddUserFolderIQ()
            var done = false
            // Each TEXT event overwrites responseText, so the last text before the closing
            // add_user_folder tag wins. End tags of nested elements do not stop the loop.
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "add_user_folder") {
                            done = true
                        }
                    }
                    XmlPullParser.TEXT -> {
                        login.parseResults(parser)
                    }
                }
            }
            return login
        }

    }

}
