/*
 * Sends a ready request to a VoIP peer through the server. The parameter constructor records the
 * peer JID, session id and call type, and getIQChildElementBuilder packs them into a
 * VoipReadyRequest inside a get IQ. Replies are not decoded into a protobuf: the nested provider
 * makes a non-request instance, and parseResults only stores and logs the text.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.StringUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 通过此iq可以向对端发起ready请求。
 */

public class VoipReadyRequestIQ extends BaseAkIQ {
    private final String logTag = "VoIPReadyRequestExtension";

    /**
     * True only through the parameter constructor; the no-argument constructor used by the
     * provider sets it false.
     */
    private boolean isRequest;

    private String peerJid;

    private String voipSessionId;

    private Akeychat.VoIPType voipType;

    public VoipReadyRequestIQ(String paramPeerJid, Akeychat.VoIPType type, String paramVoipSessionId) {
        super("voipreadyrequest", "http://akey.im/protocol/xmpp/iq/voipreadyrequest");

        isRequest = true;
        peerJid = paramPeerJid;
        voipSessionId = paramVoipSessionId;
        voipType = type;

        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender JID comes from the configured username via StringUtils.getJidByName, not from
        // UserManager.
        setFrom(StringUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
    }

    public VoipReadyRequestIQ(){
        super("voipreadyrequest", "http://akey.im/protocol/xmpp/iq/voipreadyrequest");

        isRequest = false;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest) {
            Akeychat.VoipReadyRequest.Builder builder = Akeychat.VoipReadyRequest.newBuilder();
            // All three fields must be non-null here, as the protobuf setters throw on null.
            builder.setPeerJid(peerJid);
            builder.setVoipSessionId(voipSessionId);
            builder.setType(voipType);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else{
            xml.optElement("result", resultText);
        }
        return xml;
    }

    private String resultText;

    /**
     * Keeps the latest text node as resultText, which only the serializer above reads.
     */
    protected void parseResults(XmlPullParser parser){
        try{
            resultText = parser.getText();
            Log.i(logTag, "we get voip invite request result:"+resultText);
        }catch (Exception e){
        e.printStackTrace();
    }
    }
    public static class VoipReadyRequestProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            VoipReadyRequestIQ iq = new VoipReadyRequestIQ();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("voipreadyrequest")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }
}
