/*
 * Looks up a single vote in a group chat room by room name and vote id, and keeps the raw and
 * decoded reply. The two-argument constructor prepares a get IQ to the server's XMPP domain.
 * getIQChildElementBuilder serializes the two values as a Base64 protobuf req child. The nested
 * provider turns replies into an empty instance and passes each text node to parseResults until
 * the mucvote closing tag. The decoded reply is then run through IqResponseParamHelper.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucVoteInfoQueryIQ extends BaseAkIQ
{


    private String mucRoomName;
    /**
     * Sent as the request's mucVoteId field. It stays 0 on instances from the no-argument
     * constructor.
     */
    private long voteId;
    private boolean isRequest;
    private String result;

    private Akeychat.MucVoteInfoQueryResponse mResponse;

    public MucVoteInfoQueryIQ(String mucRoomName,long voteId)
    {
        // Same mucvote element as MucVoteInfoListIQ, but with the #query namespace fragment.
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#query");
        isRequest = true;
        this.mucRoomName = mucRoomName;
        this.voteId = voteId;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the child element's opening tag ahead of the nested element.
        xml.append(">");
        if (isRequest)
        {
            Akeychat.MucVoteInfoQueryRequest.Builder builder = Akeychat.MucVoteInfoQueryRequest.newBuilder();

            builder.setMucroomname(mucRoomName);
            builder.setMucVoteId(voteId);

            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else
        {
            // Echoes the received Base64 text for a reply instance. Smack's optElement omits the
            // element while result is null.
            xml.optElement("result", result);

        }
        return xml;
    }

    public Akeychat.MucVoteInfoQueryResponse getmResponse()
    {
        return mResponse;
    }

    public String getmResult()
    {
        return result;
    }

    protected void parseResults(XmlPullParser parser)
    {
        try
        {
            this.result = parser.getText();
            this.mResponse = Akeychat.MucVoteInfoQueryResponse.parseFrom(Base64Codec.decode(result));
            // The reply is replaced by dealIqResponseParam's return for its result field. On any
            // exception the trace is printed and mResponse keeps its earlier value, although
            // result was already overwritten.
            mResponse = (Akeychat.MucVoteInfoQueryResponse) IqResponseParamHelper.dealIqResponseParam(mResponse.getResult(),mResponse);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public MucVoteInfoQueryIQ()
    {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#query");
    }

    public static class MucVoteInfoQueryIQProvider extends IQProvider
    {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception
        {
            MucVoteInfoQueryIQ iq = new MucVoteInfoQueryIQ();
            boolean done = false;
            while (!done)
            {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT)
                {
                    // Parses every text node up to the mucvote end tag, so the last one determines
                    // the stored reply.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucvote"))
                {
                    done = true;
                }
            }
            return iq;
        }

    }

}
