/*
 * Submits a member's review result for a chat room and reads the server's answer. The request
 * constructor stores room, review id, reviewer, feedback and review items, and marks the IQ as a
 * set addressed to the server's XMPP domain. getIQChildElementBuilder nests these in a
 * UserMucReviewResult inside a MucReviewRequest, encodes it as Base64 and sends it in "req". The
 * provider creates an empty instance and decodes each text node into a MucReviewResponse. Callers
 * read that response through getmResponse, or the raw text through getmResult.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucReviewIQ extends BaseAkIQ {

    private boolean isRequest;
    private String roomName;
    private long reviewId;
    private String reviewer;
    private String feedback;
    private Akeychat.MucReviewResponse response;
    private String result;
    /**
     * Raw list, so the request constructor can store its typed MucReviewItem list; it is passed
     * straight to the protobuf builder.
     */
    List reviewItems;

    /**
     * Reply-side instance: isRequest stays false and no type or recipient is set.
     */
    public MucReviewIQ(){
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#review");
    }

    public MucReviewIQ(String roomName,String reviewer,long reviewId,String feedback,List<Akeychat.MucReviewItem> reviewItems){
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#review");
        this.roomName = roomName;
        this.reviewer = reviewer;
        this.reviewId = reviewId;
        this.feedback = feedback;
        isRequest = true;
        this.reviewItems = reviewItems;
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        iqChildElementXmlStringBuilder.append(">");
        String reqString = "req";
        if(isRequest) {
            Akeychat.MucReviewRequest.Builder requestBuilder = Akeychat.MucReviewRequest.newBuilder();
            requestBuilder.setMucroomname(roomName);
            requestBuilder.setMucReviewId(reviewId);
            Akeychat.UserMucReviewResult.Builder result = Akeychat.UserMucReviewResult.newBuilder();
            result.setReviewer(reviewer);
            result.setFeedback(feedback);
            // Review items are optional; a null list sends the result without any items.
            if(reviewItems!=null)
                result.addAllMucReviewItemList(reviewItems);
            requestBuilder.setMyReviewedResult(result.build());

            iqChildElementXmlStringBuilder.optElement(reqString, Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        }else{
            // For a parsed reply this writes the raw Base64 text back under "req"; optElement
            // skips it when it is null.
            iqChildElementXmlStringBuilder.optElement("req", this.result);
        }
        return iqChildElementXmlStringBuilder;
    }

    public Akeychat.MucReviewResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return result;
    }

    protected void parseResults(XmlPullParser parser) {
        try{
            this.result = parser.getText();
            response = Akeychat.MucReviewResponse.parseFrom(Base64Codec.decode(this.result));
            Akeychat.OpBaseResult opBaseResult=response.getResult();
            // Keeps whatever the shared helper returns for the response's OpBaseResult; a decode
            // failure is only printed, leaving response null or as an earlier text node set it.
            response = (Akeychat.MucReviewResponse)IqResponseParamHelper.dealIqResponseParam(opBaseResult,response);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static class MucReviewIQProvider extends IQProvider {

        public MucReviewIQProvider() {
        }

        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucReviewIQ iq = new MucReviewIQ();

            boolean done = false;
            while(!done) {
                int eventType = parser.next();
                // Each text node is decoded until the loop reaches the closing mucreview tag.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("mucreview")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }
}
