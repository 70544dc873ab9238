/*
 * Sends a set request telling the server whether to auto-reply in a given session, and reads the
 * server's answer back through the nested provider. The public constructor addresses the stanza
 * from the current user to the configured XMPP domain and marks it as a request. Serialization
 * then packs session id and flag into a Base64 protobuf inside a req element. The provider builds
 * a reply instance with the private constructor and hands each text node to parseResults, after
 * which getmResponse holds the decoded answer.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Switches the AI's first answer on or off for one feedback session, or for all of them with the
 * session id "all"; the reply is a Base64 SetAutoReplyResponse.
 */
public class SetAutoReplyIQ extends BaseAkIQ {
    private static final String ELEMENT = "set_auto_reply";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/set_auto_reply";

    private boolean isRequest;
    /**
     * Passed straight to a protobuf setter, which rejects null, so it must be set when the request
     * is serialized; the class comment names the value that covers every session.
     */
    private String sessionId;
    private boolean autoReply;
    private String result;
    private Akeychat.SetAutoReplyResponse response;

    public SetAutoReplyIQ(String sessionId, boolean autoReply) {
        super(ELEMENT, NAMESPACE);
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sessionId = sessionId;
        this.autoReply = autoReply;
        isRequest = true;
    }

    private SetAutoReplyIQ() {
        super(ELEMENT, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the opening tag, so the req or result element that follows becomes its child.
        xml.append(">");
        if (isRequest) {
            Akeychat.SetAutoReplyRequest.Builder requestBuilder = Akeychat.SetAutoReplyRequest.newBuilder();
            requestBuilder.setSessionId(sessionId);
            requestBuilder.setAutoReply(autoReply);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else if (result != null) {
            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.SetAutoReplyResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            this.result = parser.getText();
            this.response = Akeychat.SetAutoReplyResponse.parseFrom(Base64Codec.decode(this.result));
            // Replaces the decoded response with what dealIqResponseParam returns for its result
            // field; the cast expects the same message type back, and a failure at any step is
            // logged while response keeps its earlier value.
            this.response = (Akeychat.SetAutoReplyResponse) IqResponseParamHelper.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SetAutoReplyIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class SetAutoReplyIQProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SetAutoReplyIQ iq = new SetAutoReplyIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
