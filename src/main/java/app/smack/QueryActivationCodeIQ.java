/*
 * Queries the activation code for an order and parses the server's answer into a protobuf
 * response. The one-argument constructor makes a get request whose <req> element carries an
 * encoded request message with the order id. The provider uses the no-argument constructor and
 * passes each text node to parseResults, and the parsed IQ writes the raw reply back as <result>.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryActivationCodeIQ extends BaseAkIQ {

    private final String logTag= QueryActivationCodeIQ.class.getSimpleName();
    private Akeychat.QueryActivationCodeResponse response;
    private String rawText;
    private boolean isRequest;
    private String orderId;

    /**
     * Used by the provider. It leaves isRequest false and sets no type or address.
     */
    public QueryActivationCodeIQ() {
        super("queryactivationcode", "http://akey.im/protocol/xmpp/iq/queryactivationcode");
    }

    public QueryActivationCodeIQ(String orderId) {
        super("queryactivationcode", "http://akey.im/protocol/xmpp/iq/queryactivationcode");
        this.isRequest=true;
        this.orderId=orderId;
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest){
            // Built at serialization time. orderId must be non-null, since generated protobuf
            // setters throw NullPointerException on null.
            Akeychat.QueryActivationCodeRequest.Builder builder = Akeychat.QueryActivationCodeRequest.newBuilder();
            builder.setOrderId(orderId);
            xml.optElement("req",Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else xml.optElement("result",rawText);
        return xml;
    }


    public Akeychat.QueryActivationCodeResponse getmResponse() {
        return response;
    }


    protected void parseResults(XmlPullParser parser) {
        try {
            // Kept before decoding so toXML can echo it. A decoding failure only prints the stack
            // trace and leaves response null on a fresh instance.
            rawText = parser.getText();
            response = Akeychat.QueryActivationCodeResponse.parseFrom(Base64Codec.decode(rawText));
            response = (Akeychat.QueryActivationCodeResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class QueryActivationCodeProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            QueryActivationCodeIQ iq = new QueryActivationCodeIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) iq.parseResults(parser);
                 else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("queryactivationcode"))
                    done = true;

            }

            return iq;
        }
    }
}
