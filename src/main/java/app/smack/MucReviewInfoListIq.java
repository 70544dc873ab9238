package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a get IQ naming a room to the configured XMPP domain and reads the reply as a
 * base64-encoded protobuf list response. The one-argument constructor turns on request mode, so
 * serialization puts the room name in a protobuf request and writes it base64-encoded as req text.
 * MucReviewInfoListProvider creates a reply-side instance, passes each text node inside the
 * mucreview element to parseResults, and stops at the first closing mucreview tag. Callers read
 * the decoded response with getResponse, or the raw text with getmResult.
 */
public class MucReviewInfoListIq extends BaseAkIQ {

    public static final String MUC_REVIEW_INFO_LIST_IQ_NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucreview#list";
    /**
     * The query IQ uses the same element name; only the namespace tells the two apart.
     */
    public static final String MUC_REVIEW_INFO_LIST_IQ_ELEMENT_NAME = "mucreview";
    private Akeychat.MucReviewInfoListResponse response;
    private boolean requestMode;
    private String roomName;
    private String resultText;

    public MucReviewInfoListIq() {
        super(MUC_REVIEW_INFO_LIST_IQ_ELEMENT_NAME, MUC_REVIEW_INFO_LIST_IQ_NAMESPACE);
    }

    public MucReviewInfoListIq(String roomName) {
        super(MUC_REVIEW_INFO_LIST_IQ_ELEMENT_NAME, MUC_REVIEW_INFO_LIST_IQ_NAMESPACE);
        this.roomName = roomName;
        this.requestMode = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestMode) {
            Akeychat.MucReviewInfoListRequest.Builder req = Akeychat.MucReviewInfoListRequest.newBuilder();
            // A null roomName makes this generated protobuf setter throw NullPointerException
            // during serialization.
            req.setMucroomname(this.roomName);

            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()));
        } else {
            // Reply-side instances echo the received text under the same req element name.
            xml.optElement("req", resultText);
        }

        return xml;
    }

    public Akeychat.MucReviewInfoListResponse getResponse() {
        return response;
    }

    public String getmResult() {
        return resultText;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // The raw text is stored before decoding, so getmResult still returns it when decoding
            // or parsing fails and response stays unchanged.
            this.resultText = parser.getText();

            response = Akeychat.MucReviewInfoListResponse
                    .parseFrom(Base64Codec.decode(this.resultText));
            response = (Akeychat.MucReviewInfoListResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MucReviewInfoListProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucReviewInfoListIq search = new MucReviewInfoListIq();

            boolean done = false;
            while (!done) {
                int tagStart = parser.next();
                if (tagStart == XmlPullParser.TEXT) {
                    search.parseResults(parser);
                } else if (tagStart == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(MUC_REVIEW_INFO_LIST_IQ_ELEMENT_NAME)) {
                        done = true;
                    }
                }
            }
            return search;
        }
    }


}
