/*
 * Requests server-side translation of a batch of chat messages and parses the reply. The full
 * constructor captures the conversation settings, the messages, the languages and a per-message
 * ignore map. getIQChildElementBuilder turns these into a TranslateMessagesRequest, encodes it
 * with Base64Codec as the req element, and marks each message as waiting in MessageManager.
 * Replies go through the nested provider, which builds an empty instance and hands each text node
 * to parseResults to fill mResponse.
 */
package app.smack

import ak.im.module.AKCDiscoverInstance
import ak.im.module.ChatMessage
import ak.im.module.TranslateConfigData
import im.sdk.manager.AppConfigManager
import im.sdk.manager.MessageManager
import im.sdk.manager.UserManager
import im.utils.Log
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import com.asim.protobuf.Akeychat.TranslateMessagesIQResponse
import com.asim.protobuf.Akeychat.TranslateMessagesRequest
import com.asim.protobuf.Akeychat.TranslateMsg
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 消息翻译请求及其结果
 */

class TranslateMessagesIQ : BaseAkIQ {

    private var resultText: String? = null
    private var isRequest = false
    private var translateConfig: TranslateConfigData? = null
    var mResponse: TranslateMessagesIQResponse? = null
    var list:List<ChatMessage>?=null
    var value:Any?=null
    /**
     * An empty sourceLan means no srcLang is sent, so the source language is left unset in the
     * request.
     */
    var sourceLan="";
    var target="";
    /**
     * Maps a message uniqueId to the ignore-list string for that message; a missing or empty entry
     * adds nothing.
     */
    var map=HashMap<String,String>()
    /**
     * Copied into the request's doNotUseCache flag.
     */
    var noCache=false
    constructor(data:TranslateConfigData,msgs:List<ChatMessage>,noCache:Boolean,sourceLan:String,targetLan:String,arrayMap:HashMap<String,String>): super("receive_msg_translate", "http://akey.im/protocol/xmpp/iq/receive_msg_translate") {
        type = Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.translateConfig=data
        this.list=msgs
        this.noCache=noCache
        this.sourceLan=sourceLan
        this.target=targetLan
        this.map=arrayMap
    }

    constructor(): super("receive_msg_translate", "http://akey.im/protocol/xmpp/iq/receive_msg_translate") {
        isRequest = false
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text
            val response =
                    Base64Codec.decode(resultText).let {
                        TranslateMessagesIQResponse.parseFrom(it)
                    }
            this.mResponse=response
            // The decoded response is replaced by what IqResponseParamHelper returns for it; if
            // decoding throws, mResponse keeps its previous value, which is null for a new
            // instance.
            this.mResponse = IqResponseParamHelper.dealIqResponseParam(response?.result, response) as TranslateMessagesIQResponse?
            Log.debug("TranslateRcvLanIQ","TranslateRcvLanIQ:"+this.mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("TranslateRcvLanIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (this.isRequest) {
            val builder: TranslateMessagesRequest.Builder = TranslateMessagesRequest.newBuilder()
            var chatType= Akeychat.ChatType.SingleChat
            // translateConfig.chatType is an integer matched against each enum's number, so a
            // GroupChat number yields GroupChat and any unmatched value keeps the SingleChat
            // default. translateConfig must be set here, so only instances from the full
            // constructor can take this branch.
            chatType=when(translateConfig!!.chatType){
                 Akeychat.ChatType.SingleChat.number->Akeychat.ChatType.SingleChat
                 Akeychat.ChatType.GroupChat.number->Akeychat.ChatType.GroupChat
                 Akeychat.ChatType.FeedbackChat.number->Akeychat.ChatType.FeedbackChat
                 Akeychat.ChatType.MassSend.number->Akeychat.ChatType.MassSend
                else ->chatType
            };
            builder.type = chatType
            // Keeps the part before the first @, so "user1@server" becomes "user1"; a value
            // without @ is sent whole.
            builder.peername = translateConfig!!.with.split("@")[0]
            builder.targetLang=target
            list!!.let {
                it.onEach {
                    val msgBuilder = TranslateMsg.newBuilder()
                    msgBuilder.seqno = it.getmSeqNO()
                    msgBuilder.messageId = it.uniqueId
                    msgBuilder.content = it.content
                    // Looks up this message's ignore list by uniqueId and attaches it only when it
                    // is present and non-empty.
                    var end = map[it.uniqueId]
                    if(end==null || end.length==0)
                    else msgBuilder.ignoreListStr = end
                     builder.addTranMsg(msgBuilder.build())
                     // This runs every time the XML is built, not only when the IQ is sent, so
                     // each message's uniqueId is added to the waiting set again on every
                     // serialization.
                     MessageManager.getInstance().translateMsgForWaittingSet.add(it.uniqueId)
                }
            }
            
            // The discover entry for the current server id supplies an optional geo and location,
            // and each is sent only when the entry and that value exist.
            val discoverInst=AKCDiscoverInstance.queryDiscoverInstanceBy(AppConfigManager.getInstance().serverId)
            builder.doNotUseCache=noCache
            discoverInst?.geo?.let { builder.geo = it }
            discoverInst?.location?.let { builder.loc = it }
            if(sourceLan.isNotEmpty())builder.srcLang=sourceLan
            Log.debug("TranslateRcvLanIQ","req:"+builder.build())
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            resultText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    class TranslateMessagesIQProvider : IQProvider<IQ>() {

        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int
        ): IQ {
            var done = false
           val iq=TranslateMessagesIQ()
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name =="receive_msg_translate" ) {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Each text node inside receive_msg_translate is decoded; the closing tag of
                    // that name stops the loop.
                    iq.parseResults(parser)
                }
            }
            return iq
        }
     }
}
