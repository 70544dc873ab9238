/*
 * Fetches full info for a list of groups. The public constructor builds a get IQ to the server's
 * XMPP domain from the current user's JID, with the room names packed as a Base64
 * AddMucRoomSyncRequest in req. The nested provider creates a reply instance and decodes each text
 * event into an AddMucRoomSyncResponse. That response is passed through IqResponseParamHelper
 * before getResponse returns it. A reply instance serializes its received text back as a result
 * element.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the full info of the given groups (e.g. groups the user was just added to): the request
 * is a Base64 AddMucRoomSyncRequest with the room names, the reply an AddMucRoomSyncResponse.
 */
public class GroupInfoStanza extends BaseAkIQ {
    private static final String ELEMENT = "addmucroomsync";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/addmucroomsync";

    /**
     * Set only by the public constructor. Reply instances keep false, so their groupIds, which is
     * null, is never read.
     */
    private boolean isRequest;
    private final List<String> groupIds;
    private String resultText;
    private Akeychat.AddMucRoomSyncResponse response;

    public GroupInfoStanza(List<String> groupIds) {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.groupIds = groupIds;
        isRequest = true;
    }

    private GroupInfoStanza() {
        super(ELEMENT, NAMESPACE);
        groupIds = null;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.AddMucRoomSyncRequest.Builder builder = Akeychat.AddMucRoomSyncRequest.newBuilder();
            // All room names in groupIds are copied into the request's mucrooms list in list
            // order.
            builder.addAllMucrooms(groupIds);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    /**
     * Returns null until a reply has been decoded, and also when decoding failed on the first text
     * event.
     */
    public Akeychat.AddMucRoomSyncResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            response = Akeychat.AddMucRoomSyncResponse.parseFrom(Base64Codec.decode(resultText));
            // The decoded response and its result field go to dealIqResponseParam, and the
            // returned object is cast back to replace the decoded one. If that call throws, the
            // value decoded just before is kept.
            response = (Akeychat.AddMucRoomSyncResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupInfoStanza", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class GroupInfoStanzaProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            GroupInfoStanza iq = new GroupInfoStanza();
            boolean done = false;
            // Reads until the closing addmucroomsync tag. Every text event re-runs parseResults,
            // so only the last text node's data survives.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
