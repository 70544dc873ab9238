/*
 * Wraps a bot-unsubscribe presence payload carried in an "x" element of the unsubscribebot
 * namespace. The nested provider reads the element's text as Base64, decodes it into a
 * BotUnSubscribePresence protobuf and stores it on a new extension. Callers read that payload back
 * through getSubscribedMessage. toXML renders only a readable form of the decoded payload, not the
 * Base64 text it came from.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class BotUnsubscribeExtension implements ExtensionElement {

    public static String  elementName = "x";
    public static String  namespace   = "http://akey.im/protocol/xmpp/iq/unsubscribebot";

    /**
     * Stays null when the element had no text or its text could not be decoded.
     */
    private Akeychat.BotUnSubscribePresence presence = null;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(getNamespace());
        buf.append("\">");
        // With a decoded payload the body is "type:" plus the protobuf's text form; otherwise it
        // falls back to the object's default toString.
        if(presence!=null)
            buf.append("type:" + presence.toString());
        else
            buf.append("packet hash:" + this);
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public Akeychat.BotUnSubscribePresence getSubscribedMessage() {
        return presence;
    }

    public static class BotUnsubscribeExtensionProvider extends ExtensionElementProvider<BotUnsubscribeExtension> {
        /**
         * Returns null instead of throwing when Base64 or protobuf decoding fails, so one bad
         * payload only logs a warning.
         */
        private Akeychat.BotUnSubscribePresence parsePresence(String text) {
            Akeychat.BotUnSubscribePresence presence = null;
            try{
                presence = Akeychat.BotUnSubscribePresence.parseFrom(Base64Codec.decode(text));
            }catch (Exception e){
                e.printStackTrace();
                Log.w("UnfollowBotPresence","parse result excp");
            }
            return presence;
        }

        public BotUnsubscribeExtensionProvider(){
        }

        public BotUnsubscribeExtension parse(XmlPullParser parser, int initialDepth) throws Exception{
            BotUnsubscribeExtension presence = new BotUnsubscribeExtension();

            boolean done = false;
            // Ends at the first closing "x" tag; any parser exception also stops the loop and
            // returns the extension as filled so far.
            while(!done) {
                try {
                    int eventType = parser.next();
                    String tag = parser.getName();
                    // getName is null for TEXT events, so the name is only compared inside the
                    // END_TAG branch.
                    if (eventType == XmlPullParser.TEXT) {
                        presence.presence = parsePresence(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (tag.equals("x")) {
                            done = true;
                        }
                    }
                } catch (Exception e) {
                    Log.w("UnfollowBotPresence", "parse excp");
                    e.printStackTrace();
                    break;
                }
            }

            return presence;
        }
    }
}
