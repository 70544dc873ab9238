/*
 * Sends an MCU invite request as an IQ get. The six-argument constructor stores call id, subject,
 * member and push lists, MCU type and an optional group name. Serialization packs these into a
 * Base64-encoded protobuf McuInviteRequest under "req". The provider builds replies with the
 * no-arg constructor, so isRequest stays false, and passes each text node to parseResults.
 * parseResults decodes an McuInviteResponse, keeps the raw text in result and runs it through
 * IqResponseParamHelper; a reply re-serializes that text as "result".
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.StringUtils;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * request mcupush protocol
 */
public class McuInviteQuery extends BaseAkIQ {

    final private String elementName = "MCUPushRequestExtension";
    /**
     * Stays false for provider-built replies; only the six-argument constructor sets it.
     */
    private boolean isRequest = false;
    private Akeychat.McuInviteResponse response;
    /**
     * The Base64 text of a parsed reply, written back under "result" when the reply is serialized.
     */
    private String result;


    private ArrayList<String> memberList;
    private ArrayList<String> pushList;
    private Akeychat.McuType mcuType;
    private String callId;
    private String subject;
    private String groupName;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");

        if (isRequest) {

            // Build request protocol entity.
            Akeychat.McuInviteRequest.Builder builder = Akeychat.McuInviteRequest.newBuilder();

            // Set parameters to builder.
            builder.setCallId(callId);
            builder.setSubject(subject);
            // Both lists are added in full, in order, with any duplicates kept.
            builder.addAllMemberlist(memberList);
            builder.addAllPushlist(pushList);
            builder.setType(mcuType);
            // groupName is optional: a null or empty name leaves the protobuf field unset.
            if(!TextUtils.isEmpty(groupName))
            	builder.setGroupname(groupName);
            // Build requestMessage;
            Akeychat.McuInviteRequest requestMessage = builder.build();

            // Base64
            String req = Base64Codec.encodeBytes(requestMessage.toByteArray());
            xml.optElement("req", req);
        } else {

            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.McuInviteResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // result is assigned before decoding, so it keeps the received text even if parsing
            // fails.
            response = Akeychat.McuInviteResponse.parseFrom(Base64Codec.decode(result = parser.getText()));
            response = (Akeychat.McuInviteResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(elementName, "we get VoIP invite request result:" + response);

        } catch (Exception e) {
            // Failures are printed and swallowed, leaving response null when nothing parsed.
            e.printStackTrace();
        }
    }

    public McuInviteQuery() {
        super("mcuinviterequest", "http://akey.im/protocol/xmpp/iq/mcuinviterequest");
    }

    public McuInviteQuery(String callId, String subject, ArrayList<String> memberList, Akeychat.McuType type, ArrayList<String> pushList, String name) {
        super("mcuinviterequest", "http://akey.im/protocol/xmpp/iq/mcuinviterequest");
        isRequest = true;
        this.callId = callId;
        this.memberList = memberList;
        this.pushList = pushList;
        this.mcuType = type;
        this.subject = subject;
        this.groupName = name;
        setType(IQ.Type.get);

        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is the JID StringUtils derives from the configured username.
        setFrom(StringUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
        Log.i("devtest",   "name is " + name);

    }

    public static class McuInviteProvider extends IQProvider {

        public McuInviteProvider() {
            super();
        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            McuInviteQuery result = new McuInviteQuery();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Parsing stops at the closing mcuinviterequest tag.
                if (eventType == XmlPullParser.TEXT) {
                    // Each text node overwrites response and result, so the last one wins.
                    result.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mcuinviterequest")) {
                    done = true;
                }
            }
            return result;
        }

    }

}
