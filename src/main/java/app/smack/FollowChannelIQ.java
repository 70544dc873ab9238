/*
 * Builds a subscribechannel set IQ that subscribes the current user to a channel by its inner id,
 * and decodes the SubscribeChannelResponse that comes back. The public constructor fills in the
 * addressing, stores the id and sets isSubscribe, which makes the builder write the id as a Base64
 * protobuf req element. The nested provider creates an instance through the private constructor,
 * where isSubscribe stays false, and hands each text event to parseResults. getResult returns the
 * raw Base64 text and getmProtoResponse returns the decoded message.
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

public class FollowChannelIQ extends BaseAkIQ {
    private final   String logTag = "FollowChannelIQ";
    /**
     * Defaults to false and only the public constructor sets it; it chooses between writing a req
     * and writing back received text.
     */
    private         boolean          isSubscribe;
    private final   String           innerId;

    Akeychat.SubscribeChannelResponse result;


    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        String strReq;

        if (isSubscribe) {
            //request
            final Akeychat.SubscribeChannelRequest.Builder requestBuilder = Akeychat.SubscribeChannelRequest.newBuilder();
            requestBuilder.setInnerId(innerId);
            strReq = Base64Codec.encodeBytes(requestBuilder.build().toByteArray());
            xml.optElement("req", strReq);
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    private String resultText;

    public String getResult() {
        return resultText;
    }

    public Akeychat.SubscribeChannelResponse getmProtoResponse() {
        return result;
    }


    protected void parseResults(final XmlPullParser parser) {
        try {
            // Stored before decoding, so getResult returns the text even if the Base64 or protobuf
            // step throws afterwards.
            resultText = parser.getText();
            Log.i(logTag, "start parse result follow:"+ resultText);
            byte[] lkId = Base64Codec.decode(resultText);
            result = Akeychat.SubscribeChannelResponse.parseFrom(lkId);
            // The decoded message and its result field go through IqResponseParamHelper, and its
            // return value replaces result.
            result = (Akeychat.SubscribeChannelResponse) IqResponseParamHelper.dealIqResponseParam(result.getResult(), result);

        } catch (final Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class FollowChannelIQProvider extends IQProvider {
        @Override
        public IQ parse(final XmlPullParser parser, final int arg1) throws Exception {
            final FollowChannelIQ result = new FollowChannelIQ();
            boolean done = false;
            // Stops at the closing subscribechannel tag; each text event before it is parsed, and
            // the last successful one decides result.
            while (!done) {
                final int type = parser.next();
                if (type == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (type == XmlPullParser.END_TAG && parser.getName().equals("subscribechannel"))
                    done = true;
            }
            return result;
        }

    }

    private FollowChannelIQ() {
        super("subscribechannel", "http://messaging.example/protocol/xmpp/iq/subscribechannel");
        // innerId is final and must be assigned in every constructor, so the reply path sets it to
        // null explicitly.
        innerId = null;
    }


    public FollowChannelIQ(String channelInnerId) {
        super("subscribechannel", "http://messaging.example/protocol/xmpp/iq/subscribechannel");

        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        innerId        = channelInnerId;
        isSubscribe     = true;
    }

}
