/*
 * Builds the get request for the user's storage capacity and, through the nested provider, turns
 * the server's reply into an instance holding the decoded capacity message. The public constructor
 * makes a request instance with requestMode set. The provider uses the private constructor and
 * feeds each text node inside the element to parseResults until the element closes. getmResponse
 * then returns the decoded message, or null if none could be decoded.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks how much of the user's seaweedfs storage is used. The outgoing get has an empty child
 * element; the reply is a Base64 GetSeaweedfsCapacityResponse (current and maximum capacity, and
 * whether a limit applies).
 */
public class SeaweedCapacityIq extends BaseAkIQ {
    private static final String ELEMENT = "seaweedfscapacity";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/seaweedfscapacity";

    private Akeychat.GetSeaweedfsCapacityResponse response;
    private String resultText;
    /**
     * True only on instances from the public constructor; reply instances keep the default false,
     * which selects the result branch when serialized.
     */
    private boolean requestMode;

    public SeaweedCapacityIq(String fromJid) {
        super(ELEMENT, NAMESPACE);
        requestMode = true;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(fromJid);
    }

    private SeaweedCapacityIq() {
        super(ELEMENT, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag; in request mode nothing follows, so the child element goes out
        // empty.
        xml.append(">");
        if (!requestMode && resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.GetSeaweedfsCapacityResponse getmResponse() {
        return response;
    }

    /**
     * A decode failure is only logged and leaves response as it was, which is null on a fresh
     * instance.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            this.resultText = parser.getText();
            response = Akeychat.GetSeaweedfsCapacityResponse.parseFrom(Base64Codec.decode(this.resultText));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SeaweedCapacityIq", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class SeaweedCapacityProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SeaweedCapacityIq iq = new SeaweedCapacityIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
