/*
 * Asks the server to delete a directory by its numeric id and exposes the decoded reply. The id
 * constructor sets up an outgoing set IQ to the server's XMPP domain. getIQChildElementBuilder
 * writes that id as a Base64 protobuf req element. Replies come through the nested provider, which
 * builds an empty instance and sends each text node to parseResults until the miyundirectorydelete
 * closing tag. parseResults decodes the text and applies IqResponseParamHelper.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 删除miyun目录
 */

public class MiYunDirectoryDeleteIQ extends BaseAkIQ
{

    private final String tag = "MiYunDirectoryDelete";
    private boolean isRequest;
    private String result;
    private Akeychat.MiyunDirectoryDeleteResponse response;
    /**
     * Sent as the request's directoryId field. It is left at 0 on instances made by the
     * no-argument constructor.
     */
    private long directoryId;

    public MiYunDirectoryDeleteIQ(long directoryId)
    {
        super("miyundirectorydelete", "http://akey.im/protocol/xmpp/iq/miyundirectorydelete");
        isRequest = true;
        this.directoryId = directoryId;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the child element's opening tag before req or result is appended.
        xml.append(">");

        if (isRequest)
        {
            Akeychat.MiyunDirectoryDeleteRequest.Builder builder = Akeychat.MiyunDirectoryDeleteRequest.newBuilder();

            builder.setDirectoryId(directoryId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else
        {
            // A reply instance echoes the raw Base64 text it received. If no text was parsed,
            // nothing is written.
            xml.optElement("result", result);
        }
        return xml;
    }

    public MiYunDirectoryDeleteIQ()
    {
        super("miyundirectorydelete", "http://akey.im/protocol/xmpp/iq/miyundirectorydelete");
    }

    public Akeychat.MiyunDirectoryDeleteResponse getResponse()
    {
        return response;
    }

    protected void parseResults(XmlPullParser parser)
    {
        try
        {
            this.result = parser.getText();
            this.response = Akeychat.MiyunDirectoryDeleteResponse.parseFrom(Base64Codec.decode(result));
            // The decoded reply is replaced with what dealIqResponseParam returns for its result
            // field. An exception here is printed and swallowed, so response may hold the undealt
            // decode or an earlier value.
            response = (Akeychat.MiyunDirectoryDeleteResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static class MiYunDirectoryDeleteIQProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception
        {
            MiYunDirectoryDeleteIQ iq = new MiYunDirectoryDeleteIQ();
            boolean done = false;
            while (!done)
            {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT)
                {
                    // Every text event is parsed, so whitespace or further text after the payload
                    // overwrites result again.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("miyundirectorydelete"))
                {
                    done = true;
                }
            }
            return iq;
        }
    }
}
