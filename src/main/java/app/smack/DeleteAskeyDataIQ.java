/*
 * Builds an XMPP IQ that asks the server to remove the data stored for a user name, and reads the
 * server's reply into a protobuf result. The one-argument constructor prepares the outgoing set
 * request. getIQChildElementBuilder then writes it as a Base64-encoded protobuf inside a req
 * child. Replies go through the nested provider, which creates an empty instance and hands each
 * text node to parseResults until the removeaskeydata closing tag.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeleteAskeyDataIQ extends BaseAkIQ
{
    private final String tag = "DeleteAskeyIQ";
    private boolean isRequest;
    private String username;
    private String result;

    //请求数据解析完毕后填充此数据
    private Akeychat.OpBaseResult response;

    public Akeychat.OpBaseResult getResponse()
    {
        return response;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
    {
        // Closes the child element's opening tag, so req or result is written inside it.
        xml.append(">");
        if (isRequest)
        {
            // The removal request reuses the OfAskeyDataRequestForQR message and fills only its
            // user name.
            Akeychat.OfAskeyDataRequestForQR.Builder builder = Akeychat.OfAskeyDataRequestForQR.newBuilder();

            builder.setUsername(username);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else
        {
            // Smack's optElement writes nothing for a null value, so a reply instance that parsed
            // no text emits an empty child.
            xml.optElement("result", result);
        }
        return xml;
    }

    public DeleteAskeyDataIQ()
    {
        super("removeaskeydata", "http://akey.im/protocol/xmpp/iq/removeaskeydata");
    }

    public DeleteAskeyDataIQ(String username)
    {
        super("removeaskeydata", "http://akey.im/protocol/xmpp/iq/removeaskeydata");
        isRequest = true;
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.username = username;
    }

    protected void parseResults(XmlPullParser parser)
    {
        try
        {
            this.result = parser.getText();
            // The decoded message is stored as is, without the dealIqResponseParam pass the other
            // IQs here apply. A failure is printed and swallowed, so response keeps its earlier
            // value.
            this.response = Akeychat.OpBaseResult.parseFrom(Base64Codec.decode(result));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static class DeleteAskeyDataIQProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception
        {
            DeleteAskeyDataIQ iq = new DeleteAskeyDataIQ();
            boolean done = false;
            while (!done)
            {
                // Every TEXT event before the closing tag calls parseResults, so the last text
                // node decides result.
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT)
                {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("removeaskeydata"))
                {
                    done = true;
                }
            }
            return iq;
        }
    }
}
