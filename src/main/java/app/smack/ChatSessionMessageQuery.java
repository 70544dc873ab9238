/*
 * Pulls a range of messages from a chat session. It sends an IQ get whose "req" element holds a
 * Base64-encoded protobuf request with session id, starting sequence number and length. Only the
 * three-argument constructor sets isPull, the IQ type and the target domain. The provider builds
 * replies with the no-arg constructor, so isPull stays false. It feeds each text node to
 * parseResults, which decodes the protobuf response and runs it through IqResponseParamHelper.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.ProtobufSeqUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * msg back or roaming protocol
 */
public class ChatSessionMessageQuery extends BaseAkIQ {

    private boolean isPull;
    private Akeychat.ChatSessionMessageGetResponse response;
    private String sessionId;
    private long seqNo;
    private long len;
    private String rawResult;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // isPull is true only for objects from the three-argument constructor; parsed replies take
        // the else branch.
        if (isPull) {
            Akeychat.ChatSessionMessageGetRequest.Builder requestbuilder = Akeychat.ChatSessionMessageGetRequest.newBuilder();
            requestbuilder.setSessionId(sessionId);
            requestbuilder.setMessageSeqNo(seqNo);
            requestbuilder.setLen(len);
            String req = Base64Codec.encodeBytes(requestbuilder.build().toByteArray());
            xml.optElement("req", req);
        } else {

            // A reply object serializes this fixed text, not the payload it received.
            xml.optElement("result", "pull some messages ");

        }
        return xml;
    }

    public Akeychat.ChatSessionMessageGetResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // rawResult is stored before decoding, so it keeps the received text even if decoding
            // then fails.
            response = Akeychat.ChatSessionMessageGetResponse.parseFrom(Base64Codec.decode(rawResult = parser.getText()));
            response = (Akeychat.ChatSessionMessageGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);

        } catch (Exception e) {
            // Failures are printed and swallowed, leaving response null when nothing parsed.
            e.printStackTrace();
        }
    }

    /**
     * Used by the provider for replies; unlike the request constructor it sets neither type nor
     * target.
     */
    public ChatSessionMessageQuery() {
        super("sessionmessage", "http://akey.im/protocol/xmpp/iq/sessionmessage");
    }

    public ChatSessionMessageQuery(String sessionId, long seqno, long len) {
        super("sessionmessage", "http://akey.im/protocol/xmpp/iq/sessionmessage");
        isPull = true;
        this.sessionId = sessionId;
        // seqNo keeps the value returned by ProtobufSeqUtils.cut32Protobuf, not the raw argument.
        this.seqNo = ProtobufSeqUtils.cut32Protobuf(seqno);
        this.len = len;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

    }

    public static class ChatSessionMessageProvider extends IQProvider {

        public ChatSessionMessageProvider() {
            super();
        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            ChatSessionMessageQuery result = new ChatSessionMessageQuery();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Parsing stops at the closing sessionmessage tag.
                if (eventType == XmlPullParser.TEXT) {
                    // Each text node replaces response and rawResult, so the last one wins.
                    result.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("sessionmessage")) {
                    done = true;
                }
            }
            return result;
        }

    }

}
