/*
 * Sends a get IQ carrying an empty QueryOrderRequest to the server and decodes the
 * QueryOrderResponse it returns. The one-argument constructor marks the object as a request and
 * addresses it to the server domain. getIQChildElementBuilder Base64-encodes the request into a
 * req element. The nested provider builds a bare instance and passes the text nodes, up to the
 * queryorder end tag, to parseResults. getmResponse returns the decoded response, or null when
 * nothing decoded.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryOrderIq extends BaseAkIQ {
    private final String logTag = QueryOrderIq.class.getSimpleName();

    private boolean isRequest;
    private String resultText;
    private Akeychat.QueryOrderResponse response;

    /**
     * Reply-side constructor used by the provider; it sets no type or recipient.
     */
    public QueryOrderIq() {
        super("queryorder", "http://akey.im/protocol/xmpp/iq/queryorder");
    }

    /**
     * The string argument is not stored or sent; only the request flag, type and recipient are
     * set.
     */
    public QueryOrderIq(String str) {
        super("queryorder", "http://akey.im/protocol/xmpp/iq/queryorder");
        this.isRequest = true;
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.QueryOrderRequest.Builder request = Akeychat.QueryOrderRequest.newBuilder();
            // No request fields are set, so req carries the encoding of a default message.
            xml.optElement("req", Base64Codec.encodeBytes(request.build().toByteArray()));
        } else {
            // Reply objects write back the raw text they received.
            xml.optElement("result", resultText);
        }

        return xml;
    }

    public Akeychat.QueryOrderResponse getmResponse() {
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
            response = Akeychat.QueryOrderResponse.parseFrom(result);
            // The helper's return value replaces the parsed response and is cast back to
            // QueryOrderResponse.
            response = (Akeychat.QueryOrderResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class QueryOrderProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            QueryOrderIq responseQuery = new QueryOrderIq();

            boolean done = false;
            while (!done) {
                // Each text node at any depth reaches parseResults until the queryorder end tag is
                // seen.
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_TAG) {

                    if (parser.getName().equals("queryorder")) {
                        done = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    responseQuery.parseResults(parser);
                }
            }

            return responseQuery;
        }
    }
}
