/*
 * Sends a canceled-complain request for one id to the server domain and decodes the reply. The id
 * is placed in a CanceledComplainReqIDRequest protobuf, which is serialised, Base64-encoded and
 * put in a req element of a get IQ. The provider builds a reply instance and feeds each text node
 * to parseResults. parseResults decodes a CanceledComplainReqIDResponse and runs it through
 * IqResponseParamHelper. Reading stops at the closing canceled_complain_req tag.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * sendRequest starts true, so both constructors serialise a req element with the current id; the
 * provider clears it, so parsed replies serialise their result instead.
 */
public class CanceledComplainReqIdIq extends BaseAkIQ {

    private Akeychat.CanceledComplainReqIDResponse response;
    private String resultText;
    private final String tag = CanceledComplainReqIdIq.class.getSimpleName();
    private boolean sendRequest = true;
    /**
     * Set only by the one-argument constructor; the no-argument form leaves it null.
     */
    private String id;

    public CanceledComplainReqIdIq(String id) {
        super("canceled_complain_req", "http://chat.example/protocol/xmpp/iq/canceled_complain_req");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.id = id;
    }

    /**
     * Used by the provider to build the reply instance. No id is recorded.
     */
    public CanceledComplainReqIdIq() {
        super("canceled_complain_req", "http://chat.example/protocol/xmpp/iq/canceled_complain_req");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (sendRequest) {
            Akeychat.CanceledComplainReqIDRequest.Builder builder = Akeychat.CanceledComplainReqIDRequest.newBuilder();
            builder.setId(id);
            // Logs the request fields before they are encoded, so the log shows readable values
            // rather than Base64.
            Log.i(tag, "send is " + builder.toString());
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Echoes back the raw Base64 text that parseResults last stored.
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.CanceledComplainReqIDResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            // resultText is replaced before decoding, but response is replaced only if decoding
            // succeeds. On failure, the old response stays paired with the new text.
            response = Akeychat.CanceledComplainReqIDResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.CanceledComplainReqIDResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            // The description is read from the response returned by the helper, not from the
            // freshly decoded one.
            Log.i(tag, "result is " + response.toString() + ",des is " + response.getResult().getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class CanceledComplainReqIdProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {

            final CanceledComplainReqIdIq iq = new CanceledComplainReqIdIq();
            // The nested class can write this private field. Clearing it makes a parsed reply
            // serialise its result text instead of building a new request.
            iq.sendRequest = false;
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                // Each TEXT event overwrites the stored result, so the last text node before the
                // closing tag wins.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName()
                        .equals("canceled_complain_req")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
