/*
 * Carries a request to follow a bot and the server's decoded answer to it. The request instance is
 * a set whose addressing comes from the IqFromTo handed to the three-argument base constructor,
 * not from this class. The provider builds a reply instance, hands each text node before the
 * closing subscribebot tag to parseResults, and returns it. getmProtoResponse then gives the
 * decoded answer, or null.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * IQ for following a bot. The public constructor builds the set request (Base64
 * SubscribeBotRequest with the bot's inner id); the private one holds a reply parsed by the
 * provider.
 */
public class SubscribeBotIQ extends BaseAkIQ {
    private static final String ELEMENT = "subscribebot";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/subscribebot";

    /**
     * Final, so the reply constructor must assign it; it stays null there, and only the request
     * branch reads it.
     */
    private final String botId;
    private boolean isRequest;
    private String result;
    private Akeychat.SubscribeBotResponse protoResponse;

    public SubscribeBotIQ(String botId, IqFromTo address) {
        super(ELEMENT, NAMESPACE, address);
        setType(IQ.Type.set);
        this.botId = botId;
        isRequest = true;
    }

    private SubscribeBotIQ() {
        super(ELEMENT, NAMESPACE);
        botId = null;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.SubscribeBotRequest.Builder builder = Akeychat.SubscribeBotRequest.newBuilder();
            builder.setInnerId(botId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else if (result != null) {
            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.SubscribeBotResponse getmProtoResponse() {
        return protoResponse;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            result = parser.getText();
            protoResponse = Akeychat.SubscribeBotResponse.parseFrom(Base64Codec.decode(result));
            // Replaced by what dealIqResponseParam returns for the decoded result field; a decode
            // failure is logged and protoResponse keeps its earlier value.
            protoResponse = (Akeychat.SubscribeBotResponse) IqResponseParamHelper.dealIqResponseParam(protoResponse.getResult(), protoResponse);
        } catch (Exception e) {
            Log.w("FollowBotIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class SubscribeBotIQProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SubscribeBotIQ iq = new SubscribeBotIQ();
            boolean done = false;
            // initialDepth is not used; the loop ends at the first closing tag named subscribebot.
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
