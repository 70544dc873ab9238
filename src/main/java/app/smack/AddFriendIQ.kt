/*
 * Builds and parses the add-friend IQ. The second constructor makes a set request and picks its
 * recipient and username, and getIQChildElementBuilder then encodes an AddFriendRequest as Base64
 * in a req element. AddFriendProvider turns a reply into a fresh instance by passing each text
 * node to parseResults, which fills mResult for isSuccess to read.
 */
package app.smack

import app.smack.IqResponseParamHelper.dealIqResponseParam
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.Log
import im.utils.StringUtils
import com.asim.protobuf.Akeychat.AddFriendRequest
import com.asim.protobuf.Akeychat.AddFriendResponse
import com.asim.protobuf.Akeychat.OpBaseResult
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class AddFriendIQ : IQ {
    companion object {
        val NAMESPACE = "http://akey.im/protocol/xmpp/iq/addfriend"
        val ELEMENT = "addfriend"
    }

    private val logTag = "AddFriendExtension"
    private var isRequest = false
    private lateinit var mAddType: String
    private var username: String? = null // username to
    private var phoneNumber: String? = null //phonenumber to
    var mResult: OpBaseResult? = null


    constructor() : super(ELEMENT, NAMESPACE)

    constructor(ft: IqFromTo, phoneNumber: String?, username: String?, addType: String) : super(ELEMENT, NAMESPACE) {
        isRequest = true
        this.phoneNumber = phoneNumber
        // When StringUtils.isContainsSplicer accepts the username, it is split on '#'. For "u1#s2"
        // the username becomes "u1" and "s2" is looked up as a server id whose domain gives the
        // recipient; if no server matches, the username is cleared. Otherwise the recipient comes
        // from ft and the username from the argument.
        if (StringUtils.isContainsSplicer(username)) {
            Log.i(logTag, "# username is $username")
            val jidStr = username!!.split("#").toTypedArray()
            this.username = jidStr[0]
            val server = AppConfigManager.getInstance().getServerById(jidStr[1])
            if (server != null) {
                to = UserManager.getDomainJid(server.domain)
            } else {
                this.username = ""
                Log.i(logTag, "serverById is null")
            }
        } else {
            to = ft.to
            this.username = username
        }
        this.mAddType = addType
        type = Type.set
        from = ft.from
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val req = AddFriendRequest.newBuilder()
            // Only the exact add type "phone" sends the phone number; any other value sends the
            // username.
            if ("phone" == mAddType) {
                req.setPhonenumber(phoneNumber)
            } else {
                req.setUsername(username)
            }
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        } else {
            xml.optElement("result", mResult)
        }
        return xml
    }

    fun isSuccess(): Boolean {
        // True only when a result was parsed and its return code is 0.
        return (mResult != null && mResult!!.returnCode == 0)
    }

    protected fun parseResults(parser: XmlPullParser) {
        try {
            val xmlStr = parser.text
            val data = Base64Codec.decode(xmlStr)
            // The decoded AddFriendResponse and its result go through dealIqResponseParam, and the
            // returned object is cast back. An exception from decoding, parsing or the cast is
            // printed and leaves mResult unchanged.
            var result =
                AddFriendResponse.parseFrom(data)
            result = dealIqResponseParam(result?.result, result) as AddFriendResponse
            mResult = result.result
            Log.i(logTag, "we get add friend request result:" + mResult.toString() + ",des:" + mResult!!.description)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class AddFriendProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, alreadyReadElementDepth: Int): IQ {
            val result = AddFriendIQ()

            var done = false
            // Start tags are skipped and every text node is parsed until the closing addfriend
            // tag, so a later text node overwrites an earlier result.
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
