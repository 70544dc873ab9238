/*
 * Builds the sessiongrouptopmessagequery get IQ, which asks for messages of one session from a
 * message sequence number, and decodes the GroupUnconfirmedTopMessageGetResponse. The
 * three-argument constructor stores the session id, sequence number and length and addresses the
 * IQ to the server's XMPP domain. The builder logs these values and writes them as a Base64
 * protobuf req element. The nested provider uses the no-argument constructor and passes each text
 * event to parseResults. The getters expose the stored request values and the decoded response.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupUnconfirmedTopMessageIQ extends BaseAkIQ {



    public GroupUnconfirmedTopMessageIQ(String sessionId, long seqNo, long len) {

        super("sessiongrouptopmessagequery", "http://messaging.example/protocol/xmpp/iq/sessiongrouptopmessagequery");

        isRequest = true;
        this.sessionId = sessionId;
        this.seqNo = seqNo;
        // The len argument is kept in the offset field; getmOffset returns it, and it is sent as
        // the request's len.
        this.offset = len;

        // Type and recipient are set only by this constructor; replies built by the provider keep
        // the defaults of the base class.
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQ.IQChildElementXmlStringBuilder xml) {

        xml.append(">");
        if (isRequest) {
            Log.d("QueryUnconfirmedTopMsgIQ",sessionId+"|"+seqNo+"|"+offset);
            Akeychat.GroupUnconfirmedTopMessageGetRequest.Builder requestBuilder = Akeychat.GroupUnconfirmedTopMessageGetRequest.newBuilder();
            requestBuilder.setSessionId(sessionId);
            requestBuilder.setMessageSeqNo(seqNo);
            requestBuilder.setLen(offset);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));

        } else {
            // Replies built by the provider have isRequest false, so serialising one writes a
            // fixed placeholder text as result rather than the received data.
            xml.optElement("result", "pull some messages ");
        }
        return xml;
    }

    private String  sessionId;
    private long    seqNo;
    private long    offset;
    private boolean isRequest;

    public long getmOffset() {
        return offset;
    }

    public Akeychat.GroupUnconfirmedTopMessageGetResponse getmResponse() {
        return response;
    }

    public long getmSeqNO() {
        return seqNo;
    }

    public String getmSessionId() {
        return sessionId;
    }

    private Akeychat.GroupUnconfirmedTopMessageGetResponse response;

    private String responseText;


    protected void parseResults(final XmlPullParser parser) {
        try {
            this.responseText = parser.getText();
            // responseText is set before decoding, so it holds the raw text even when the decode
            // or protobuf parse throws; response then keeps its previous value and only the stack
            // trace is printed.
            this.response = Akeychat.GroupUnconfirmedTopMessageGetResponse.parseFrom(Base64Codec.decode(this.responseText));
            // The decoded response and its result field go through IqResponseParamHelper, and the
            // cast return value replaces response.
            this.response = (Akeychat.GroupUnconfirmedTopMessageGetResponse) IqResponseParamHelper.dealIqResponseParam(this.response.getResult(),this.response);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    public static class GroupUnconfirmedTopMessageIQProvider extends IQProvider {
        @Override
        public IQ parse(final XmlPullParser parser, final int arg1) throws Exception {
            final GroupUnconfirmedTopMessageIQ result = new GroupUnconfirmedTopMessageIQ();
            boolean done = false;
            while (!done) {
                final int type = parser.next();
                if (type == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (type == XmlPullParser.END_TAG
                        && parser.getName().equals("sessiongrouptopmessagequery"))
                    done = true;
            }
            return result;
        }

    }


    /**
     * Leaves isRequest false and the request fields at their defaults, which are a null session id
     * and a sequence number and length of zero.
     */
    public GroupUnconfirmedTopMessageIQ() {
        super("sessiongrouptopmessagequery", "http://messaging.example/protocol/xmpp/iq/sessiongrouptopmessagequery");
    }
}
