/*
 * Queries a feedback peer's account status. The public constructor builds a get IQ addressed to
 * the server's XMPP domain and sent from the current user's JID; both are read from the manager
 * singletons at construction time. In request mode the child holds a Base64
 * FeedbackUserStatusRequest carrying the username. The provider creates a reply instance and
 * decodes each text event into a FeedbackUserStatusResponse. That response then passes through
 * IqResponseParamHelper before getmResponse exposes it.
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
 * Asks for the account status of a feedback (customer service) peer; the reply is a Base64
 * FeedbackUserStatusResponse whose status is a UserStatusType number.
 */
public class FeedbackUserStatusIQ extends BaseAkIQ {
    private static final String ELEMENT = "get_feedback_user_status";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/get_feedback_user_status";

    /**
     * True only for instances from the public constructor; it selects whether req or result is
     * serialized.
     */
    private boolean isRequest;
    private String username;
    private String result;
    private Akeychat.FeedbackUserStatusResponse response;

    public FeedbackUserStatusIQ(String username) {
        super(ELEMENT, NAMESPACE);
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.username = username;
        isRequest = true;
    }

    /**
     * Used only by the provider; username stays null and isRequest stays false.
     */
    private FeedbackUserStatusIQ() {
        super(ELEMENT, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.FeedbackUserStatusRequest.Builder requestBuilder = Akeychat.FeedbackUserStatusRequest.newBuilder();
            requestBuilder.setUsername(username);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else if (result != null) {
            xml.optElement("result", result);
        }
        return xml;
    }

    /**
     * Returns null until a reply text has been decoded.
     */
    public Akeychat.FeedbackUserStatusResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            this.result = parser.getText();
            this.response = Akeychat.FeedbackUserStatusResponse.parseFrom(Base64Codec.decode(this.result));
            // The response's result field and the response itself go to dealIqResponseParam. The
            // returned object, cast back to FeedbackUserStatusResponse, replaces the decoded one.
            // If this step throws, the catch below logs it, and response keeps the value decoded
            // on the previous line.
            this.response = (Akeychat.FeedbackUserStatusResponse) IqResponseParamHelper.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("FeedbackUserStatusIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class FeedbackUserStatusIQProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            FeedbackUserStatusIQ iq = new FeedbackUserStatusIQ();
            boolean done = false;
            // Each text event before the closing get_feedback_user_status tag is decoded again, so
            // the last text node wins.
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
