/*
 * Sends a set IQ naming a room, from the current user's JID to the configured XMPP domain, and
 * reads the reply as a base64-encoded protobuf reset response. The public constructor turns on
 * request mode, so serialization writes a protobuf request holding the room name as base64 req
 * text. MucSignInResetProvider creates an instance through the private no-argument constructor,
 * passes each text node inside mucsignin to parseResults, and returns it. The decoded response is
 * read with getmUpdateResult.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucSignInResetIq extends BaseAkIQ {

    private final String TAG = "SignInfoExtension";
    private Akeychat.MucSignInResetResponse response;
    private final String roomName;

    boolean requestMode;

    /**
     * Private, so only the nested provider creates reply-side instances; roomName is final and
     * must be assigned here, so it is set to null.
     */
    private MucSignInResetIq() {
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#reset");
        roomName = null;
    }


    public MucSignInResetIq(String roomName) {
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#reset");
        setType(IQ.Type.set);
        requestMode = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // Requires UserManager to hold a current user, whose JID becomes the sender.
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.roomName = roomName;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");

        if (requestMode) {
            Akeychat.MucSignInResetRequest.Builder req = Akeychat.MucSignInResetRequest.newBuilder()
                    .setMucroomname(this.roomName);
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()));
        } else {
            xml.optElement("result", response);
        }

        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // The raw text is not kept; a decode or parse failure is logged and leaves response at
            // its previous value.
            byte[] data = Base64Codec.decode(parser.getText());
            response = Akeychat.MucSignInResetResponse.parseFrom(data);
            response = (Akeychat.MucSignInResetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            // Logs the return code of the response as returned by the helper.
            Log.i(TAG, "update reuslt:" + response.getResult().getReturnCode());
        } catch (Exception e) {
            Log.w(TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public Akeychat.MucSignInResetResponse getmUpdateResult() {
        return response;
    }

    public static class MucSignInResetProvider extends IQProvider {
        public MucSignInResetProvider() {
        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucSignInResetIq iq = new MucSignInResetIq();
            boolean done = false;

            while (!done) {
                int tagStart = parser.next();
                if (tagStart == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (tagStart == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("mucsignin")) {
                        done = true;
                    }
                }

            }

            return iq;
        }
    }

}
