/*
 * Asks the server to delete one chat session by sending a ChatSessionDeleteRequest inside a
 * session element under the session#delete namespace. The public constructor supplies the session
 * id to send. The private one leaves it null and serves only the nested provider, which parses
 * each reply text node into a ChatSessionDeleteResponse read through getmDelSessionResult.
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
 * Delete session
 */
public class ChatSessionDeleteIQ extends BaseAkIQ {
    private final String logTag = "DeleteSessionExtension";
    private final String sessionId;

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");

        // Null only for instances built by the provider, so those serialize an empty child
        // element.
        if(sessionId != null){
            Akeychat.ChatSessionDeleteRequest.Builder builder = Akeychat.ChatSessionDeleteRequest.newBuilder();
            builder.setSessionId(sessionId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }

        return xml;
    }

    private Akeychat.ChatSessionDeleteResponse response;

    public Akeychat.ChatSessionDeleteResponse getmDelSessionResult() {
        return response;
    }

    /**
     * Decodes with Base64Codec, passes the response through IqResponseParamHelper and logs the raw
     * text. On failure only the message is logged, and response keeps its previous value.
     */
    protected void parseResults(XmlPullParser parser){
        try{
            String resultText = parser.getText();
            response = Akeychat.ChatSessionDeleteResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);

            Log.i(logTag, "parse result text:"+resultText);
        }catch (Exception e){
            Log.w(logTag,"encounter excp in parse results"+e.getMessage());
        }
    }

    private ChatSessionDeleteIQ(){
        super("session", "http://akey.im/protocol/xmpp/iq/session#delete");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());

        sessionId = null;
    }

    public ChatSessionDeleteIQ(String sessionId) {
        super("session", "http://akey.im/protocol/xmpp/iq/session#delete");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());

        this.sessionId = sessionId;
    }

    public static class ChatSessionDeleteProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception{
            ChatSessionDeleteIQ iq = new ChatSessionDeleteIQ();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The end test matches the element name "session" given to super, not the
                    // namespace.
                    if (parser.getName().equals("session")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }
}
