/*
 * Asks the server for simple profile information about one user and reads the answer. A request
 * instance, made with the public constructor, sends the username as a Base64-encoded
 * SimpleUserInfoResquest in a "req" child. That request is a get IQ addressed to the server's XMPP
 * domain from the current user's JID. The provider builds a reply instance with the private
 * constructor and passes each text node to parseResults, and callers read the decoded
 * SimpleUserInfoResponse from getmResponse.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class FeedbackUserInfoIQ extends BaseAkIQ {

    /**
     * Selects what the child element carries: true for the outgoing request, false for a parsed
     * reply that echoes its raw result text.
     */
    private boolean isRequest;
    private String result;
    private String username;
    private Akeychat.SimpleUserInfoResponse response;

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {

        // Closes the opening tag that Smack's builder leaves open, so child elements can follow.
        iqChildElementXmlStringBuilder.append(">");

        if(this.isRequest) {
            Akeychat.SimpleUserInfoResquest.Builder requestBuilder = Akeychat.SimpleUserInfoResquest.newBuilder();
            requestBuilder.setUsername(username);
            iqChildElementXmlStringBuilder.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            // A parsed reply with no text writes no result child, leaving the element empty.
            if (this.result != null) {
                iqChildElementXmlStringBuilder.optElement("result", this.result);
            }
        }
        return iqChildElementXmlStringBuilder;
    }

    public Akeychat.SimpleUserInfoResponse getmResponse() {
        return this.response;
    }

    protected void parseResults(XmlPullParser parser) {

        try{
            // The raw Base64 text is kept before decoding, so it is stored even if decoding fails.
            this.result = parser.getText();

            this.response = Akeychat.SimpleUserInfoResponse.parseFrom(Base64Codec.decode(this.result));
            Akeychat.OpBaseResult opBaseResult = this.response.getResult();
            // The decoded response is replaced by whatever the shared helper returns for its
            // OpBaseResult; on any exception the response stays as it was, possibly null.
            this.response = (Akeychat.SimpleUserInfoResponse) IqResponseParamHelper.dealIqResponseParam(opBaseResult, this.response);
            Log.i("QueryFeedbackUser","result:"+this.response);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the provider uses this constructor, yet it still sets type, target and sender from the
     * app's managers, so parsing a reply also reads the server configuration and the current user.
     */
    private FeedbackUserInfoIQ() {
        super("get_feedback_user_info", "http://akey.im/protocol/xmpp/iq/get_feedback_user_info");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.isRequest = false;
    }

    public FeedbackUserInfoIQ(String username) {
        super("get_feedback_user_info", "http://akey.im/protocol/xmpp/iq/get_feedback_user_info");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.isRequest = true;
        this.username = username;
    }

    public static class FeedbackUserInfoIQProvider extends IQProvider {

        public FeedbackUserInfoIQProvider() {
        }

        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            FeedbackUserInfoIQ iq = new FeedbackUserInfoIQ();
            boolean done = false;
            while(!done) {
                int eventType = parser.next();
                // Every text node inside the element is decoded; the loop stops at the closing
                // get_feedback_user_info tag.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("get_feedback_user_info")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}
