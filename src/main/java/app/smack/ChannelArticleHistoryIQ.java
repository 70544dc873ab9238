/*
 * Builds and reads the channelarticlehistory get IQ, which queries a channel's article history.
 * The three-argument constructor addresses the query from the current user to the server's XMPP
 * domain and stores the channel inner id, index and length. getIQChildElementBuilder packs those
 * values into a ChannelArticleHistoryQueryRequest protobuf and writes it Base64-encoded as a req
 * element. For replies, the nested provider creates an empty instance and passes each text event
 * to parseResults, which decodes the Base64 protobuf response that getmResponse returns.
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

public class ChannelArticleHistoryIQ extends BaseAkIQ {

    public ChannelArticleHistoryIQ(String channel, long index, long len) {

        super("channelarticlehistory", "http://messaging.example/protocol/xmpp/iq/channelarticlehistory");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.channelInnerId = channel;
        this.index = index;
        this.len = len;
        // Marks this instance as an outgoing request so the builder writes req; instances created
        // by the provider keep false and can only write back received text.
        isRequest           = true;

    }


    private String channelInnerId;
    private long index;
    private long len;
    private boolean isRequest;

    private Akeychat.ChannelArticleHistoryQueryResponse response;

    public Akeychat.ChannelArticleHistoryQueryResponse getmResponse() {
        return response;
    }

    private String responseText;

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQ.IQChildElementXmlStringBuilder xml) {

        // Closes the start tag of the child element the builder opened, so the req or result
        // elements nest inside it.
        xml.append(">");

        if (isRequest) {

            final Akeychat.ChannelArticleHistoryQueryRequest.Builder requestBuilder = Akeychat.ChannelArticleHistoryQueryRequest.newBuilder();
            requestBuilder.setChannelInnerId(channelInnerId);
            requestBuilder.setIndex(index);
            requestBuilder.setLen(len);

            String reqStr = Base64Codec.encodeBytes(requestBuilder.build().toByteArray());
            xml.optElement("req", reqStr);

        } else if (responseText != null) {
            // A parsed reply writes back the raw Base64 text it received; with neither a request
            // nor received text, the element stays empty.
            xml.optElement("result", responseText);

        }
        return xml;
    }


    protected void parseResults(final XmlPullParser parser) {
        try {
            // responseText is assigned before decoding, so it holds the raw text even when the
            // Base64 or protobuf step throws; response then keeps any earlier value.
            this.response = Akeychat.ChannelArticleHistoryQueryResponse.parseFrom(Base64Codec.decode(responseText = parser.getText()));
            // The decoded response and its result field go through IqResponseParamHelper, and the
            // cast return value replaces response.
            this.response = (Akeychat.ChannelArticleHistoryQueryResponse) IqResponseParamHelper.dealIqResponseParam(this.response.getResult(),this.response);

        } catch (final Exception e) {
            e.printStackTrace();
            Log.w("QueryNewsIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public ChannelArticleHistoryIQ() {
        super("channelarticlehistory", "http://messaging.example/protocol/xmpp/iq/channelarticlehistory");

    }


    public static class ChannelArticleHistoryIQProvider extends IQProvider {
        @Override
        public IQ parse(final XmlPullParser parser, final int arg1) throws Exception {
            final ChannelArticleHistoryIQ result = new ChannelArticleHistoryIQ();
            boolean done = false;

            // Reads until the closing channelarticlehistory tag; every text event before it goes
            // to parseResults, so when there are several, the last one that parses sets response.
            while (!done) {
                final int type = parser.next();
                if (type == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (type == XmlPullParser.END_TAG
                        && parser.getName().equals("channelarticlehistory"))
                    done = true;
            }
            return result;
        }

    }
}
