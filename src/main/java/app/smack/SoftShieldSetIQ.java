/*
 * Sets up a soft shield for the user by sending a set IQ whose <req> element holds an encoded
 * protobuf with six string fields. The server's reply is parsed into a public-set response. The
 * six-argument constructor builds the request. The provider uses the no-argument constructor and
 * passes each text node to parseResults, and the parsed IQ writes the raw reply back as <result>.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SoftShieldSetIQ extends BaseAkIQ {

    private final String logTag= "SetSoftShieldIQ";
    private Akeychat.UserPublicSetResponse response;
    private String responseText;
    private boolean isRequest;
    private String publicKey;
    private String username;
    private String securitySwitch;
    private String sn;
    private String passcode;
    private String keyData;

    public SoftShieldSetIQ() {
        super("setsoftshield", "http://akey.im/protocol/xmpp/iq/setsoftshield");
    }

    public SoftShieldSetIQ(String publicKey,String username, String securitySwitch, String sn, String passcode, String keyData) {
        super("setsoftshield", "http://akey.im/protocol/xmpp/iq/setsoftshield");
        isRequest = true;
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is built from the configured username and XMPP domain. The username argument
        // goes only into the protobuf.
        this.setFrom(AppConfigManager.getInstance().getUsername()+"@"+AppConfigManager.getInstance().getServer().getXmppDomain());
        this.publicKey=publicKey;
        this.username=username;
        this.securitySwitch=securitySwitch;
        this.sn=sn;
        this.passcode=passcode;
        this.keyData=keyData;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            // Built at serialization time. Every field must be non-null, since generated protobuf
            // setters throw NullPointerException on null.
            Akeychat.SetSoftShield.Builder builder = Akeychat.SetSoftShield.newBuilder();
            builder.setUsername(username);
            builder.setSecuritySwitch(securitySwitch);
            builder.setSn(sn);
            builder.setPasscode(passcode);
            builder.setKeydata(keyData);
            builder.setPublicKey(publicKey);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", responseText);
        }
        return xml;
    }


    public Akeychat.UserPublicSetResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // Kept before decoding so toXML can echo it even when decoding fails. Failures only
            // print a stack trace.
            responseText = parser.getText();
            response = Akeychat.UserPublicSetResponse.parseFrom(Base64Codec.decode(responseText));
            // The result field and the full response go through the helper, and its return value,
            // cast back, replaces response.
            response = (Akeychat.UserPublicSetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class SoftShieldSetProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SoftShieldSetIQ userIq = new SoftShieldSetIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    userIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("setsoftshield")) {
                    done = true;
                }
            }

            return userIq;
        }
    }
}
