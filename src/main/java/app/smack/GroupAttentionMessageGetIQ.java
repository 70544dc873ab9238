/*
 * Requests a page of messages from a group session's attention list and holds the decoded reply.
 * The three-argument constructor stores the session, sequence number and length. It marks the IQ
 * as a get addressed to the server domain. getIQChildElementBuilder packs these into a Base64
 * protobuf req child. The nested provider parses replies by building an empty instance and passing
 * each text node to parseResults until the sessiongroupattentionmessage closing tag. parseResults
 * decodes the text and then routes it through IqResponseParamHelper.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 拉取特别关心群聊消息
 */

public class GroupAttentionMessageGetIQ extends BaseAkIQ
{

    private boolean isRequest;
    private String result;
    private String sessionId;
    private long seqNo;
    /**
     * Holds the constructor's len argument. It is sent as the request's len field and is also what
     * getmOffset returns.
     */
    private long offset;

    private Akeychat.GroupAttentionMessageGetResponse mResponse;

    public GroupAttentionMessageGetIQ(String mSessionId, long seqNo, long len)
    {
        super("sessiongroupattentionmessage", "http://akey.im/protocol/xmpp/iq/sessiongroupattentionmessage");
        isRequest = true;
        this.sessionId = mSessionId;
        this.seqNo = seqNo;
        // For example, ("s1", 100, 20) sends sessionId s1, messageSeqNo 100 and len 20.
        this.offset = len;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening tag so the nested element sits inside the child element.
        xml.append(">");
        if (isRequest)
        {
            Akeychat.GroupAttentionMessageGetRequest.Builder builder = Akeychat.GroupAttentionMessageGetRequest.newBuilder();

            builder.setSessionId(sessionId);
            builder.setMessageSeqNo(seqNo);
            builder.setLen(offset);

            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else
        {
            // A non-request instance writes a fixed placeholder text instead of the received
            // result string.
            xml.optElement("result", "pull some messages ");

        }
        return xml;
    }

    public long getmOffset()
    {
        return offset;
    }

    public Akeychat.GroupAttentionMessageGetResponse getmResponse()
    {
        return mResponse;
    }

    public long getmSeqNO()
    {
        return seqNo;
    }

    public String getmSessionId()
    {
        return sessionId;
    }

    protected void parseResults(XmlPullParser parser)
    {
        try
        {
            this.result = parser.getText();
            // A failure here is printed and mResponse is set to null, while result holds the
            // raw text.
            this.mResponse = Akeychat.GroupAttentionMessageGetResponse.parseFrom(Base64Codec.decode(result));
            // The decoded response is replaced by whatever dealIqResponseParam returns for its
            // result field. The cast assumes it returns the same message type.
            mResponse = (Akeychat.GroupAttentionMessageGetResponse) IqResponseParamHelper.dealIqResponseParam(mResponse.getResult(),mResponse);
        } catch (Exception e)
        {
            e.printStackTrace();
            mResponse = null;
        }
    }

    public GroupAttentionMessageGetIQ()
    {
        super("sessiongroupattentionmessage", "http://akey.im/protocol/xmpp/iq/sessiongroupattentionmessage");
    }

    public static class GroupAttentionMessageGetIQProvider extends IQProvider
    {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception
        {
            GroupAttentionMessageGetIQ iq = new GroupAttentionMessageGetIQ();
            boolean done = false;
            while (!done)
            {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT)
                {
                    // parseResults runs for every text node, so a later node overwrites or nulls
                    // an earlier successful response.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("sessiongroupattentionmessage"))
                {
                    done = true;
                }
            }
            return iq;
        }

    }
}
