/*
 * Decodes a presence extension whose text content is a Base64 BotInfoUpdatePresence. The nested
 * provider creates an empty extension and decodes each text event into its presence field. It
 * stops at the closing x tag or at the first parser exception, and returns whatever has been
 * decoded by then. getBotInfoPresence returns null when nothing decoded, and toXML then prints the
 * object's own string form instead of the message.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Presence extension <x> in the updatebot namespace carrying a Base64 BotInfoUpdatePresence: the new
 * info of a bot, applied when its version code is newer than the local one.
 */
public class BotInfoUpdateExtension implements ExtensionElement {

    /**
     * The provider's end-tag check compares against the literal "x", not against this field.
     */
    public static String elementName = "x";
    public static String namespace = "http://akey.im/protocol/xmpp/iq/updatebot";

    /**
     * Set only by the provider. A text that fails to decode stores null here, because
     * parsePresence returns null on any exception.
     */
    private Akeychat.BotInfoUpdatePresence presence = null;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    /**
     * A readable dump of the decoded message, not the Base64 form the provider reads.
     */
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(getNamespace());
        buf.append("\">");
        // With no decoded message, the body becomes "packet hash:" followed by this object's
        // toString.
        if (presence != null)
            buf.append("type:" + presence.toString());
        else
            buf.append("packet hash:" + this);
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public Akeychat.BotInfoUpdatePresence getBotInfoPresence() {
        return presence;
    }

    public static class BotInfoUpdateExtensionProvider extends ExtensionElementProvider<BotInfoUpdateExtension> {
        /**
         * Returns null instead of throwing when the text cannot be decoded.
         */
        private Akeychat.BotInfoUpdatePresence parsePresence(String text) {
            Akeychat.BotInfoUpdatePresence presence = null;
            try {
                presence = Akeychat.BotInfoUpdatePresence.parseFrom(Base64Codec.decode(text));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("UpdateBotPresence", "parse result excp");
            }
            return presence;
        }

        @Override
        public BotInfoUpdateExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
            BotInfoUpdateExtension extension = new BotInfoUpdateExtension();
            boolean done = false;
            // An exception from next() is caught and breaks the loop instead of propagating, so a
            // broken stanza still yields an extension, possibly with a null presence.
            while (!done) {
                try {
                    int eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        // Each text event replaces the earlier value, so a later text that fails
                        // to decode overwrites a good earlier message with null.
                        extension.presence = parsePresence(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG && "x".equals(parser.getName())) {
                        done = true;
                    }
                } catch (Exception e) {
                    Log.w("UpdateBotPresence", "parse excp");
                    e.printStackTrace();
                    break;
                }
            }
            return extension;
        }
    }
}
