/*
 * Handles the bot sync IQ in both directions. The public constructor makes a get request whose
 * child holds the local bot list as a Base64 protobuf in a req element. The nested provider builds
 * a reply through the private constructor and feeds each text event to parseResults.
 * getIQChildElementBuilder chooses its output by the isRequest flag, so a parsed reply serializes
 * back as a result element that echoes the Base64 text it received.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Syncs the followed bots: the request lists each local bot with its version code (Base64
 * AllBotsInfoSyncRequest), the reply (AllBotsInfoSyncResponse) names the bots to add, update and
 * delete.
 */
public class AllBotsInfoSyncIQ extends BaseAkIQ {
    private static final String ELEMENT = "allbotsinfosync";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/allbotsinfosync";

    /**
     * Only the public constructor sets this to true; instances built by the provider keep false,
     * which switches serialization to the result branch.
     */
    private boolean isRequest;
    private final List<Akeychat.BotSyncInfo> localBots;
    private String resultText;
    private Akeychat.AllBotsInfoSyncResponse syncResponse;

    public AllBotsInfoSyncIQ(List<Akeychat.BotSyncInfo> localBots, IqFromTo fromTo) {
        super(ELEMENT, NAMESPACE, fromTo);
        setType(Type.get);
        this.localBots = localBots;
        isRequest = true;
    }

    /**
     * Used only by the provider for replies; the null localBots is never read because isRequest
     * stays false.
     */
    private AllBotsInfoSyncIQ() {
        super(ELEMENT, NAMESPACE);
        localBots = null;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the opening tag of the child element so that the nested req or result element can
        // follow it.
        xml.append(">");
        if (isRequest) {
            Akeychat.AllBotsInfoSyncRequest.Builder builder = Akeychat.AllBotsInfoSyncRequest.newBuilder();
            builder.addAllBots(localBots);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.AllBotsInfoSyncResponse getSyncResponse() {
        return syncResponse;
    }

    /**
     * resultText is assigned before decoding, so even a payload that fails to decode is echoed by
     * getIQChildElementBuilder. In that case the exception is only logged, and syncResponse keeps
     * its earlier value, which is null on the first call.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            syncResponse = Akeychat.AllBotsInfoSyncResponse.parseFrom(Base64Codec.decode(resultText));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AllBotsInfoSyncIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class AllBotsInfoSyncProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            AllBotsInfoSyncIQ iq = new AllBotsInfoSyncIQ();
            boolean done = false;
            // Reads until the closing allbotsinfosync tag. Each text event is parsed again and
            // overwrites the earlier fields, so the last text node read decides the result.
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
