/*
 * Asks the server to change several chat folders at once with a set IQ and reads back a
 * ChangeFolderResponse. The list constructor marks the stanza as a request and holds the folder
 * items. getIQChildElementBuilder turns each item into one protobuf folder update, adds the user
 * folder version from AppConfigManager, and writes the whole request Base64-encoded in a req
 * element. For an incoming stanza, the nested provider builds an empty instance and passes its
 * text to parseResults, after which getResult exposes the response's result.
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

class BulkModUserFolderIQ : BaseAkIQ {

    private var resultText: String? = null
    var mResponse: Akeychat.ChangeFolderResponse? = null
    private var isRequest: Boolean = false
    /**
     * Set only by the list constructor; the request branch dereferences it with !!, so it must be
     * non-null whenever isRequest is true.
     */
    private var items: List<TempUserFolderItem>? = null

    constructor() : super("bulk_mod_user_folder", "http://akey.im/protocol/xmpp/iq/bulk_mod_user_folder") {
        isRequest = false
    }

    constructor(item: List<TempUserFolderItem>) : super("bulk_mod_user_folder", "http://akey.im/protocol/xmpp/iq/bulk_mod_user_folder") {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.items = item
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text
            mResponse = Akeychat.ChangeFolderResponse
                    .parseFrom(Base64Codec.decode(resultText))
            mResponse = IqResponseParamHelper.dealIqResponseParam(mResponse?.result, mResponse)
            Log.i(logTag, "result :$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(logTag, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder? {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.BulkUpdateFolderRequest.newBuilder()
            // Each item yields exactly one UpdateFolderProperies entry. The folder ID is always
            // set, and every other field is copied only when present and non-empty, so empty
            // fields are simply absent from the message.
            items!!.forEach { item ->
                val updateFolderProperiesBuilder = Akeychat.UpdateFolderProperies.newBuilder()
                updateFolderProperiesBuilder.setFolderID(item?.folderID)
                if (!item?.name.isNullOrEmpty()) {
                    updateFolderProperiesBuilder.setFolderName(item?.name)
                }
                if (!item?.includedTypes.isNullOrEmpty()) {
                    // Type lists are sent as one JSON string built by fastjson, not as repeated
                    // fields; if the list holds the integers 1 and 2, the field carries the text
                    // [1,2].
                    updateFolderProperiesBuilder.setIncludedTypes(JSON.toJSONString(item?.includedTypes))
                }
                if (!item?.excludedTypes.isNullOrEmpty()) {
                    updateFolderProperiesBuilder.setExcludedTypes(JSON.toJSONString(item?.excludedTypes))
                }
                // Session changes come as separate add and delete lists for included, pinned and
                // excluded sessions. An item with one ID in addPinnedSession, no name or types,
                // and all other lists empty produces an update carrying just the folder ID and
                // that one pinned addition.
                if (item?.addIncludedSession?.isNotEmpty() == true) {
                    updateFolderProperiesBuilder.addAllAddIncludedSession(item.addIncludedSession)
                }
                if (item?.delIncludedSession?.isNotEmpty() == true) {
                    updateFolderProperiesBuilder.addAllDelIncludedSession(item.delIncludedSession)
                }
                if (item?.addPinnedSession?.isNotEmpty() == true) {
                    updateFolderProperiesBuilder.addAllAddPinnedSession(item.addPinnedSession)
                }
                if (item?.delPinnedSession?.isNotEmpty() == true) {
                    updateFolderProperiesBuilder.addAllDelPinnedSession(item.delPinnedSession)
                }
                if (item?.addExcludedSession?.isNotEmpty() == true) {
                    updateFolderProperiesBuilder.addAllAddExcludedSession(item.addExcludedSession)
                }
                if (item?.delExcludedSession?.isNotEmpty() == true) {
                    updateFolderProperiesBuilder.addAllDelExcludedSession(item.delExcludedSession)
                }
                builder?.addUpdateFolder(updateFolderProperiesBuilder?.build())
            }

            // The user folder version is read at build time and set once for the whole batch,
            // after all updates are added.
            builder.userVersionCode = AppConfigManager.getInstance().userFolderVersion
            Log.i(logTag, "req:" + builder.build())
            val temB = builder.build().toByteArray()
            xml.optElement("req", Base64Codec.encodeBytes(temB))
        } else {
            resultText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    /**
     * Returns null until a response has been parsed successfully.
     */
    fun getResult(): Akeychat.OpBaseResult? {
        return mResponse?.result
    }

    class BulkModUserFolderIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = BulkModUserFolderIQ()
            var done = false

            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    val name = parser.name
                    if ("bulk_mod_user_folder" == name) {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Later text events overwrite earlier ones, so the last text node decides the
                    // result.
                    iq.parseResults(parser)
                }

            }
            return iq
        }
    }

    companion object {
        const val logTag = "BulkModUserFolderIQ"
    }
}
