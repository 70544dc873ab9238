/*
 * Sends the server a session id, a list of message sequence numbers and a cancel flag, and reads
 * back the server's reply. The public three-argument constructor marks the object as a request,
 * and getIQChildElementBuilder then puts these values into a protobuf request, Base64-encodes it
 * and sends it in a req element. On the way back, the nested provider creates a bare instance and
 * passes each text node, up to the closing attentionmessagemanagement tag, to parseResults.
 * parseResults decodes the text into the response protobuf, which getmResponse returns and which
 * stays null if nothing could be decoded.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AttentionMessageManagementIq extends BaseAkIQ {


    /**
     * Cancel flag copied into the request protobuf; it has package visibility, unlike the other
     * fields.
     */
    boolean cancel;
    private boolean isRequest;
    private String sessionId;
    /**
     * Holds the List<Long> given to the request constructor; addAllSeqNos copies its elements into
     * the protobuf.
     */
    private List seqNos;
    private String rawResult;
    private Akeychat.AttentionMessageManagementResponse response;

    /**
     * Reply-side constructor used by the provider: isRequest stays false, and no type or recipient
     * is set.
     */
    public AttentionMessageManagementIq() {
        super("attentionmessagemanagement", "http://akey.im/protocol/xmpp/iq/attentionmessagemanagement");
    }

    public AttentionMessageManagementIq(String mCurrentSession, List<Long> list, boolean cancel) {
        super("attentionmessagemanagement", "http://akey.im/protocol/xmpp/iq/attentionmessagemanagement");
        this.isRequest = true;
        this.sessionId = mCurrentSession;
        this.seqNos = list;
        this.cancel = cancel;
        // Request IQs are of type set and are addressed to the configured server's XMPP domain.
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's start tag so that req or result is written as its content.
        xml.append(">");
        if (isRequest) {
            Akeychat.AttentionMessageManagementRequest.Builder request = Akeychat.AttentionMessageManagementRequest.newBuilder();
            request.setSessionId(sessionId);
            request.addAllSeqNos(seqNos);
            request.setCancel(cancel);
            xml.optElement("req", Base64Codec.encodeBytes(request.build().toByteArray()));
        } else {
            // Reply objects serialize only this fixed placeholder text, not the received payload.
            xml.optElement("result", "pull some messages ");
        }

        return xml;
    }

    public Akeychat.AttentionMessageManagementResponse getmResponse() {
        return response;
    }

    /**
     * The first failure returns early and leaves response untouched; a Base64 or protobuf failure
     * in the second block is only printed.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            rawResult = parser.getText();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            byte[] result = Base64Codec.decode(rawResult);
            response = Akeychat.AttentionMessageManagementResponse.parseFrom(result);
            // The helper's return value replaces the parsed response and is cast back to the
            // response type.
            response = (Akeychat.AttentionMessageManagementResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class AttentionMessageManagementProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            AttentionMessageManagementIq responseQuery = new AttentionMessageManagementIq();

            boolean done = false;
            while (!done) {
                // Every TEXT event at any depth is parsed, so a later text node overwrites
                // rawResult and, if it decodes, the response.
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_TAG) {

                    // End tags of other elements are ignored; only the IQ's own element name ends
                    // the loop.
                    if (parser.getName().equals("attentionmessagemanagement")) {
                        done = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    responseQuery.parseResults(parser);
                }
            }

            return responseQuery;
        }
    }
}
