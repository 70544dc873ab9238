/*
 * Sends a question and a session id to the server as a Base64-encoded protobuf in a get IQ, and
 * reads back a protobuf answer. The nested provider fills a bare instance from the reply's text,
 * and getResponse returns the decoded response afterward.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CustomerAskIq extends BaseAkIQ {
    String content;
    String sessionId;
    private Akeychat.CustomerAskResponse response;

    public static class CustomerAskProvider extends IQProvider {
        public CustomerAskProvider() {
        }

        /**
         * Each TEXT event up to the closing customer_ask tag is decoded. parseResults does not
         * catch its errors, so a protobuf parse error escapes from parse itself.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CustomerAskIq mCustomerAskIq = new CustomerAskIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.START_TAG) {
                } else if (eventType == XmlPullParser.TEXT) {
                    mCustomerAskIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("customer_ask")) {
                        done = true;
                    }
                }
            }
            return mCustomerAskIq;
        }
    }


    /**
     * The sender JID is built as username@domain from the app config and is not taken from the
     * user manager.
     */
    public CustomerAskIq(String content, String sessionId) {
        super("customer_ask", "http://akey.im/protocol/xmpp/iq/customer_ask");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.content = content;
        this.sessionId = sessionId;
    }

    /**
     * Bare instance for the provider; it sets no type, addresses, content or session id.
     */
    public CustomerAskIq() {
        super("customer_ask", "http://akey.im/protocol/xmpp/iq/customer_ask");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        // content and sessionId must be non-null here, because protobuf builder setters reject
        // null.
        Akeychat.CustomerAskRequest.Builder builder = Akeychat.CustomerAskRequest.newBuilder();
        builder.setContent(content);
        builder.setSessionId(sessionId);
        buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        return buf;
    }

    public Akeychat.CustomerAskResponse getResponse() {
        return response;
    }

    private final String logTag = "AskAi";

    /**
     * Unlike the other parse helpers in these IQs, this one lets decoding errors reach the caller
     * instead of logging them.
     */
    protected void parseResults(XmlPullParser parser) throws IOException {
        Akeychat.CustomerAskResponse mqttgroup_response =
                Akeychat.CustomerAskResponse.parseFrom(Base64Codec.decode(parser.getText()));
        response =  (Akeychat.CustomerAskResponse) IqResponseParamHelper.dealIqResponseParam(mqttgroup_response.getResult(), mqttgroup_response);
        Log.w(logTag, "response: "+response);
    }
}
