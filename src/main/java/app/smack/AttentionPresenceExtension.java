/*
 * Carries an attention-message-management presence payload as an XMPP extension element <x> in its
 * own namespace. The nested provider reads the element's text, decodes it with Base64Codec and
 * parses it into the protobuf presence. Callers then fetch that presence with
 * getPresenceProtoData. Parsing failures are logged rather than thrown, so the returned extension
 * may hold a null presence, and toXML then writes a placeholder instead of presence data.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class AttentionPresenceExtension implements ExtensionElement {

    static public String elementName = "x";
    static public String namespace = "http://akey.im/protocol/xmpp/presence/attentionmessagemanagement";
    /**
     * Set only by the provider. It stays null when decoding failed or the element held no text.
     */
    private Akeychat.AttentionMessageManagementPresence presence;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    /**
     * Writes the protobuf's readable text form after a "type:" prefix, not the encoded text that
     * was parsed.
     */
    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"").append(">");

        if (presence != null) {
            sb.append("type:" + presence.toString());
        } else {
            sb.append("packet hash:" + this);
        }
        sb.append("</").append(getElementName()).append(">");
        return sb.toString();
    }

    public Akeychat.AttentionMessageManagementPresence getPresenceProtoData() {
        return presence;
    }

    static public class AttentionPresenceProvider extends ExtensionElementProvider<AttentionPresenceExtension> {

        /**
         * Returns null instead of throwing when Base64Codec or the protobuf parser rejects the
         * text, so one bad payload yields an extension with no presence.
         */
        private Akeychat.AttentionMessageManagementPresence decodePresence(String innerRawText) {

            Akeychat.AttentionMessageManagementPresence presence = null;
            try {
                presence = Akeychat.AttentionMessageManagementPresence.parseFrom(Base64Codec.decode(innerRawText));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("AttentionModifyPresence", "parse result excp");
            }
            return presence;
        }

        @Override
        public AttentionPresenceExtension parse(XmlPullParser parser, int initialDepth) throws Exception {

            boolean done = false;
            AttentionPresenceExtension ext = new AttentionPresenceExtension();
            try {
                while (!done) {
                    int eventType = parser.next();
                    // getName() is null for TEXT events, but it is dereferenced only in the
                    // END_TAG branch, so text nodes never reach equals.
                    String elementName = parser.getName();

                    if (eventType == XmlPullParser.TEXT) {
                        // Each text node replaces the previous value, so the last text inside the
                        // element decides the result.
                        ext.presence = decodePresence(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG && elementName.equals("x")) {
                        done = true;
                    }
                }
            } catch (Exception e) {
                // Any parser exception ends the loop early, and the extension is still returned
                // with whatever presence was decoded so far.
                Log.w("AttentionModifyPresence", "parse excp");
                e.printStackTrace();
            }

            return ext;
        }
    }
}
