/*
 * Sends a TalbeVo setting for the current user as a protobuf UserTalbeVoSetRequest inside a
 * user_night_lock_set IQ, and decodes the UserTalbeVoSetResponse. The request constructor takes a
 * TalbeVoData and a token. It addresses a set IQ from the current user's JID to the current
 * server's XMPP domain. The nested provider builds an empty packet and hands each text node to
 * parseResults. getMResponse and result then give the decoded response and its result field.
 */
package app.smack

import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import ak.im.module.TalbeVoData
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class UserTalbeVoSetIQ : BaseAkIQ {
    private var response: Akeychat.UserTalbeVoSetResponse? = null
    private var responseText: String? = null
    private var isRequest: Boolean = false
    private var talbeVoData: TalbeVoData? = null
    /**
     * Written into the request only when non-empty.
     */
    private var token: String ? = null

    constructor() : super("user_night_lock_set", "http://akey.im/protocol/xmpp/iq/user_night_lock_set") {
        isRequest = false
    }

    constructor(talbeVoData:TalbeVoData,token: String):this(){
        setType(IQ.Type.set)
        setTo(AppConfigManager.getInstance().getServer().xmppDomain)
        setFrom(UserManager.getInstance().getUserMe().jid)
        isRequest = true
        this.talbeVoData = talbeVoData
        this.token = token
    }

    /**
     * Exceptions while decoding are printed and logged, not rethrown, so the response stays null
     * if the first payload is bad.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            response = Akeychat.UserTalbeVoSetResponse.parseFrom(Base64Codec.decode(responseText))
            response = IqResponseParamHelper.dealIqResponseParam(response?.result, response)
            Log.i("UserTalbeVoSetIQ","result :$response")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("UserTalbeVoSetIQ", "encounter excp in parse results" + e.message)
        }

    }

    class UserTalbeVoSetIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = UserTalbeVoSetIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    // The loop ends only at the closing user_night_lock_set tag.
                    if (parser.name == "user_night_lock_set") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                }
            }

            return iq
        }
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.UserTalbeVoSetRequest.newBuilder()
            // talbeVoData must be set, which only the request constructor does. Its type must be
            // a number defined in UserTalbeVoType.
            val lockType = Akeychat.UserTalbeVoType.valueOf(talbeVoData!!.type)
            builder.userTalbeVo = lockType

            // Only UNL_OFF is sent without tz and time; every other type copies both from
            // talbeVoData.
            if(lockType != Akeychat.UserTalbeVoType.UNL_OFF){
                builder.userTalbeVoTz = talbeVoData!!.tz
                builder.userTalbeVoTime = talbeVoData!!.time
            }
            // An empty token counts as absent, so the token field stays unset.
            if(!token.isNullOrEmpty()){
                builder.token = token
            }
            // the token is left out of the log
            Log.i("UserTalbeVoSetIQ", "req:${builder.build().toBuilder().clearToken().build()}")
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Response packets without text write no result element.
            responseText?.let{
                xml.optElement("result", it)
            }
        }
        return xml
    }

    fun getMResponse(): Akeychat.UserTalbeVoSetResponse? {
        return response
    }

    fun setMResponse(value: Akeychat.UserTalbeVoSetResponse?) {
        response = value
    }

    /**
     * Null until parseResults or setMResponse has stored a response.
     */
    val result get() = response?.result

}
