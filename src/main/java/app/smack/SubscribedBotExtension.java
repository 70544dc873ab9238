/*
 * Represents a presence extension that announces a followed bot, and decodes it from the stanza.
 * The provider creates an empty extension and reads text nodes until the closing x tag. It stores
 * each node's decoded message in the presence field, which getSubscribedMessage exposes. toXML
 * renders that field rather than rebuilding the encoded text.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Presence extension <x> in the subscribebot namespace carrying a Base64 BotSubscribePresence: a bot
 * the user now follows (e.g. followed from another device).
 */
public class SubscribedBotExtension implements ExtensionElement {

    /**
     * Public and not final, so any code can change the name and namespace that getElementName and
     * getNamespace report; parse still matches the literal x.
     */
    public static String elementName = "x";
    public static String namespace = "http://akey.im/protocol/xmpp/iq/subscribebot";

    private Akeychat.BotSubscribePresence presence = null;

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
        if (presence != null)
            buf.append("type:" + presence.toString());
        else
            buf.append("packet hash:" + this);
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public Akeychat.BotSubscribePresence getSubscribedMessage() {
        return presence;
    }

    public static class SubscribedBotExtensionProvider extends ExtensionElementProvider<SubscribedBotExtension> {
        /**
         * Returns null instead of throwing when the text cannot be decoded.
         */
        private Akeychat.BotSubscribePresence parsePresence(String text) {
            Akeychat.BotSubscribePresence presence = null;
            try {
                presence = Akeychat.BotSubscribePresence.parseFrom(Base64Codec.decode(text));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("FollowBotPresence", "parse result excp");
            }
            return presence;
        }

        @Override
        public SubscribedBotExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
            SubscribedBotExtension extension = new SubscribedBotExtension();
            boolean done = false;
            while (!done) {
                try {
                    int eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        // Each text node overwrites presence, so an undecodable later node sets it
                        // back to null.
                        extension.presence = parsePresence(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG && "x".equals(parser.getName())) {
                        done = true;
                    }
                } catch (Exception e) {
                    Log.w("FollowBotPresence", "parse excp");
                    e.printStackTrace();
                    throw e;
                }
            }
            return extension;
        }
    }
}
