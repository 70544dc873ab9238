/*
 * Sends a set-type IQ to the app's XMPP domain asking the server to delete one vote of a group,
 * and, through the provider, holds the server's decoded reply. A parsed reply echoes its raw text
 * as a result element when serialized.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Deletes a group vote. The request is a Base64 MucVoteDeleteRequest (room and vote id), the reply
 * a MucVoteDeleteResponse.
 */
public class RemoveMucVoteStanza extends BaseAkIQ {
    private static final String ELEMENT = "mucvote";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucvote#delete";

    private String roomName;
    private long voteId;
    /**
     * True only for the public constructor; the provider's instance keeps it false, so roomName
     * and voteId are never read there.
     */
    private boolean isDeleteRequest;
    private String result;
    private Akeychat.MucVoteDeleteResponse response;

    public RemoveMucVoteStanza(String roomName, long voteId) {
        super(ELEMENT, NAMESPACE);
        this.roomName = roomName;
        this.voteId = voteId;
        this.isDeleteRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    private RemoveMucVoteStanza() {
        super(ELEMENT, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isDeleteRequest) {
            Akeychat.MucVoteDeleteRequest.Builder builder = Akeychat.MucVoteDeleteRequest.newBuilder();
            builder.setMucroomname(roomName);
            builder.setMucVoteId(voteId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else if (result != null) {
            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.MucVoteDeleteResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            this.result = parser.getText();
            // On a decode or parse failure only the stack trace is printed, so getmResponse
            // returns null unless an earlier text node parsed. The response is used as decoded,
            // without further processing.
            this.response = Akeychat.MucVoteDeleteResponse.parseFrom(Base64Codec.decode(this.result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class RemoveMucVoteProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            RemoveMucVoteStanza iq = new RemoveMucVoteStanza();
            boolean done = false;
            // Ends at the closing mucvote tag; every text node before it is parsed in turn, each
            // replacing the previous result.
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
