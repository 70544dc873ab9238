/*
 * Builds the bulk_feedback_session_message get IQ, which fetches messages from several sessions in
 * one request, and decodes the ChatSessionMessageGetBulkResponse. The public constructor takes a
 * list of Object arrays, each read as session id, sequence number and length, and addresses the IQ
 * to the server's XMPP domain. The builder turns each array into a GetSessionMessage entry of one
 * bulk protobuf request and writes it Base64-encoded as req. The nested provider uses the
 * no-argument constructor and feeds each text event to parseResults, whose decoded response
 * getmResponse returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.ProtobufSeqUtils;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PullFeedbackSessionMessageIQ extends BaseAkIQ {
    /**
     * A raw list of Object arrays; the builder casts each element, so an entry that is not an
     * Object[] of String, Long and Long throws ClassCastException during serialising, and a null
     * Long throws on unboxing.
     */
    private ArrayList requests = new ArrayList();

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQ.IQChildElementXmlStringBuilder xml) {


        xml.append(">");
        if (isRequest) {

            final Akeychat.ChatSessionMessageGetBulkRequest.Builder requestBuilder = Akeychat.ChatSessionMessageGetBulkRequest.newBuilder();

            for (Object objs : requests) {

                Object[] msgObj = (Object[]) objs;

                // The three scratch fields are overwritten for each entry, so after the loop they
                // hold the last entry's values.
                sessionId = (String) msgObj[0];
                // The sequence number passes through ProtobufSeqUtils.cut32Protobuf before it is
                // set, while the length is used as given.
                messageSeqNo = ProtobufSeqUtils.cut32Protobuf((Long) msgObj[1]);

                len = (Long) msgObj[2];
                final Akeychat.GetSessionMessage.Builder requestItem = Akeychat.GetSessionMessage.newBuilder();
                requestItem.setSessionId(this.sessionId);
                requestItem.setMessageSeqNo(this.messageSeqNo);
                requestItem.setLen(this.len);
                // Entries are added in list order; an empty list still writes a req element
                // holding a request with no entries.
                requestBuilder.addGetMsg(requestItem);

            }

            // build() is called here for logging and again below for the bytes; both calls see the
            // same builder content.
            Log.debug("PullFeedbackSessionMessage", "req " + requestBuilder.build());
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));

        } else {
            // A parsed reply has isRequest false, so it writes a fixed placeholder text instead of
            // the received data.
            xml.optElement("result", "pull some messages ");
        }
        return xml;
    }


    public PullFeedbackSessionMessageIQ(ArrayList<Object[]> preMessages) {
        super("bulk_feedback_session_message", "http://messaging.example/protocol/xmpp/iq/bulk_feedback_session_message");
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // in the next serialisation.
        this.requests = preMessages;
        isRequest = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    private String sessionId;
    private long messageSeqNo;
    private long len;
    private boolean isRequest;

    private Akeychat.ChatSessionMessageGetBulkResponse response;

    public Akeychat.ChatSessionMessageGetBulkResponse getmResponse() {
        return response;
    }

    private String responseText;


    /**
     * Failures print the stack trace and clear response to null.
     */
    protected void parseResults(final XmlPullParser parser) {
        try {
            responseText = parser.getText();
            response = Akeychat.ChatSessionMessageGetBulkResponse.parseFrom(Base64Codec.decode(responseText));
            // The decoded response and its result field go through IqResponseParamHelper, and the
            // cast return value replaces response.
            response = (Akeychat.ChatSessionMessageGetBulkResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);

            // Reached only when decoding and parsing succeed, so failed replies are not logged
            // here.
            Log.debug("PullFeedbackSessionMessage", "rep " + response);

        } catch (final Exception e) {
            response = null;
            e.printStackTrace();
        }


    }

    public static class PullFeedbackSessionMessageIQProvider extends IQProvider {
        @Override
        public IQ parse(final XmlPullParser parser, final int arg1) throws Exception {
            final PullFeedbackSessionMessageIQ result = new PullFeedbackSessionMessageIQ();
            boolean done = false;
            while (!done) {
                // Each text event before the closing bulk_feedback_session_message tag is parsed,
                // so the last one decides response, including null after a failure.
                final int type = parser.next();
                if (type == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (type == XmlPullParser.END_TAG
                        && parser.getName().equals("bulk_feedback_session_message"))
                    done = true;
            }
            return result;
        }

    }


    /**
     * isRequest stays false and requests starts empty, so a parsed reply serialises the
     * placeholder result instead of a request.
     */
    public PullFeedbackSessionMessageIQ() {
        super("bulk_feedback_session_message", "http://messaging.example/protocol/xmpp/iq/bulk_feedback_session_message");
        requests = new ArrayList();
    }
}
