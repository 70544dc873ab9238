package app.smack;

import java.io.IOException;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the human readable text out of the child XML of an error reply, i.e. the content of
 * &lt;text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'&gt; inside &lt;error&gt;. The server puts a
 * JSON object there (with "description" and more), which callers parse themselves.
 */
public class ErrorTextParser {

    private ErrorTextParser() {
    }

    /**
     * @param childElementXml e.g. IQ.getChildElementXML().toString() of an IQ of type error
     * @return the text of the first &lt;text&gt; element, or null when there is none
     */
    public static String parseErrorText(String childElementXml) throws XmlPullParserException, IOException {
        if (childElementXml == null || childElementXml.isEmpty()) {
            return null;
        }
        XmlPullParser parser = PacketParserUtils.getParserFor(childElementXml);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "text".equals(parser.getName())) {
                return parser.nextText();
            }
        }
        return null;
    }
}
