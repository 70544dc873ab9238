package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Looks groups up on the server by name (also groups the user is not in): the request carries the
 * filter as a Base64 MucroomBasicGetRequest, the reply a MucroomBasicGetResponse with each room's
 * name, owner and whether the user is a member. An unknown room comes back as an error reply.
 */
public class GroupsInfoResult extends BaseAkIQ {
    private static final String ELEMENT = "mucroombasic";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucroombasic";

    private boolean isRequest;
    private final String filter;
    private String resultText;
    private Akeychat.MucroomBasicGetResponse response;

    public GroupsInfoResult(String filter) {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.filter = filter;
        isRequest = true;
    }

    /**
     * Used by the provider for a reply; serializing it echoes the received text.
     */
    private GroupsInfoResult() {
        super(ELEMENT, NAMESPACE);
        filter = null;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MucroomBasicGetRequest.Builder builder = Akeychat.MucroomBasicGetRequest.newBuilder();
            builder.setFilter(filter);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.MucroomBasicGetResponse getStrangerMucroomsResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            response = Akeychat.MucroomBasicGetResponse.parseFrom(Base64Codec.decode(resultText));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupsInfoResult", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class GroupsInfoResultProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            GroupsInfoResult iq = new GroupsInfoResult();
            boolean done = false;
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
