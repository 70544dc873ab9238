/*
 * Queries the server for the current trusted device type with a get IQ and decodes the reply. An
 * outgoing instance sends an empty payload, Base64-encoded, in req. The nested provider creates a
 * fresh instance and passes each text event inside the element to parseResults. parseResults
 * decodes a protobuf response that getmResponse then returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CurrentTrustDeviceTypeIq extends BaseAkIQ {

    private boolean sendRequest = true;
    private final String logTag = CurrentTrustDeviceTypeIq.class.getSimpleName();

    private Akeychat.CurrentTrustDeviceTypeResponse response;
    private String resultText;

    public CurrentTrustDeviceTypeIq() {
        super("currentrustdevicetype", "http://akey.im/protocol/xmpp/iq/currentrustdevicetype");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        // While sendRequest is true, the request body is written; otherwise the raw reply text
        // kept in resultText is written back.
        if (sendRequest) {
            buf.optElement("req", Base64Codec.encodeBytes("".getBytes()));
        } else {
            buf.optElement("result", resultText);
        }

        return buf;
    }

    public Akeychat.CurrentTrustDeviceTypeResponse getmResponse() {
        return response;
    }

    /**
     * Keeps the raw text in resultText, Base64-decodes it and parses the protobuf response. It
     * then stores whatever IqResponseParamHelper returns for the response and its result code. Any
     * failure is printed and leaves response unchanged, so a later text event can still set it.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            Akeychat.CurrentTrustDeviceTypeResponse trustedDevicesResponse =
                    Akeychat.CurrentTrustDeviceTypeResponse.parseFrom(Base64Codec.decode(resultText = parser.getText()));
            response = (Akeychat.CurrentTrustDeviceTypeResponse) IqResponseParamHelper.dealIqResponseParam(trustedDevicesResponse.getResult(), trustedDevicesResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CurrentTrustDeviceTypeIq(String result, String resultMessage) {
        super("currentrustdevicetype", "http://akey.im/protocol/xmpp/iq/currentrustdevicetype");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    /**
     * Every TEXT event before the closing currentrustdevicetype tag is parsed. If the reply
     * arrives as several text chunks, the last one that decodes is the one kept.
     */
    public static class CurrentTrustDeviceTypeProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CurrentTrustDeviceTypeIq trustedDevices = new CurrentTrustDeviceTypeIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.START_TAG) {
                } else if (eventType == XmlPullParser.TEXT) {
                    trustedDevices.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("currentrustdevicetype")) {
                        done = true;
                    }
                }
            }
            return trustedDevices;
        }
    }
}
