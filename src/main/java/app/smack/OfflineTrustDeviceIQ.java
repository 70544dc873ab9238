/*
 * Builds and reads the offline-trust-device IQ. The one-argument constructor makes a get request
 * to the server's XMPP domain, and its child carries the device id as a Base64-encoded protobuf
 * request. The nested provider creates an instance with the bare constructor and passes each text
 * node of the reply to parseResults; getmResponse returns the decoded response.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class OfflineTrustDeviceIQ extends BaseAkIQ {
    private final String logTag = OfflineTrustDeviceIQ.class.getSimpleName();
    /**
     * Starts false, and only the one-argument constructor sets it. Provider-built instances
     * therefore serialise the result branch.
     */
    private boolean isRequest = false;
    private String deviceId;
    private Akeychat.OfflienTrustDeviceResponse response;
    private String resultXml;

    public OfflineTrustDeviceIQ(String deviceId) {
        super("offlinetrustdevice", "http://akey.im/protocol/xmpp/iq/offlinetrustdevice");
        isRequest = true;
        this.deviceId = deviceId;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // Closes the child element's opening tag that the builder has already written, so the req
        // or result element nests inside it.
        xml.append(">");
        if(isRequest) {
            Akeychat.OfflienTrustDeviceRequest.Builder builder = Akeychat.OfflienTrustDeviceRequest.newBuilder();
            builder.setDeviceId(deviceId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultXml);
        }
        return  xml;
    }

    public Akeychat.OfflienTrustDeviceResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser){
        try {
            // The raw text is stored in resultXml before decoding. The decoded response is then
            // passed with its result field through IqResponseParamHelper, and the returned value
            // is kept.
            response = Akeychat.OfflienTrustDeviceResponse.parseFrom(Base64Codec.decode(resultXml = parser.getText()));
            response = (Akeychat.OfflienTrustDeviceResponse)IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public OfflineTrustDeviceIQ() {
        super("offlinetrustdevice", "http://akey.im/protocol/xmpp/iq/offlinetrustdevice");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class OfflineTrustDeviceProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            OfflineTrustDeviceIQ iq = new OfflineTrustDeviceIQ();
            boolean done = false;
            // Stops at the closing offlinetrustdevice tag. A later text node overwrites the
            // response from an earlier one.
            while(!done) {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("offlinetrustdevice")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
