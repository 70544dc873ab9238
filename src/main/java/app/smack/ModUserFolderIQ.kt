/*
 * Sends a set request that changes one user folder, and parses the server's ChangeFolderResponse.
 * The item constructor stores a TempUserFolderItem. getIQChildElementBuilder turns that item into
 * an UpdateFolderProperies message, wraps it in an UpdateFolderRequest with the current user
 * folder version, and writes it Base64-encoded under req. The provider builds a reply with the
 * no-argument constructor and hands each text node to parseResults, which fills mResponse.
 * getResult then exposes the OpBaseResult taken from that response.
 */
package app.smack

import ak.im.module.TempUserFolderItem
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log

import com.alibaba.fastjson.JSON
import com.asim.protobuf.Akeychat

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ModUserFolderIQ : BaseAkIQ {
    private var responseXml: String? = null
    var mResponse: Akeychat.ChangeFolderResponse? = null
    private var isRequest = false

    /**
     * Null on replies; the request branch reads it with safe calls throughout.
     */
    private var folderItem: TempUserFolderItem? = null

    constructor() : super("mod_user_folder", "http://akey.im/protocol/xmpp/iq/mod_user_folder") {
        isRequest = false
    }

    constructor(item: TempUserFolderItem) : super("mod_user_folder", "http://akey.im/protocol/xmpp/iq/mod_user_folder") {
        // Uses set rather than get, because this request changes folder state on the server.
        setType(Type.set)
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.folderItem = item
    }

    /**
     * Returns null when no reply was parsed or when parsing never produced a response.
     */
    fun getResult(): Akeychat.OpBaseResult? {
        return mResponse?.result
    }

    private fun parseResults(xpp: XmlPullParser) {
        try {
            // Saved so that a reply can echo the original Base64 text under result.
            responseXml = xpp.text
            val protobufData = Base64Codec.decode(responseXml)
            mResponse = Akeychat.ChangeFolderResponse.parseFrom(protobufData)
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse) as Akeychat.ChangeFolderResponse?
            Log.i(TAG, "result :$mResponse")
        } catch (e: java.lang.Exception) {
            // A failed parse leaves mResponse as it was before this text node.
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")

        if (isRequest) {
            val req = Akeychat.UpdateFolderRequest.newBuilder()
            val fp = Akeychat.UpdateFolderProperies.newBuilder()
            // The folder ID is copied every time; the remaining properties are copied only when
            // present.
            fp.folderID = folderItem?.folderID
            // A null or empty name leaves folderName unset, so a blank name is never sent as a
            // rename.
            if (!folderItem?.name.isNullOrEmpty()) {
                fp.folderName = folderItem?.name
            }

            // The type collections are sent as JSON strings built by fastjson, not as protobuf
            // fields; a null collection is left unset.
            if (folderItem?.includedTypes != null) {
                fp.includedTypes = JSON.toJSONString(folderItem?.includedTypes)
            }
            if (folderItem?.excludedTypes != null) {
                fp.excludedTypes = JSON.toJSONString(folderItem?.excludedTypes)
            }
            // Each session list is added only when it is non-null and has entries. For example,
            // addPinnedSession ["x"] with an empty delPinnedSession adds one addPinnedSession
            // entry and no delPinnedSession entries.
            if (folderItem?.addIncludedSession != null && folderItem?.addIncludedSession!!.isNotEmpty()) {
                fp.addAllAddIncludedSession(folderItem?.addIncludedSession)
            }
            if (folderItem?.delIncludedSession != null && folderItem?.delIncludedSession!!.isNotEmpty()) {
                fp.addAllDelIncludedSession(folderItem?.delIncludedSession)
            }
            if (folderItem?.addPinnedSession != null && folderItem?.addPinnedSession!!.isNotEmpty()) {
                fp.addAllAddPinnedSession(folderItem?.addPinnedSession)
            }
            if (folderItem?.delPinnedSession != null && folderItem?.delPinnedSession!!.isNotEmpty()) {
                fp.addAllDelPinnedSession(folderItem?.delPinnedSession)
            }
            if (folderItem?.addExcludedSession != null && folderItem?.addExcludedSession!!.isNotEmpty()) {
                fp.addAllAddExcludedSession(folderItem?.addExcludedSession)
            }
            if (folderItem?.delExcludedSession != null && folderItem?.delExcludedSession!!.isNotEmpty()) {
                fp.addAllDelExcludedSession(folderItem?.delExcludedSession)
            }

            val properties = fp.build()
            // The folder version is read when the XML is built, not at construction, so it
            // reflects the value current at send time.
            req.setUserVersionCode(AppConfigManager.getInstance().userFolderVersion)
            req.updateFolder = properties

            // Logs both the source item and the finished request, which lets the two be compared.
            Log.i(TAG, "json:" + JSON.toJSONString(folderItem))
            Log.i(TAG, "req:" + req.build())
            // build() runs again here; the builder is unchanged since the log line, so the encoded
            // bytes match what was logged.
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else {
            // A reply that got no text writes no result element.
            if (responseXml != null) {
                xml.optElement("result", responseXml)
            }
        }
        return xml
    }

    class ModUserFolderProvider: IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = ModUserFolderIQ()
            var done = false

            // Text nodes are parsed as they arrive; only the closing mod_user_folder tag ends the
            // loop.
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {}
                    XmlPullParser.TEXT ->  iq.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "mod_user_folder") {
                            done = true
                        }
                    }
                }
            }
            return iq
        }
    }

    companion object {
        private const val TAG = "ModUserFolderIQ"
    }
}
