/*
 * Serializes a vote in a group chat as a set request to the configured XMPP domain and decodes the
 * server's reply. The public constructor stores room, voter, vote id, chosen indexes and remark,
 * and marks the instance as a request. These values are packed into nested protobuf messages and
 * Base64 text only when the stanza is serialized. The provider creates an empty reply instance and
 * passes each text node before the element's end to parseResults, whose outcome getmResponse
 * returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Casts the user's vote: the chosen option indexes and a remark go out as a
 * Base64 MucVoteRequest whose UserMucVoteResult names the voter; the reply is a MucVoteResponse.
 */
public class SubmitVoteDetailStanza extends BaseAkIQ {
    private static final String ELEMENT = "mucvote";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucvote#vote";

    private boolean isRequest;
    private String roomName;
    private String voter;
    private long voteId;
    /**
     * May be null, and then the vote carries no option index; the list is read only at
     * serialization, so changes made to it before sending show up in the request.
     */
    private List<Integer> optionIndexes;
    private String feedback;
    private String result;
    private Akeychat.MucVoteResponse response;

    public SubmitVoteDetailStanza(String roomName, String voter, long voteId, List<Integer> optionIndexes, String feedback) {
        super(ELEMENT, NAMESPACE);
        this.roomName = roomName;
        this.voter = voter;
        this.voteId = voteId;
        this.optionIndexes = optionIndexes;
        this.feedback = feedback;
        isRequest = true;
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    private SubmitVoteDetailStanza() {
        super(ELEMENT, NAMESPACE);
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.UserMucVoteResult.Builder voted = Akeychat.UserMucVoteResult.newBuilder();
            // Voter and roomName go to protobuf setters that reject null, so both are required;
            // feedback and optionIndexes are optional and skipped when null.
            voted.setVoter(voter);
            if (feedback != null) {
                voted.setFeedback(feedback);
            }
            if (optionIndexes != null) {
                voted.addAllOptionIndex(optionIndexes);
            }
            Akeychat.MucVoteRequest.Builder builder = Akeychat.MucVoteRequest.newBuilder();
            builder.setMucroomname(roomName);
            builder.setMucVoteId(voteId);
            builder.setMyVotedResult(voted.build());
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else if (result != null) {
            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.MucVoteResponse getmResponse() {
        return response;
    }

    /**
     * A failure here is only printed as a stack trace, not logged as in the other parse methods,
     * and response keeps its earlier value.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            this.result = parser.getText();
            response = Akeychat.MucVoteResponse.parseFrom(Base64Codec.decode(this.result));
            response = (Akeychat.MucVoteResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class SubmitVoteDetailProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SubmitVoteDetailStanza iq = new SubmitVoteDetailStanza();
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
