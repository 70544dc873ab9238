/*
 * Queries channels by a filter string and query type, sending a ChannelQueryRequest in a get IQ
 * and decoding the ChannelQueryResponse. Only the parameter constructor marks the instance as a
 * request and fills in addressing, taking the sender JID from UserManager's current user. The bare
 * constructor exists for the nested provider, which routes each reply text node into parseResults.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Query channels
 */
public class ChannelQueryIQ extends BaseAkIQ {
    private String searchKey;

    /**
     * Passed to the builder as is, so it must be non-null when the request is serialized.
     */
    Akeychat.ChannelQueryRequestType queryType;

    private boolean isRequest = false;

    public ChannelQueryIQ(String paramSearchKey, Akeychat.ChannelQueryRequestType paramQueryType) {
        super("querychannel", "http://akey.im/protocol/xmpp/iq/querychannel");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());

        searchKey = paramSearchKey;
        queryType = paramQueryType;
        isRequest = true;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");

        if (isRequest) {
            Akeychat.ChannelQueryRequest.Builder builder = Akeychat.ChannelQueryRequest.newBuilder();
            String str = searchKey;
            // A null or empty key becomes "" because the protobuf setter throws on null; the query
            // then goes out with an empty filter.
            if (TextUtils.isEmpty(str)) {
                Log.i("QueryChannelIQ", "we set null search key");
                str = "";
            }
            builder.setFilter(str);
            builder.setQueryType(this.queryType);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        else {
            // For a parsed reply, resultText stays null until a text node has been read, and until
            // then no result element is written.
            if(resultText != null){
                xml.optElement("result", resultText);
            }
        }
        return xml;
    }

    private Akeychat.ChannelQueryResponse response;

    private String resultText;

    public Akeychat.ChannelQueryResponse getmResponse() {
        return response;
    }

    /**
     * Decodes the Base64Codec text into a ChannelQueryResponse and passes it through
     * IqResponseParamHelper. Failures are both printed and logged, and response stays unchanged.
     */
    protected void parseResults(XmlPullParser parser){
        try{
            resultText = parser.getText();
            response = Akeychat.ChannelQueryResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("QueryChannelIQ","encounter excp in parse results"+e.getMessage());
        }
    }

    /**
     * Sets no type or addresses; the provider uses it to hold a parsed reply.
     */
    public ChannelQueryIQ(){
        super("querychannel", "http://akey.im/protocol/xmpp/iq/querychannel");
    }

    public static class ChannelQueryProvider extends IQProvider {
        @Override
        public  IQ parse(XmlPullParser parser, int initialDepth) throws Exception{
            ChannelQueryIQ iq = new ChannelQueryIQ();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("querychannel")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}
