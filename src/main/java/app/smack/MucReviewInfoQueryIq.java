package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a get IQ naming a room and a review id to the configured XMPP domain and reads the reply
 * as a base64-encoded protobuf query response. The two-argument constructor turns on request mode,
 * so serialization builds a protobuf request from both values and writes it base64-encoded as req
 * text. MucReviewInfoQueryProvider creates a reply-side instance, hands each text node inside
 * mucreview to parseResults, and stops at the first closing mucreview tag. The decoded response is
 * read with getmResponse and the raw text with getmResult.
 */
public class MucReviewInfoQueryIq extends BaseAkIQ {

    public static final String MUC_REVIEW_INFO_QUERY_IQ_NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucreview#query";
    /**
     * Same element name as the list IQ; the namespace distinguishes the two.
     */
    public static final String MUC_REVIEW_INFO_QUERY_IQ_ELEMENT_NAME = "mucreview";
    private Akeychat.MucReviewInfoQueryResponse response;
    private boolean requestMode;
    private String roomName;
    private long reviewId;
    private String resultText;

    public MucReviewInfoQueryIq() {
        super(MUC_REVIEW_INFO_QUERY_IQ_ELEMENT_NAME, MUC_REVIEW_INFO_QUERY_IQ_NAMESPACE);
    }

    public MucReviewInfoQueryIq(String roomName, long reviewId) {
        super(MUC_REVIEW_INFO_QUERY_IQ_ELEMENT_NAME, MUC_REVIEW_INFO_QUERY_IQ_NAMESPACE);
        this.roomName = roomName;
        this.reviewId = reviewId;
        this.requestMode = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestMode) {
            Akeychat.MucReviewInfoQueryRequest.Builder req = Akeychat.MucReviewInfoQueryRequest.newBuilder();
            // A null roomName makes this protobuf setter throw NullPointerException; reviewId is a
            // primitive and is always set.
            req.setMucroomname(this.roomName);
            req.setMucReviewId(this.reviewId);
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()));
        } else {
            // Reply-side instances echo the received text under the req element name.
            xml.optElement("req", resultText);
        }

        return xml;
    }

    public Akeychat.MucReviewInfoQueryResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return resultText;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // Stored before decoding, so getmResult returns the raw text even if parsing then
            // fails.
            this.resultText = parser.getText();

            // The payload is a base64-encoded protobuf response
            response = Akeychat.MucReviewInfoQueryResponse
                    .parseFrom(Base64Codec.decode(this.resultText));
            // The helper receives the parsed result field and the message, and whatever it returns
            // becomes the response callers see.
            response = (Akeychat.MucReviewInfoQueryResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MucReviewInfoQueryProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucReviewInfoQueryIq search = new MucReviewInfoQueryIq();

            boolean done = false;
            while (!done) {
                int tagStart = parser.next();
                if (tagStart == XmlPullParser.TEXT) {
                    // Every text node at any depth inside the element reaches parseResults, so a
                    // later one replaces values set by an earlier one.
                    search.parseResults(parser);
                } else if (tagStart == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(MUC_REVIEW_INFO_QUERY_IQ_ELEMENT_NAME)) {
                        done = true;
                    }
                }
            }
            return search;
        }
    }


}
