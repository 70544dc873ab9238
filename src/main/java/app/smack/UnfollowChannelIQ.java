/*
 * Sends a set request to the configured XMPP domain, from the current user, that leaves a channel,
 * and decodes the server's answer. Request instances come from the public constructor and
 * serialize the channel id into a Base64 protobuf req element. Reply instances come from the
 * nested provider, which feeds each text node before the closing unsubscribechannel tag to
 * parseResults. getmProtoResponse returns the decoded and post-processed answer, or null if
 * decoding failed.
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
 * Unsubscribes from a channel by inner id; the counterpart of FollowChannelIQ. The request is a
 * Base64 UnSubscribeChannelRequest, the reply an UnSubscribeChannelResponse.
 */
public class UnfollowChannelIQ extends BaseAkIQ {
    private static final String ELEMENT = "unsubscribechannel";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/unsubscribechannel";

    private final String innerId;
    private boolean isRequest;
    /**
     * The raw Base64 text of the reply; it is echoed back in a result element when a reply
     * instance is serialized.
     */
    private String resultText;
    /**
     * Null on request instances and on replies whose text could not be decoded.
     */
    private Akeychat.UnSubscribeChannelResponse result;

    public UnfollowChannelIQ(String channelInnerId) {
        super(ELEMENT, NAMESPACE);
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        innerId = channelInnerId;
        isRequest = true;
    }

    private UnfollowChannelIQ() {
        super(ELEMENT, NAMESPACE);
        innerId = null;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.UnSubscribeChannelRequest.Builder builder = Akeychat.UnSubscribeChannelRequest.newBuilder();
            // The protobuf setter rejects null, so a request needs a non-null channel id.
            builder.setInnerId(innerId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.UnSubscribeChannelResponse getmProtoResponse() {
        return result;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            result = Akeychat.UnSubscribeChannelResponse.parseFrom(Base64Codec.decode(resultText));
            // Replaced by what dealIqResponseParam returns for the result field; a failure at any
            // step is logged and leaves result at its earlier value.
            result = (Akeychat.UnSubscribeChannelResponse) IqResponseParamHelper.dealIqResponseParam(result.getResult(), result);
        } catch (Exception e) {
            Log.w("UnfollowChannelIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class UnfollowChannelIQProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UnfollowChannelIQ iq = new UnfollowChannelIQ();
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
