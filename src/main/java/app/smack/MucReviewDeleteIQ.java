/*
 * Deletes a review in a group chat room by sending a set IQ to the server's XMPP domain. Its req
 * element is a Base64 protobuf holding the room name and review id. The provider decodes replies:
 * it builds a bare instance and passes every text event to parseResults until the closing
 * mucreview element. getmResponse then returns the decoded message, and getmResult returns the raw
 * Base64 text.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Extension for delete group review
 */
public  class MucReviewDeleteIQ extends BaseAkIQ{
    private String  rawResult;
    private boolean isRequest;
    private String roomName;
    private long reviewId;
    private Akeychat.MucReviewDeleteResponse response;

    public MucReviewDeleteIQ(String roomName,long reviewId){
        // The element name is mucreview; the delete operation is marked only by the #delete suffix
        // of the namespace.
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#delete");
        this.roomName = roomName;
        this.reviewId = reviewId;
        isRequest=true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if(isRequest){
            Akeychat.MucReviewDeleteRequest.Builder mucReviewDeleteRequest = Akeychat.MucReviewDeleteRequest.newBuilder();
            mucReviewDeleteRequest.setMucroomname(roomName);
            mucReviewDeleteRequest.setMucReviewId(reviewId);
            buf.optElement("req",  Base64Codec.encodeBytes(mucReviewDeleteRequest.build().toByteArray()));
        }else{
            buf.optElement("req",rawResult);
        }
        return buf;
    }
    public Akeychat.MucReviewDeleteResponse  getmResponse(){
        return response;
    }
    public String getmResult(){
        return rawResult;
    }

    protected void parseResults(XmlPullParser parser) {
        try{
            rawResult = parser.getText();
            response= Akeychat.MucReviewDeleteResponse.parseFrom(Base64Codec.decode(rawResult));
            response = (Akeychat.MucReviewDeleteResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used by the provider; isRequest stays false and no type or recipient is set.
     */
    public MucReviewDeleteIQ() {
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#delete");
    }

    public static class MucReviewDeleteProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            MucReviewDeleteIQ mucReviewDeleteIQ = new MucReviewDeleteIQ();
            boolean done = false;
            while(!done){
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT){
                    mucReviewDeleteIQ.parseResults(parser);
                }else if(eventType == XmlPullParser.END_TAG){
                    if(parser.getName().equals("mucreview")){
                        done = true;
                    }
                }
            }
            return mucReviewDeleteIQ;
        }
    }
}
