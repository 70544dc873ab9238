/*
 * Carries the payload of a clean-all-messages presence extension as raw text, without decoding it.
 * The provider stores the element's text through parseText and getProtobuf returns it. toXML
 * writes the same text back inside the x element, so an element read by the provider serializes to
 * the same content.
 */
package app.smack;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class CleanAllMessageExtension implements ExtensionElement {
    public static String NAMESPACE = "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageforuser";
    public static String ELEMENT_NAME = "x";
    private String protobufData;

    /**
     * Any exception from getText is swallowed, leaving the previous value, which is null if none
     * was set.
     */
    protected void parseText(XmlPullParser parser) {
        try {
            String data = parser.getText();
            protobufData = data;
        } catch (Exception e) {
        }
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public String getProtobuf() {
        return protobufData;
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append("<")
                .append(getElementName())
                .append(" xmlns=\"")
                .append(getNamespace()).append("\">");

        // A null or empty payload yields an empty x element.
        if (!TextUtils.isEmpty(protobufData)) {
            builder.append(protobufData);
        }
        builder.append("</")
                .append(getElementName())
                .append(">");
        return builder.toString();
    }

    public static class CleanAllMessageProvider extends ExtensionElementProvider {
        @Override
        public CleanAllMessageExtension parse(XmlPullParser parser, int i) throws Exception {
            boolean done = false;
            CleanAllMessageExtension extension = new CleanAllMessageExtension();
            // Each text event overwrites the stored text; parsing stops at the first closing tag
            // named x.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    extension.parseText(parser);
                }
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT_NAME)) {
                    done = true;
                }
            }
            return extension;
        }

    }
}
