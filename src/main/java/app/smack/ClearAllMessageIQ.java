/*
 * Sends the cleanallmessageforuser set IQ for one username and reads back an OpBaseResult. The
 * public constructor records the username and addresses the IQ from the current user to the
 * server's XMPP domain. The builder then writes the username as a Base64-encoded
 * CleanAllMessageForUserRequest in a req element. The nested provider uses the private
 * constructor, whose null username makes the builder write an empty element, and feeds each text
 * event to parseResults.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 清空某一聊天会话的所有消息
 */
public class ClearAllMessageIQ extends BaseAkIQ {
    private final String     logTag = "ClearAllMessageIQ";
    public static class ClearAllMessageIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            ClearAllMessageIQ node = new ClearAllMessageIQ();
            boolean done = false;
            // Loops until the closing cleanallmessageforuser tag, handing every text event in
            // between to parseResults.
            while (!done) {
                final int type = parser.next();
                if (type == XmlPullParser.TEXT) {
                    node.parseResults(parser);
                } else if (type == XmlPullParser.END_TAG && parser.getName().equals("cleanallmessageforuser"))
                    done = true;
            }
            return node;
        }
    }

    private final String          username;
    private       Akeychat.OpBaseResult result;


    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");

        // username doubles as the request flag: only the public constructor sets it, so a reply
        // built by the provider writes nothing after the closing bracket.
        if (username != null) {
            //request
            final Akeychat.CleanAllMessageForUserRequest.Builder requestBuilder = Akeychat.CleanAllMessageForUserRequest.newBuilder();
            requestBuilder.setUsername(username);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.OpBaseResult getmDelSessionResult() {
        return result;
    }

    protected void parseResults(final XmlPullParser parser) {
        try {
            final String base64Result = parser.getText();
            // result is replaced only when decoding and parsing succeed; on failure a warning is
            // logged and any previous result stays.
            result = Akeychat.OpBaseResult.parseFrom(Base64Codec.decode(base64Result));
            // Runs after a successful parse, so the raw text is logged only for replies that
            // decoded.
            Log.i(logTag, "parse result text:"+ base64Result);
        } catch (final Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * Used by the provider, yet it still calls the AppConfigManager and UserManager lookups to set
     * the type, recipient and sender while a reply is being parsed.
     */
    private ClearAllMessageIQ() {
        super("cleanallmessageforuser", "http://messaging.example/protocol/xmpp/iq/cleanallmessageforuser");
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        username=null;
    }

    public ClearAllMessageIQ(String username) {
        super("cleanallmessageforuser", "http://messaging.example/protocol/xmpp/iq/cleanallmessageforuser");
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.username = username;
    }
}
