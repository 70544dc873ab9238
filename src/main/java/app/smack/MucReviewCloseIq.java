/*
 * Sends a set IQ to the server's XMPP domain that closes a multi-user chat review, identified by
 * room name and review id, and reads the reply. The two-argument constructor turns on protobuf
 * mode, so the request goes out as a Base64 MucReviewCloseRequest in a req element. The provider
 * instead uses the no-argument constructor. Its parseResults decodes the reply text into a
 * MucReviewCloseResponse, which is then normalized through IqResponseParamHelper.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucReviewCloseIq extends BaseAkIQ {

    private String result;
    private boolean useProtobuf;
    /**
     * Null until a reply text node parses without an exception.
     */
    private Akeychat.MucReviewCloseResponse response;
    private String mucRoomName;
    private long reviewId;
    public static class MucReviewCloseIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            MucReviewCloseIq iq = new MucReviewCloseIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                }else if (eventType == XmlPullParser.END_TAG) {
                    // Text nodes anywhere inside mucreview are parsed; the loop stops only at the
                    // closing mucreview tag.
                    if (parser.getName().equals("mucreview")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (useProtobuf) {
            Akeychat.MucReviewCloseRequest.Builder requestBuilder = Akeychat.MucReviewCloseRequest.newBuilder();
            requestBuilder.setMucroomname(mucRoomName);
            requestBuilder.setMucReviewId(reviewId);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        }else {
            xml.optElement("req",result);
        }
        return xml;
    }

    public String getmResult() {
        return result;
    }

    public Akeychat.MucReviewCloseResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            result = parser.getText();
            response = Akeychat.MucReviewCloseResponse.parseFrom(Base64Codec.decode(result));
            response = (Akeychat.MucReviewCloseResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MucReviewCloseIq() {
        super("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#close");
    }
    /**
     * Type and address are set only here; the no-argument constructor leaves both unset.
     */
    public MucReviewCloseIq(String roomName,long reviewId) {
        super("mucreview","http://akey.im/protocol/xmpp/iq/mucreview#close");
        this.mucRoomName = roomName;
        this.reviewId = reviewId;
        useProtobuf = true;
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }
}
