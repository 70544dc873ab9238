/*
 * Builds and reads the cancel-auth-device IQ. The one-argument constructor makes a get request
 * addressed to the server's XMPP domain, and its child carries the device id as a Base64-encoded
 * protobuf request. The nested provider creates an instance with the bare constructor and passes
 * every text node of the reply to parseResults, whose decoded response getmResponse then returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CancelAuthDeviceIQ extends BaseAkIQ {
    private final String logTag = CancelAuthDeviceIQ.class.getSimpleName();
    private boolean isRequest = true;
    private String deviceId;
    private Akeychat.CancelAuthDeviceResponse response;
    private String resultXml;

    public CancelAuthDeviceIQ(String deviceId) {
        super("cancelauthdevice", "http://akey.im/protocol/xmpp/iq/cancelauthdevice");
        isRequest = true;
        this.deviceId = deviceId;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // Closes the child element's opening tag, which the builder has already started, so that
        // the req or result element is nested inside it.
        xml.append(">");
        if(isRequest) {
            Akeychat.CancelAuthDeviceRequest.Builder builder = Akeychat.CancelAuthDeviceRequest.newBuilder();
            builder.setDeviceId(deviceId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultXml);
        }
        return  xml;
    }

    public Akeychat.CancelAuthDeviceResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser){
        try {
            // The raw Base64 text is stored in resultXml before decoding, so the result branch of
            // the builder can write it back. The decoded message and its result field then pass
            // through IqResponseParamHelper, and the value it returns is the one kept.
            response = Akeychat.CancelAuthDeviceResponse.parseFrom(Base64Codec.decode(resultXml = parser.getText()));
            response = (Akeychat.CancelAuthDeviceResponse)IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public CancelAuthDeviceIQ() {
        super("cancelauthdevice", "http://akey.im/protocol/xmpp/iq/cancelauthdevice");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class CancelAuthDeviceProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CancelAuthDeviceIQ iq = new CancelAuthDeviceIQ();
            boolean done = false;
            // Reads events until the closing cancelauthdevice tag. Every text node in between is
            // decoded, and a later one replaces the response from an earlier one.
            while(!done) {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("cancelauthdevice")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
