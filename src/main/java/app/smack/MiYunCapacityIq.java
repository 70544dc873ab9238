/*
 * Sends a get IQ to the configured XMPP domain and turns the text of the reply into a protobuf
 * capacity response. The one-argument constructor only switches on request mode and sets type and
 * target, so the request carries no child payload. MiYunCapacityProvider creates an instance with
 * the no-argument constructor, feeds it every text node up to the closing miyuncapacity tag, and
 * returns it. parseResults base64-decodes that text, parses it and keeps what
 * IqResponseParamHelper returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiYunCapacityIq extends BaseAkIQ {

    private Akeychat.MiYunCapacityResponse response;

    private final String TAG = MiYunCapacityIq.class.getSimpleName();

    private String resultText;

    /**
     * False on provider-built instances; only those write the received text back under a result
     * element when serialized.
     */
    private boolean requestMode;

    public MiYunCapacityIq(String capacity) {
        super("miyuncapacity", "http://akey.im/protocol/xmpp/iq/miyuncapacity");
        requestMode = true;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public MiYunCapacityIq() {
        super("miyuncapacity", "http://akey.im/protocol/xmpp/iq/miyuncapacity");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's opening tag so the result element becomes its content.
        xml.append(">");
        if (!requestMode) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {

            // Each text event overwrites the stored text; a decode or parse failure is only
            // printed, leaving response at its last parsed value or null.
            this.resultText = parser.getText();

            response = Akeychat.MiYunCapacityResponse
                    .parseFrom(Base64Codec.decode(this.resultText));
            response = (Akeychat.MiYunCapacityResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(TAG, "we get token result:" + response);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public Akeychat.MiYunCapacityResponse getmResponse() {
        return response;
    }

    public static class MiYunCapacityProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MiYunCapacityIq result = new MiYunCapacityIq();

            boolean done = false;
            while (!done) {
                int tagStart = parser.next();
                if (tagStart == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (tagStart == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("miyuncapacity")) {
                        done = true;
                    }
                }

            }
            return result;
        }
    }

}
