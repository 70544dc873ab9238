/*
 * Builds a get IQ for the desktopsession element and turns the server's reply into OnlineSession
 * objects. The nested provider creates a reply instance and passes each text node of the element
 * to parseResults. parseResults decodes the text with Base64Codec into a DesktopSessionGetResponse
 * and, when the return code is 0, fills the session list and the count. Callers then read the
 * outcome through getmOnlineSessions and getmTotalCount.
 */
package app.smack

import ak.im.module.OnlineSession
import im.sdk.manager.AppConfigManager
import im.sdk.manager.OnlineSessionManager
import im.sdk.manager.UserManager
import im.utils.Log
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 查询在线会话信息
 */
class OnlineDesktopSessionsIQ(private val resultMode:Boolean) : BaseAkIQ("desktopsession","http://akey.im/protocol/xmpp/iq/onlinedesktopsessions"){




    private var resultText:String?=null
    private var response: Akeychat.DesktopSessionGetResponse?=null
    private var totalCount:Long = 0

    private var onlineSessions: MutableList<OnlineSession>? = null
    private val logTag="QueryOnlineSessionsIQ"
    /**
     * Runs for every instance, including the one the provider builds for a reply, so each instance
     * is addressed to the configured XMPP domain from the current user's JID.
     */
    init {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
    }

    /**
     * The request carries no payload: with resultMode false the element is closed empty, and with
     * resultMode true the result element appears only once parseResults has filled resultText.
     */
    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (resultMode){
            resultText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    fun getmOnlineSessions(): List<OnlineSession>? = onlineSessions

    /**
     * This is the number of entries in the response's desktopsessions list, so it can exceed the
     * size of getmOnlineSessions when some entries produce no session.
     */
    fun getmTotalCount():Long {
        return totalCount
    }

    protected fun parseResults(parser: XmlPullParser) {
        try {
            resultText = parser.text
            response = Base64Codec.decode(resultText).let {
                Akeychat.DesktopSessionGetResponse.parseFrom(it)
            }
            // The parsed response is replaced by what IqResponseParamHelper returns for it and its
            // result; a null there skips all the filling below.
            response = IqResponseParamHelper.dealIqResponseParam(response?.result, response) as Akeychat.DesktopSessionGetResponse?
            if (response != null && response!!.result.returnCode == 0) {
                // The list is created lazily and only ever appended to, so if the provider passes
                // several text nodes, sessions accumulate while totalCount keeps the last value.
                if (onlineSessions == null) {
                    onlineSessions = ArrayList()
                }
                totalCount = response!!.desktopsessionsCount.toLong()
                for (session in response!!.desktopsessionsList) {
                    if (session != null){
                        // A failure on one entry is caught here, so the remaining entries are
                        // still converted.
                        try{
                            val onlineSession = OnlineSessionManager.getInstance().generateOneSession(session)
                            // A null from generateOneSession drops that entry without any log.
                            if(onlineSession != null){
                                onlineSessions!!.add(onlineSession)
                            }
                        }catch (ex:Exception){
                            ex.printStackTrace()
                        }
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(logTag, "encounter excp in parse results" + e.message)
        }

    }

    class OnlineDesktopSessionsIQProvider : IQProvider<IQ>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            var done = false
            val iq = OnlineDesktopSessionsIQ(false)
            while (!done) {
                // Start tags are skipped, text events go to parseResults, and the loop ends at the
                // closing desktopsession tag.
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "desktopsession") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                }
            }

            return iq
        }

        companion object {
            internal val tag: String
                get() = tagName
            private val tagName = "QueryOnlineSessionsIQ"
        }
    }
}
