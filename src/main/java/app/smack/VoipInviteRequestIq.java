package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.StringUtils;
import app.smack.Base64Codec;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a VoIP invite request for a peer JID and parses the VoipInviteResponse reply. The
 * two-argument constructor marks a get request from the configured user's JID to the XMPP domain
 * and generates the session ID that getCurrentCallId returns. Serialisation packs peer, session ID
 * and type into a VoipInviteRequest, keeps that built message for getmInviteRequest and
 * Base64-encodes it into <req>. The provider fills a no-argument holder through parseResults,
 * which decodes the reply, passes it through IqResponseParamHelper and logs it.
 */
public class VoipInviteRequestIq extends BaseAkIQ {
    private Akeychat.VoipInviteRequest inviteRequest;
    private Akeychat.VoipInviteResponse response;
    private final String logTag = "VoIPInviteRequestExtension";
    private boolean isRequest = false;
    private String peerJid;
    private Akeychat.VoIPType voipType;


    private String sessionId;

    private String responseText;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            final Akeychat.VoipInviteRequest.Builder voipInviteRequestBuilder = Akeychat.VoipInviteRequest.newBuilder();
            voipInviteRequestBuilder.setPeerJid(peerJid);
            voipInviteRequestBuilder.setVoipSessionId(sessionId);
            voipInviteRequestBuilder.setType(voipType);
            // The desktop-support flag is sent as true whatever the constructor received.
            voipInviteRequestBuilder.setSupportDestkop(true);
            // The built message is stored, so getmInviteRequest has a value only after
            // serialisation or setmInviteRequest. Each serialisation rebuilds and overwrites it.
            inviteRequest = voipInviteRequestBuilder.build();
            byte[] requestPayload = inviteRequest.toByteArray();
            xml.optElement("req", Base64Codec.encodeBytes(requestPayload));

        }else{
            xml.optElement("result", responseText);
        }
        return xml;
    }

    public Akeychat.VoipInviteRequest getmInviteRequest() {
        return inviteRequest;
    }

    public Akeychat.VoipInviteResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            responseText = parser.getText();
            response = Akeychat.VoipInviteResponse.parseFrom(Base64Codec.decode(responseText));
            // The helper's cast return replaces the parsed response before it is logged; a thrown
            // exception is only printed.
            response = (Akeychat.VoipInviteResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(logTag, "we get voip invite request result:" + response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A value set here is replaced the next time a request instance is serialised.
     */
    public void setmInviteRequest(Akeychat.VoipInviteRequest inviteRequest) {
        this.inviteRequest = inviteRequest;
    }

    public VoipInviteRequestIq() {
        super("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest");
        isRequest = false;
    }

    public VoipInviteRequestIq(String peerJid, Akeychat.VoIPType voipType) {
        super("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest");
        isRequest = true;
        this.peerJid = peerJid;
        this.voipType = voipType;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(StringUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
        // On a new object sessionId is still null here, so an ID is generated on each
        // construction.
        if (TextUtils.isEmpty(sessionId)) {
            // Joins the configured user name, the peer's user name taken from its JID, a random
            // UUID and the current time in milliseconds with underscores, giving the shape
            // me_peer_<uuid>_<millis>.
            sessionId = AppConfigManager.getInstance().getUsername() + "_" + StringUtils.getUserNameByJid(this.peerJid)
                    + "_" + UUID.randomUUID() + "_" + System.currentTimeMillis();
            Log.debug(logTag, "voip session id is " + sessionId);
        }
    }

    /**
     * Returns the ID generated by the request constructor, or null on a holder built by the
     * provider.
     */
    public String getCurrentCallId() {
        return this.sessionId;
    }

    public static class VoipInviteRequestProvider extends IQProvider {

        public VoipInviteRequestProvider() {
            super();
        }

        @Override
        public IQ parse(final XmlPullParser parser, final int initialDepth)
                throws Exception {
            final VoipInviteRequestIq voipInviteRequestIq = new VoipInviteRequestIq();
            boolean done = false;
            // Runs until the closing voipinviterequest tag, parsing each TEXT event into the
            // holder.
            while (!done) {
                final int eventType = parser.next();
                final String name = parser.getName();

                // the element text carries the Base64-encoded response
                if (eventType == XmlPullParser.TEXT) {
                    voipInviteRequestIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && "voipinviterequest".equals(name)) {
                    done = true;
                }
            }
            return voipInviteRequestIq;
        }
    }
}
