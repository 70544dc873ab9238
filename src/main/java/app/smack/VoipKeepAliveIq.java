/*
 * Sends a keep-alive for one VoIP session and decodes the server's VoipKeepAliveResponse. Unlike
 * the other IQs, the addresses come from an IqFromTo passed to the BaseAkIQ constructor rather
 * than from the server domain. A request instance wraps the session id in a VoipKeepAliveRequest,
 * Base64-encoded into req. The provider builds an instance with a null address pair and
 * sendRequest false, so it serialises its result text. It decodes replies through
 * IqResponseParamHelper.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipKeepAliveIq extends BaseAkIQ {

    private boolean sendRequest;
    private String voipSessionId;
    private Akeychat.VoipKeepAliveResponse response;
    private String resultText;
    private final String tag ="VoIPKeepAliveExtension";

    public VoipKeepAliveIq(String voipSessionId, IqFromTo addressPair) {
        // The to and from addresses are left to the base class through addressPair, so none are
        // set here.
        super("voipkeepalive", "http://chat.example/protocol/xmpp/iq/voipkeepalive", addressPair);
        sendRequest = true;
        setType(Type.get);
        this.voipSessionId = voipSessionId;
    }

    public VoipKeepAliveIq() {
        // Passes a null address pair for the reply instance built by the provider.
        super("voipkeepalive", "http://chat.example/protocol/xmpp/iq/voipkeepalive",null);
        sendRequest = false;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (sendRequest) {
            Akeychat.VoipKeepAliveRequest.Builder builder = Akeychat.VoipKeepAliveRequest.newBuilder();
            builder.setVoipSessionId(voipSessionId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Echoes back the Base64 text last stored by parseResults.
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.VoipKeepAliveResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            response = Akeychat.VoipKeepAliveResponse.parseFrom(Base64Codec.decode(resultText));
            // A decode failure is only printed, and response keeps its earlier value.
            response = (Akeychat.VoipKeepAliveResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(tag, "we get VoipKeepAliveResponse result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class VoipKeepAliveProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {

            final VoipKeepAliveIq iq = new VoipKeepAliveIq();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // A later text node overwrites an earlier one, and parsing stops at the
                    // closing voipkeepalive tag.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName()
                        .equals("voipkeepalive")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
