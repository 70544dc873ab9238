/*
 * Fetches one chat session by id from the server domain. The request constructor sets type get,
 * the to address and a from address of username@domain. It wraps the session id in a
 * ChatSessionRequest protobuf and sends it Base64-encoded in a req element. The provider uses the
 * bare constructor and stores the decoded ChatSessionResponse, after IqResponseParamHelper, in
 * response.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetOneChatSessionIq extends BaseAkIQ {

    /**
     * Defaults to false and is set only by the session-id constructor, so reply instances write no
     * req.
     */
    private boolean sendRequest;
    private String sessionId;
    private String responseText;
    private Akeychat.ChatSessionResponse response;
    private final String tag = "GetOneChatSession";

    public GetOneChatSessionIq(String sessionId) {
        super("getchatsession", "http://chat.example/protocol/xmpp/iq/getchatsession");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(AppConfigManager.getInstance().getUsername() +
                "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        sendRequest = true;
        this.sessionId = sessionId;
    }

    /**
     * Used by the provider. Type, addresses and session id stay unset.
     */
    public GetOneChatSessionIq() {
        super("getchatsession", "http://chat.example/protocol/xmpp/iq/getchatsession");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (sendRequest) {
            Akeychat.ChatSessionRequest.Builder builder = Akeychat.ChatSessionRequest.newBuilder();
            builder.setSessionId(sessionId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.ChatSessionResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            responseText = parser.getText();
            response = Akeychat.ChatSessionResponse.parseFrom(Base64Codec.decode(responseText));
            response = (Akeychat.ChatSessionResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            // Read from the helper's returned response and used only for the log line below.
            com.asim.protobuf.Akeychat.ChatSession s = response.getChatSession();
            Log.i(tag, "we get result:" + responseText + ",response;" + s.toString());
        } catch (Exception e) {
            // Any failure nulls the response, including one thrown after decoding succeeded, such
            // as while logging. getResponse therefore returns either a fully processed reply or
            // null.
            response = null;
            e.printStackTrace();
        }
    }


    public static class GetOneChatSessionProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {

            final GetOneChatSessionIq iq = new GetOneChatSessionIq();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // Each text node replaces responseText and response, so the last one before
                    // the closing getchatsession tag is kept.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName()
                        .equals("getchatsession")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
