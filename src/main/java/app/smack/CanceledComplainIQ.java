/*
 * Sends a set IQ carrying a request id and SMS code as a CanceledComplainRequest, and decodes the
 * CanceledComplainResponse the server returns. The two-argument constructor is the one for
 * sending. The nested provider builds an instance with the no-argument constructor and feeds each
 * reply text node to parseResults, whose result getmResponse exposes.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CanceledComplainIQ extends BaseAkIQ {

    private final String logTag = CanceledComplainIQ.class.getSimpleName();

    private boolean isRequest = true;

    private String requestId,smsCode;

    public CanceledComplainIQ() {
        super("canceled_complain", "http://akey.im/protocol/xmpp/iq/canceled_complain");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
                Akeychat.CanceledComplainRequest.Builder builder = Akeychat.CanceledComplainRequest.newBuilder();
                // Both values must be non-null at serialization, since protobuf setters throw on
                // null; the no-argument constructor leaves them null.
                builder.setReqid(requestId);
                builder.setSmscode(smsCode);
                // the sms code is left out of the log
                Log.i(logTag,"send is reqid:"+requestId);
                xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else{
            xml.optElement("result", resultText);
        }
        return xml;
    }

    private Akeychat.CanceledComplainResponse response;

    private String resultText;

    public Akeychat.CanceledComplainResponse getmResponse() {
        return response;
    }

    /**
     * Decodes the Base64Codec text into a response, runs it through IqResponseParamHelper and logs
     * the result description. An exception at any step is printed, and the response keeps its
     * earlier value.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();

            response = Akeychat.CanceledComplainResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
              Log.i(logTag, "result is " + response +",des is "+response.getResult().getDescription());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CanceledComplainProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CanceledComplainIQ iq = new CanceledComplainIQ();

            boolean done = false;
            // Stops at the closing canceled_complain tag; with more than one text node, the last
            // parse wins.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("canceled_complain")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

    public CanceledComplainIQ(String requestId, String smsCode) {
        super("canceled_complain", "http://akey.im/protocol/xmpp/iq/canceled_complain");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.requestId = requestId;
        this.smsCode = smsCode;
    }
}
