/*
 * Asks the server for the invite list of a call, identified by call id, and decodes the reply. The
 * request constructor sets up a get IQ from the current user's JID to the server domain, and
 * getIQChildElementBuilder sends a Base64 McuInviteListRequest in req. The provider builds a reply
 * instance, and parseResults decodes each text node into a McuInviteListResponse, passing it
 * through the response helper. getmResponse returns the result.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.StringUtils;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat.McuInviteListRequest;
import com.asim.protobuf.Akeychat.McuInviteListResponse;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class McuInviteListIq extends BaseAkIQ {
    private final String tag = "MCUMemberQueryExtension";
    private McuInviteListResponse response;
    private String result;

    private boolean isRequest;
    private String callId;

    public McuInviteListIq(String callId) {
        super("mcuinvitelistrequest", "http://akey.im/protocol/xmpp/iq/mcuinvitelistrequest");
        isRequest = true;
        this.callId = callId;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is derived from the configured username through StringUtils.getJidByName.
        setFrom(StringUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            McuInviteListRequest.Builder builder = McuInviteListRequest.newBuilder();
            builder.setCallId(callId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", result);
        }
        return xml;
    }

    public McuInviteListResponse getmResponse() {
        return response;
    }

    /**
     * The raw text is saved before decoding so it can still be serialized if decoding fails.
     * Errors are printed and swallowed, leaving response null or at the value reached before the
     * failing step.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            String Result = parser.getText();
            result = Result;
            response = McuInviteListResponse.parseFrom(Base64Codec.decode(Result));
            response = (McuInviteListResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(tag, "we get voip invite request result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public McuInviteListIq() {
        super("mcuinvitelistrequest", "http://akey.im/protocol/xmpp/iq/mcuinvitelistrequest");
        // Marks the instance as a reply so serialization writes the result element instead of a
        // request.
        isRequest = false;
    }

    public static class McuInviteListProvider extends IQProvider {
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            boolean done = false;
            // Loops until the closing mcuinvitelistrequest tag; each text event reparses and
            // replaces the previous response.
            McuInviteListIq iq = new McuInviteListIq();
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                }
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("mcuinvitelistrequest")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}
