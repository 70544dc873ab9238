/*
 * Asks the server for the data stored for a user name and holds the decoded reply. The
 * one-argument constructor builds a get IQ to the server's XMPP domain, sent from the configured
 * user. getIQChildElementBuilder writes the user name as a Base64 protobuf in a req child. Replies
 * reach the nested provider, which creates an empty instance and passes each text node to
 * parseResults until the queryaskeydata closing tag. parseResults decodes the text and applies
 * IqResponseParamHelper.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryAskeyDataIQ extends BaseAkIQ
{


    private final String tag = "QueryAskeyDataIQ";
    private boolean isRequest;
    private String username;
    private String result;

    //请求数据解析完毕后填充此数据
    private Akeychat.OfAskeyDataResponse response;
    public Akeychat.OfAskeyDataResponse getResponse()
    {
        return response;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening tag so req or result is written as a child of queryaskeydata.
        xml.append(">");
        // The builder is created on both branches but used only when isRequest is true.
        Akeychat.OfAskeyDataRequestForQR.Builder builder = Akeychat.OfAskeyDataRequestForQR.newBuilder();
        if(isRequest)
        {
            builder.setUsername(username);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else
        {
            xml.optElement("result", result);
        }
        return xml;
    }

    public QueryAskeyDataIQ()
    {
        super("queryaskeydata", "http://akey.im/protocol/xmpp/iq/queryaskeydata");
    }

    /**
     * The argument is the user name being queried, not the sender.
     */
    public QueryAskeyDataIQ(String string)
    {
        super("queryaskeydata", "http://akey.im/protocol/xmpp/iq/queryaskeydata");
        isRequest = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        username = string;
    }

    protected void parseResults(XmlPullParser parser){
        try
        {
            this.result = parser.getText();
            this.response = Akeychat.OfAskeyDataResponse.parseFrom(Base64Codec.decode(result));
            // The decoded reply is replaced by dealIqResponseParam's return for its result field.
            // A failure is printed and swallowed, leaving response at its previous value.
            response = (Akeychat.OfAskeyDataResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static class QueryAskeyDataIQProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception
        {
            QueryAskeyDataIQ iq = new QueryAskeyDataIQ();
            boolean done = false;
            while (!done)
            {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT)
                {
                    // Each TEXT event up to the closing tag is parsed, so later text overwrites
                    // earlier results.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("queryaskeydata"))
                {
                    done = true;
                }
            }
            return iq;
        }
    }
}
