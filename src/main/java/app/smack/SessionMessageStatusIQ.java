/*
 * Queries the status of messages in one chat session over a range of sequence numbers. The
 * three-argument constructor trims both bounds with ProtobufSeqUtils.cut32Protobuf.
 * getIQChildElementBuilder then sends the bounds with the session id as a Base64
 * ChatSessionMessageStatusGetRequest. Replies are read by the nested provider through the
 * no-argument constructor, whose requestMode stays false. parseResults decodes each TEXT event
 * into a response and passes it through IqResponseParamHelper, and getmResponse returns the
 * result.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.ProtobufSeqUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SessionMessageStatusIQ extends BaseAkIQ {

    private boolean requestMode;
    private Akeychat.ChatSessionMessageStatusGetResponse response;
    private String sessionId;
    private long firstSeqNo;
    private long lastSeqNo;
    private String resultText;

    public SessionMessageStatusIQ(String sessionId,long firstSeqNo,long lastSeqNo) {
        super("sessionmessagestatus", "http://akey.im/protocol/xmpp/iq/sessionmessagestatus");
        requestMode = true;
        this.sessionId = sessionId;
        // Only the trimmed values are sent; the log line below prints the untrimmed arguments, so
        // the two can differ.
        this.firstSeqNo = ProtobufSeqUtils.cut32Protobuf(firstSeqNo);
        this.lastSeqNo = ProtobufSeqUtils.cut32Protobuf(lastSeqNo);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        Log.d("PullSessionMessageStatus","PullSessionMessageStatus Rang:"+ String.format("%s|{%d,%d}",sessionId,firstSeqNo,lastSeqNo));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestMode) {
            Akeychat.ChatSessionMessageStatusGetRequest.Builder b = Akeychat.ChatSessionMessageStatusGetRequest.newBuilder();
            b.setSessionId(sessionId);
            b.setFirstMessageSeqNo(firstSeqNo);
            b.setLastMessageSeqNo(lastSeqNo);
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.ChatSessionMessageStatusGetResponse getmResponse() {
        return this.response;
    }

    /**
     * On failure the stack trace is printed and response keeps its prior value, which is null on a
     * fresh instance, so getmResponse can return null.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            this.resultText = parser.getText();
            response = Akeychat.ChatSessionMessageStatusGetResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.ChatSessionMessageStatusGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    public static class SessionMessageStatusIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser p, int initialDepth) throws Exception {
            SessionMessageStatusIQ sessionMessageStatusIQ = new SessionMessageStatusIQ();
            boolean done = false;
            while (!done) {
                int eventType = p.next();
                if (eventType == XmlPullParser.TEXT) {
                    sessionMessageStatusIQ.parseResults(p);
                } else if (eventType == XmlPullParser.END_TAG &&
                        p.getName().equals("sessionmessagestatus")) {
                    done = true;
                }
            }
            return sessionMessageStatusIQ;
        }
    }


    /**
     * Field defaults leave requestMode false, which routes the builder to the result branch.
     */
    public SessionMessageStatusIQ() {
        super("sessionmessagestatus", "http://akey.im/protocol/xmpp/iq/sessionmessagestatus");
    }
}
