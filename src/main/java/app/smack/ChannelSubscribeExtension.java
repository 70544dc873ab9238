/*
 * Carries a channel-subscribe presence payload as an x extension in its own namespace. The
 * provider collects the element's text, decodes it from Base64 into a ChannelSubscribePrecense
 * protobuf and stores it. getSubscribedMessage exposes the result, which is null when nothing
 * could be decoded.
 */
package app.smack;

import im.utils.Log;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChannelSubscribeExtension implements ExtensionElement {
    public static String NAMESPACE = "http://akey.im/protocol/xmpp/iq/subscribechannel";
    public static String ELEMENT_NAME = "x";

    private Akeychat.ChannelSubscribePrecense subscribedMessage;

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public Akeychat.ChannelSubscribePrecense getSubscribedMessage() {
        return subscribedMessage;
    }

    /**
     * Writes the protobuf's toString text, or the object's default identity string when there is
     * no message, rather than the Base64 form the provider reads, so the provider cannot parse
     * this output back.
     */
    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append("<")
                .append(getElementName())
                .append(" xmlns=\"")
                .append(getNamespace()).append("\">");

        if(subscribedMessage != null) {
            builder.append("type:" + subscribedMessage.toString());
        }else {
            builder.append("packet hash:" + this);
        }
        builder.append("</")
                .append(getElementName())
                .append(">");

        return builder.toString();
    }

    public static class ChannelSubscribeProvider extends ExtensionElementProvider {
        @Override
        public ChannelSubscribeExtension parse(XmlPullParser parser, int i) throws Exception {
            boolean done = false;
            ChannelSubscribeExtension extension = new ChannelSubscribeExtension();
            while (!done) {
                try {
                    int eventType = parser.next();
                    // For text events getName returns null, which is why the name is compared only
                    // after the event type is checked.
                    String tag = parser.getName();
                    if (eventType == XmlPullParser.TEXT) {
                        // Each text event replaces the previous message; a text node that fails to
                        // decode sets it back to null.
                        extension.subscribedMessage = decodePresence(parser.getText());
                    }
                    if (eventType == XmlPullParser.END_TAG && tag.equals("x")) {
                        done = true;
                    }
                } catch (Exception e) {
                    Log.w("FollowChannelPresence", "parse excp");
                    e.printStackTrace();
                    break;
                }
            }

            return extension;

        }

        /**
         * Returns null when Base64 decoding or protobuf parsing throws; the error is printed and
         * logged, not rethrown.
         */
        private Akeychat.ChannelSubscribePrecense decodePresence(String result) {
            Akeychat.ChannelSubscribePrecense response = null;
            try {
                byte[] res = Base64Codec.decode(result);
                response = Akeychat.ChannelSubscribePrecense.parseFrom(res);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("FollowChannelPresence", "parse result excp");
                return response;
            }
            return response;
        }
    }
}
