/*
 * Sends a get IQ with an empty req element to the server and decodes its Base64 protobuf reply.
 * isRequest starts as true and is not changed by the code here, so every instance, including those
 * the provider creates, serializes the empty req. The nested provider passes the text nodes, up to
 * the complain_key end tag, to parseResults, which decodes a ComplainKeyResponse, runs it through
 * IqResponseParamHelper and logs it. getmResponse returns that response, or null when no text
 * decoded.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ComplainKeyIq extends BaseAkIQ {
    private final String logTag = ComplainKeyIq.class.getSimpleName();

    private boolean isRequest = true;
    private String resultText;
    private Akeychat.ComplainKeyResponse response;
    private String complainKey;

    /**
     * Both constructors set type get and the server domain as recipient; the provider uses this
     * one for replies.
     */
    public ComplainKeyIq() {
        super("complain_key", "http://akey.im/protocol/xmpp/iq/complain_key");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            // The request carries no payload.
            xml.optElement("req", "");
        } else {
            xml.optElement("result", resultText);
        }

        return xml;
    }

    public Akeychat.ComplainKeyResponse getmResponse() {
        return response;
    }

    /**
     * A read failure returns early; a decode failure is printed and leaves response as it stood.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            byte[] result = Base64Codec.decode(resultText);
            response = Akeychat.ComplainKeyResponse.parseFrom(result);
            response = (Akeychat.ComplainKeyResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            // Logs the whole response and the description from its result field after the helper
            // has run.
            Log.i(logTag, "result is " + response.toString() + ",des is " + response.getResult().getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ComplainKeyProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            ComplainKeyIq responseQuery = new ComplainKeyIq();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Text events at any depth are parsed, so the last text node that decodes
                // determines response.
                if (eventType == XmlPullParser.END_TAG) {

                    // Only the complain_key end tag ends the loop; other end tags are ignored.
                    if (parser.getName().equals("complain_key")) {
                        done = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    responseQuery.parseResults(parser);
                }
            }

            return responseQuery;
        }
    }

    public ComplainKeyIq(String origin) {
        super("complain_key", "http://akey.im/protocol/xmpp/iq/complain_key");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

        // The argument is stored in complainKey; the request body built above does not include it.
        complainKey = origin;
    }
}
