/*
 * Sends a set IQ that asks the server to intercept a bot message identified by bot id and message
 * id, and keeps the decoded reply. Both constructors mark the IQ as a set addressed to the
 * server's XMPP domain. isRequest starts true, so every instance writes the req form.
 * getIQChildElementBuilder encodes the two ids as a Base64 protobuf and logs the request first.
 * The nested provider collects reply text through parseResults until the intercept_bot_msg closing
 * tag.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class InterceptBotMsgIQ extends BaseAkIQ
{

    private final String tag = InterceptBotMsgIQ.class.getSimpleName();
    /**
     * Initialized true rather than in a constructor. This means the provider's no-argument
     * instance takes the request branch as well.
     */
    private boolean isRequest = true;
    private String result;

    //请求数据解析完毕后填充此数据
    private Akeychat.InterceptBotMsgResponse mResponse;

    public InterceptBotMsgIQ()
    {
        super("intercept_bot_msg", "http://akey.im/protocol/xmpp/iq/intercept_bot_msg");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening tag so req is nested inside the intercept_bot_msg element.
        xml.append(">");
        if (isRequest)
        {
            Akeychat.InterceptBotMsgRequest.Builder builder = Akeychat.InterceptBotMsgRequest.newBuilder();
            builder.setBotId(botId);
            builder.setMsgId(msgId);
            // Logs the builder's text form at debug level before it is built and encoded.
            Log.debug(tag,"req is "+builder.toString());
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else
        {
            xml.optElement("result", result);
        }
        return xml;
    }

    /**
     * These two ids are package-visible and are set only by the two-argument constructor. On other
     * instances they stay null.
     */
    String botId;
    String msgId;

    public Akeychat.InterceptBotMsgResponse getmResponse()
    {
        return mResponse;
    }

    protected void parseResults(XmlPullParser parser)
    {
        try
        {
            this.result = parser.getText();
            // The text is Base64-decoded into the protobuf reply and then passed through
            // dealIqResponseParam with its result field. Any exception is printed and swallowed,
            // leaving the earlier mResponse in place.
            this.mResponse = Akeychat.InterceptBotMsgResponse.parseFrom(Base64Codec.decode(result));
            mResponse = (Akeychat.InterceptBotMsgResponse) IqResponseParamHelper.dealIqResponseParam(mResponse.getResult(),mResponse);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public InterceptBotMsgIQ(String botId, String msgId)
    {
        super("intercept_bot_msg", "http://akey.im/protocol/xmpp/iq/intercept_bot_msg");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.botId = botId;
        this.msgId = msgId;
    }

    public static class InterceptBotMsgIQProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception
        {
            InterceptBotMsgIQ iq = new InterceptBotMsgIQ();
            boolean done = false;
            while (!done)
            {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT)
                {
                    // Each TEXT event before the matching end tag is parsed, so the final text
                    // node wins.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("intercept_bot_msg"))
                {
                    done = true;
                }
            }
            return iq;
        }
    }
}
