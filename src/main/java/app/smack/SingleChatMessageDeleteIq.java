/*
 * Deletes messages from a single-chat session by sequence number. A request instance holds the
 * session id and a list of sequence numbers. When both are present and the list is non-empty,
 * serialisation wraps them in a ChatMessageDeleteRequest, Base64-encodes it and writes a req
 * element. The provider builds an instance through the private constructor with both values null,
 * so its serialised form has no req. Its parseResults decodes a ChatMessageDeleteResponse through
 * IqResponseParamHelper and logs a warning on failure.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SingleChatMessageDeleteIq extends BaseAkIQ {

    private final String tag = "DelSingleChatMsgExtension";
    private final String sessionId;
    /**
     * Raw list whose elements are read back as Long, matching the List<Long> constructor
     * parameter.
     */
    private List seqNos;
    private Akeychat.ChatMessageDeleteResponse response;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // An empty list or a null value skips the req. For example, session "s" with no sequence
        // numbers serialises only the opening child tag.
        if (sessionId != null && seqNos != null && seqNos.size() > 0) {
            Akeychat.ChatMessageDeleteRequest.Builder builder = Akeychat.ChatMessageDeleteRequest.newBuilder();
            builder.setSessionId(sessionId);
            for (int i = 0; i < seqNos.size(); i++) {
                // Each element is unboxed from Long, so a null entry throws here.
                builder.addSeqNos((Long) seqNos.get(i));
            }
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.ChatMessageDeleteResponse getmDelSingleMsgResult() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            //parse result
            String result = parser.getText();
            // If decoding throws, only a warning is logged, and response keeps its earlier value.
            this.response = Akeychat.ChatMessageDeleteResponse.parseFrom(Base64Codec.decode(result));
            this.response = (Akeychat.ChatMessageDeleteResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(tag, "parse result text:" + result);
        } catch (Exception e) {
            Log.w(tag, "encounter excp in parse results" + e.getMessage());
        }

    }

    public SingleChatMessageDeleteIq(String sessionId, List<Long> seqNos) {
        super("singlechatmessage", "http://chat.example/protocol/xmpp/iq/singlechatmessage#delete");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The from address is the current user's JID, so a user must already be available from
        // UserManager.
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sessionId = sessionId;
        this.seqNos = seqNos;
    }

    /**
     * Used only by the provider. The null fields keep the request-side guard in
     * getIQChildElementBuilder false.
     */
    private SingleChatMessageDeleteIq() {
        super("singlechatmessage", "http://chat.example/protocol/xmpp/iq/singlechatmessage#delete");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sessionId = null;
        this.seqNos = null;
    }

    public static class SingleChatMessageDeleteProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {

            final SingleChatMessageDeleteIq iq = new SingleChatMessageDeleteIq();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // Each text node replaces response until the closing singlechatmessage tag.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName()
                        .equals("singlechatmessage")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
