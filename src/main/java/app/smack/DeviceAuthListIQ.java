/*
 * Requests the device authorization list from the server's XMPP domain with a get IQ whose req
 * element encodes an empty payload, and decodes the Base64 protobuf reply. The provider builds an
 * instance with the no-argument constructor and hands it each text event until the closing
 * deviceauthlist element.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * For device auth
 */
public class DeviceAuthListIQ extends BaseAkIQ {
    private final String logTag = DeviceAuthListIQ.class.getSimpleName();
    private boolean isRequest = true;
    private Akeychat.DeviceAuthListResponse response;
    private String rawResult;

    public DeviceAuthListIQ() {
        super("deviceauthlist", "http://akey.im/protocol/xmpp/iq/deviceauthlist");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if(isRequest){
            buf.optElement("req", Base64Codec.encodeBytes("".getBytes()));
        }else {
            buf.optElement("result",rawResult);
        }

        return buf;
    }
    public Akeychat.DeviceAuthListResponse getmResponse(){
        return response;
    }



    protected void parseResults(XmlPullParser parser) {
        try{
            rawResult = parser.getText();
            response = Akeychat.DeviceAuthListResponse.parseFrom(Base64Codec.decode(rawResult));
            // The parsed message is replaced by what dealIqResponseParam returns for its result
            // field.
            response = (Akeychat.DeviceAuthListResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Produces the same get request as the no-argument constructor; neither argument is stored.
     */
    public DeviceAuthListIQ(String req, String result) {
        super("deviceauthlist", "http://akey.im/protocol/xmpp/iq/deviceauthlist");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

    }

    public static class DeviceAuthListProvider extends IQProvider{
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            // Instances built here still have isRequest true, type get and the server domain as
            // recipient.
            DeviceAuthListIQ messageSyncIQ = new DeviceAuthListIQ();
            boolean done = false;
            while(!done){
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT){
                    messageSyncIQ.parseResults(parser);
                }else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("deviceauthlist")){
                    done = true;
                }
            }
            return messageSyncIQ;
        }
    }
}
