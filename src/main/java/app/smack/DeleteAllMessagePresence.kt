/*
 * Defines an empty presence extension identified only by the element name x and a fixed namespace.
 * It carries no data, so its mere presence in a stanza is the signal. toXML writes an opening and
 * a closing tag with nothing inside, and the nested provider rebuilds an instance by skipping
 * ahead to the end tag.
 */
package app.smack

import im.utils.Log
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class DeleteAllMessagePresence : ExtensionElement {

    override fun getElementName(): String {
        return "x"
    }

    override fun getNamespace(): String {
        return "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageincludemiyun"
    }

    override fun toXML(): String {
        val sb = StringBuilder()
        sb.append("<").append(getElementName())
                .append(" xmlns=\"").append(getNamespace()).append('\"')
                .append("></").append(getElementName()).append('>')
        return sb.toString()
    }

    /**
     * Parses this presence extension from incoming stanzas.
     */
    class DeleteAllMessagePresenceProvider : ExtensionElementProvider<DeleteAllMessagePresence>() {

        /**
         * Advances until an end tag named x. A parser error is logged and ends the loop, and a
         * fresh instance is returned either way, since there is no content to read.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int): DeleteAllMessagePresence {
            val pkt = DeleteAllMessagePresence()
            var done = false
            while (!done) {
                try {
                    val eventType: Int = parser.next()
                    val name = parser.name
                    if (eventType == XmlPullParser.END_TAG && name == "x") {
                        done = true
                    }
                } catch (e: Exception) {
                    Log.w(logTag, "parse excp")
                    e.printStackTrace()
                    break
                }
            }
            return pkt
        }
    }

    companion object {
        private val logTag = "DeleteAllMessagePresence"
    }
}
