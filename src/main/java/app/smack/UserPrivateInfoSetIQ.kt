/*
 * Sends the user's auto-cancel setting to the server as a protobuf UserPrivateInfoSet and decodes
 * the UserPrivateInfoSetResponse that comes back. The request constructor makes a set IQ from the
 * current user's JID to the current server's XMPP domain. The no-argument constructor serves the
 * nested provider, which passes each text node to parseResults. getMResponse and result then
 * expose the decoded response and its result field.
 */
package app.smack

import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class UserPrivateInfoSetIQ : BaseAkIQ {
    private var response: Akeychat.UserPrivateInfoSetResponse? = null
    private var responseText: String? = null
    private var isRequest: Boolean = false
    private var autoCancelTimeOption: Akeychat.AutoCancelTimeOption? = null
    /**
     * Defaults to true; when false, the time option is not written even if one was given.
     */
    private var autoCancel: Boolean = true

    constructor() : super("user_private_property_set", "http://akey.im/protocol/xmpp/iq/user_private_property_set") {
        isRequest = false
    }

    constructor(option: Akeychat.AutoCancelTimeOption, autoCancel: Boolean):this(){
        setType(IQ.Type.set)
        setTo(AppConfigManager.getInstance().getServer().xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        autoCancelTimeOption = option
        this.autoCancel = autoCancel
    }

    /**
     * Decodes the base64 text into the response, passes it through IqResponseParamHelper with its
     * result, and logs it. Exceptions are logged and not rethrown.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            response = Akeychat.UserPrivateInfoSetResponse.parseFrom(Base64Codec.decode(responseText))
            response = IqResponseParamHelper.dealIqResponseParam(response?.result, response)
            Log.i("UserPrivateInfoSetIQ","result :$response")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("UserPrivateInfoSetIQ", "encounter excp in parse results" + e.message)
        }

    }

    class UserPrivateInfoSetIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = UserPrivateInfoSetIQ()

            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    // Parsing ends at the closing user_private_property_set tag.
                    if (parser.name == "user_private_property_set") {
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
            val builder = Akeychat.UserPrivateInfoSet.newBuilder()
            builder.autoCancel = autoCancel
            // The time option accompanies autoCancel only when auto-cancel is on.
            if(autoCancel){
                builder.autoCancelTimeOpt = autoCancelTimeOption
            }
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Only a packet holding response text writes a result element.
            responseText?.let{
                xml.optElement("result", it)
            }
        }
        return xml
    }

    fun getMResponse(): Akeychat.UserPrivateInfoSetResponse? {
        return response
    }

    fun setMResponse(value: Akeychat.UserPrivateInfoSetResponse?) {
        response = value
    }

    /**
     * Null until a response has been decoded or set.
     */
    val result get() = response?.result

}
